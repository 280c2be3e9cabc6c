package com.zalralor.framework;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base for the screens built on the support FragmentActivity: configuration, extras, the action
 * bar title, the global options menu and the background image.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity
	implements OnDataReadyListener {

	/**
	 * Background of the action bar when it lies over the content (configActionBar(title, true)).
	 */
	private static final int OVERLAY_BAR_COLOR = 0x99000000;

	protected ConfigurationManager confMan;
	protected Context context;
	protected Handler handler = new Handler();
	protected String categoryId;
	protected String title;
	protected Bundle extras;
	protected MenuHelper menuHelper;
	protected LayerDrawable listDivider;
	protected ImageView backgroundImageView;
	protected int lastPosition;
	protected boolean initialized;
	protected boolean isPaused;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same 32-bit window format as the other base activities.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Ensures the shared context exists before the config, theme and menu lookups below.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());

		// context is whatever AppContext holds, not this activity. Code that needs the activity
		// itself uses this.
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		// extras is null when the activity was started without extras, so the reads below are
		// guarded.
		extras = getIntent().getExtras();
		menuHelper = MenuHelper.getInstance();

		listDivider = ThemeManager.getDivider();

		ViewBuilder.setWindowFlags(this);

		if (extras != null) {
			// Keys go through IntentExtras.get, so the starting screen must have put them under
			// the same mapped keys.
			categoryId = extras.getString(IntentExtras.get("categoryId"));
			title = extras.getString(IntentExtras.get("title"));
		}

		// Defaults to "0" when no category was passed, so categoryId is never null.
		if (categoryId == null)
			categoryId = "0";

		// Without a title extra the activity's own label is used, so title is never null.
		if (Utils.isEmpty(title))
			title = String.valueOf(getTitle());
	}

	/**
	 * Shows the action bar with the title passed in the extras (or the activity's label).
	 */
	protected void configActionBar() {
		configActionBar(title);
	}

	/**
	 * Shows the action bar with the given title.
	 * @param barTitle (String) The title; an empty one falls back to title.
	 */
	protected void configActionBar(final String barTitle) {
		configActionBar(barTitle, false);
	}

	/**
	 * Shows the action bar with the given title.
	 * @param barTitle (String) The title; an empty one falls back to title.
	 * @param overlay (boolean) true when the bar lies over the content (the activity requested
	 * the action bar overlay feature): the bar then gets a see-through background.
	 */
	protected void configActionBar(final String barTitle, final boolean overlay) {
		// The support action bar is the one titled and shown. The platform bar below is touched
		// only for the overlay background.
		final ActionBar actionBar = getSupportActionBar();
		// title is never empty after onCreate, so the bar always gets some text.
		actionBar.setTitle(Utils.isEmpty(barTitle) ? title : barTitle);

		// The overlay background is set only when the platform action bar exists. Otherwise the
		// bar keeps its default background.
		if (overlay && getActionBar() != null)
			getActionBar().setBackgroundDrawable(new ColorDrawable(OVERLAY_BAR_COLOR));

		actionBar.show();
	}

	/**
	 * Hides the action bar, for screens that draw their own header.
	 */
	protected void hideActionBar() {
		getSupportActionBar().hide();
	}

	/**
	 * Adds the global options (home, preferences, search, accounts). Subclasses add their own
	 * items and call super.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menuHelper.addGlobalOptions(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The global options are handled by the MenuHelper; all other items by their own listeners.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Items of MenuHelper.ROOT_GROUP are always consumed here, so subclasses never see them in
		// their own handling.
		if (item.getGroupId() == MenuHelper.ROOT_GROUP) {
			menuHelper.handleMenuOption(item, this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
		// Tiers below 2 are locked to portrait after any configuration change; a null confMan
		// skips this.
		if (confMan != null && confMan.getTier() < 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Subclasses relayout here, after any portrait request has been made.
		handleConfigurationChange();
	}

	/**
	 * Called after each configuration change that the activity handles itself. Empty by default.
	 */
	protected void handleConfigurationChange() {
		//EMPTY. OVERRIDE TO RELAYOUT.
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPaused is true from onPause until the next onResume.
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// System.gc() is only a request; the VM may not collect at once.
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * The listener callbacks are empty so that subclasses override only the ones they use.
	 */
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

	/**
	 * Checks whether current adapter/view has background image.
	 * Use getBackgroundImageUrl()'s return to get the image URL.
	 * @return (boolean) true if has custom background image.
	 */
	public boolean hasBackgroundImage() {
		// This is only true when a subclass overrides getBackgroundImageUrl to return a non-empty
		// address.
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
			// The layout must hold R.id.background_image (from the com.actionbarsherlock.R class
			// imported here) when a URL is given.
			backgroundImageView = (ImageView)findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
}
