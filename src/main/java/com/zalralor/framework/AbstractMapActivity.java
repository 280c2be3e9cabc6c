package com.zalralor.framework;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.maps.MapActivity;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;

/**
 * Base class for map activities.
 */
public abstract class AbstractMapActivity extends MapActivity
	implements OnDataReadyListener {

	protected ConfigurationManager confMan;
	protected Context context;
	protected Handler handler = new Handler();
	protected String categoryId;
	protected Bundle extras;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a 32-bit window format before any content is drawn.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Creates the shared context if the process started here without it, since confMan and
		// later code read AppContext.get().
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		extras = getIntent().getExtras();
		if (extras != null)
			categoryId	= extras.getString(IntentExtras.get("categoryId"));
		// Falls back to "0" when extras are missing or lack the key, so categoryId is never null
		// after onCreate.
		if (categoryId == null)
			categoryId	= "0";
	}

	/**
	 * Returns null, so nothing is carried across a configuration change.
	 */
	public Object onRetainNonConfigurationInstance() {
		System.gc();
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Notification that a data request has succeeded.
	 * @param entity (Object) The entity requested.
	 * @param identifier (String) Unique identifier for the data being returned.
	 */
	public void onDataReady(final Object entity, final String identifier) {
		//EMPTY METHOD BODY
	}

	/**
	 * Notification that a data request has failed.
	 * @param e (Exception) The Exception thrown.
	 * @param identifier (String) Unique identifier for the data being returned.
	 */
	public void onDataError(final Exception e, final String identifier) {
		//EMPTY METHOD BODY
	}

	/**
	 * Notification that a data request has failed.
	 * @param ex (Exception) The Exception thrown.
	 */
	public void onDataError(final Exception ex) {
		//EMPTY METHOD BODY
	}

	public void onDataError(Exception e, String identifier, Object args) {
		//EMPTY
	}

	public void onDataReady(Object entity, String identifier, Object args) {
		//EMPTY
	}

	public void onDataReady(Object entity) {
		//EMPTY METHOD BODY
	}	
}
