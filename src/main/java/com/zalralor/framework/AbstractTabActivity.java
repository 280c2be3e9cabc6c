package com.zalralor.framework;

import android.app.TabActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.OnSubTabChangedListener;
import com.zalralor.app_1601.OnTabChangedListener;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.TabView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTabActivity extends TabActivity
	implements OnDataReadyListener, TabContentFactory {
	
	protected ConfigurationManager confMan;
	protected TabHost mTabHost;
	protected Context context;
	protected Handler handler = new Handler();
	protected String categoryId;
	protected Bundle extras;
	protected LayerDrawable listDivider;
	protected Integer lastSelectedIdx;
	protected ImageView backgroundImageView;
	protected List<OnTabChangeListener> tabChangeListeners = new ArrayList<OnTabChangeListener>();
	protected int currentOrientation;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same 32-bit window format as the map activity.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Ensures the shared context exists before the config and theme lookups below.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());

		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		extras = getIntent().getExtras();

		currentOrientation = Utils.getScreenOrientation(context);
		listDivider = ThemeManager.getDivider();

		ViewBuilder.setWindowFlags(this);

		if (extras != null)
			categoryId = extras.getString(IntentExtras.get("categoryId"));

		// Defaults to "0" when no category was passed, so categoryId is never null.
		if (categoryId == null)
			categoryId = "0";
	}

	protected void initTabHost() {
		mTabHost = getTabHost();

		// Hidden placeholder tab.
		TabView dummy = new TabView(context);
		dummy.setVisibility(View.GONE);
		// The listener is set only after the placeholder is added, so adding it fires no
		// tab-change callback.
		dummy.init("dummy", 0);

		mTabHost.addTab(mTabHost.newTabSpec("dummy")
				.setIndicator(dummy)
				.setContent(this));

		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost));
	}
	
	protected void initSubTabHost() {
		mTabHost = getTabHost();

		// Hidden placeholder tab.
		TabView dummy = new TabView(context);
		dummy.setVisibility(View.GONE);
		dummy.init("dummy", 0);

		mTabHost.addTab(mTabHost.newTabSpec("dummy")
				.setIndicator(dummy)
				.setContent(this));

		mTabHost.setOnTabChangedListener(
				new OnSubTabChangedListener(mTabHost));
	}
	
	public void addTabChangeListener(final OnTabChangeListener listener) {
		tabChangeListeners.add(listener);
	}

	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		// Tiers below 2 are locked to portrait after any configuration change; a null confMan
		// skips this.
		if (confMan != null && confMan.getTier() < 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onDataReady(final Object entity, final String identifier) {
		//EMPTY METHOD BODY		
	}	

	public void onDataError(final Exception e, final String identifier) {
		//EMPTY METHOD BODY
	}

	public void onDataError(final Exception ex) {
		/* OVERRIDE LOGIC IN CHILD IMPLIMENTATION.. EMPTY FOR COMPLIANCE*/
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		System.gc();
		// Keeps the selected tab index across a configuration change; null when the tab host was
		// never set up.
		return mTabHost == null ? null : Integer.valueOf(mTabHost.getCurrentTab());
	}

	/**
	 * Returns the View for a given tabId. A plain, empty TextView is
	 * returned for every tab.
	 */
	public View createTabContent(final String tabId) {
		// Placeholder content only; each tab is given a fresh empty TextView.
		return new TextView(context);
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
	 * Use hasBackgroundImage() to see whether current adapter/view
	 * has custom background.
	 */
	protected String getBackgroundImageUrl() {
		return "";
	}

	/**
	 * Sets the background for the view using the ViewBuilder and
	 * the url from getBackgroundImageUrl(), if there is one.
	 */
	protected void initBackground() {
		// Without a URL the background view is never looked up, so backgroundImageView stays null.
		if (hasBackgroundImage()) {
			backgroundImageView = (ImageView)findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
}
