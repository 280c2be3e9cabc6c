package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;

/**
 * Abstract class that defines basic methods, variables and configuration
 * options for services, including the containing application context.
 */
public abstract class AbstractService extends Service 
	implements OnDataReadyListener {

	/**
	 * Tag from the class name, for log output.
	 */
	public static final String TAG_ = AbstractService.class.getName();

	protected ConfigurationManager confMan;
	protected Handler handler = new Handler();
	protected Context context;

	
	public AbstractService() {
		// The service itself is the context until initConfig runs.
		context = this;
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		// Builds the shared context before initConfig, for a service started while it was missing.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());
		// Config is loaded on each start, not in the constructor, because the service's context is
		// not ready when it is constructed.
		initConfig();
	}

	protected void initConfig() {
		confMan	= ConfigurationManager.getConfig(context);
	}
	
	/**
	 * Notification that a data request has succeeded.
	 * @param entity (Object) The entity requested.
	 * @param identifier (String) Unique identifier for the data being returned.
	 */
	public void onDataReady(final Object entity, final String identifier) {
		//EMPTY
	}

	public void onDataError(final Exception ex) {}

	public void onDataReady(Object entity) {
		//EMPTY
	}

	public void onDataError(Exception e, String identifier) {}

	public void onDataError(Exception e, String identifier, Object args) {}

	public void onDataReady(Object entity, String identifier, Object args) {}
}
