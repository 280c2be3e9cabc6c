/*
 * Sends menu item clicks, view clicks and list item clicks to one abstract execute method, so a
 * subclass writes its action once and can attach to any of the three. Subclasses share the
 * handler, the preference and configuration managers, the context and an optional callback.
 */
package com.zalralor.userActions;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

public abstract class MoroActionListener extends MenuItem.OnMenuItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Bound to the looper of the thread that builds the listener, so posted runnables run there.
	 */
	protected Handler handler = new Handler();
	protected PreferenceManager prefMan = new PreferenceManager(AppContext.get());
	protected ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
	protected Context context;
	protected MoroActionCallback callback;
	

	public MoroActionListener(Context context){
		this.context = context;
		this.prefMan = new PreferenceManager(context);
		this.confMan = ConfigurationManager.getConfig(context);
	}
	
	/**
	 * Unlike the first constructor, this keeps the managers the field initializers built from
	 * AppContext.
	 */
	public MoroActionListener(Context context, MoroActionCallback callback){
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		execute();
		return false;
	}

	@Override
	public void onClick(View v) {
		execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		execute();
	}
	
	protected abstract void execute();
}
