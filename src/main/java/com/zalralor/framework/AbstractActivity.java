package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;

/**
 * Base class for plain (non-fragment) activities.
 */
public abstract class AbstractActivity extends Activity
	implements OnDataReadyListener {

	protected ConfigurationManager confMan;
	protected Context context;
	/**
	 * Created with the activity on the UI thread, so posted work runs there.
	 */
	protected Handler handler = new Handler();
	protected Bundle extras;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same 32-bit window format as the other base activities.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Creates the shared context if the process started here without it.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());
		context = AppContext.get();
		// Null when the intent carries no extras.
		extras = getIntent().getExtras();
		// Runs after context is set, because initConfig reads it. Subclass overrides run from
		// here, before the rest of their own onCreate.
		initConfig();
	}

	/**
	 * Loads the configuration into confMan; confMan stays null when it cannot be read.
	 */
	protected void initConfig() {
		confMan = ConfigurationManager.getConfig(context);
	}

	/**
	 * Adds the global options (home, preferences, search, accounts).
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The helper is fetched here rather than in onCreate: it reads the configuration once,
		// when it is first used.
		MenuHelper.getInstance().addGlobalOptions(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only items in ROOT_GROUP are global options; every other item goes to the platform.
		if (item.getGroupId() == MenuHelper.ROOT_GROUP) {
			MenuHelper.getInstance().handleMenuOption(
					new android.support.v4.view.MenuItem(item), this);
			return true;
		}
		return super.onOptionsItemSelected(item);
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
	 * Empty, so subclasses override only the forms they use. DataAccess calls several of these for
	 * a single outcome.
	 */
	public void onDataReady(final Object entity, final String identifier) {
		//EMPTY METHOD BODY
	}

	public void onDataError(final Exception e, final String identifier) {
		//EMPTY METHOD BODY
	}

	public void onDataError(final Exception ex) {
		//EMPTY METHOD BODY
	}

	public void onDataReady(final Object entity) {
		//EMPTY METHOD BODY
	}

	public void onDataError(Exception e, String identifier, Object args) {
		//EMPTY
	}

	public void onDataReady(Object entity, String identifier, Object args) {
		//EMPTY
	}

	/**
	 * Checks whether current adapter/view has background image.
	 * Use getBackgroundImageUrl()'s return to get the image URL.
	 * @return (boolean) true if has custom background image.
	 */
	public boolean hasBackgroundImage() {
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/**
	 * Gets the background image URL. Empty by default.
	 */
	protected String getBackgroundImageUrl() {
		return "";
	}
}
