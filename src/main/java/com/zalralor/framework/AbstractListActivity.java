package com.zalralor.framework;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * Base for list activities. Most of them are the content of a tab, and reach the tab activity
 * through getParent().
 */
public abstract class AbstractListActivity extends ListActivity
	implements OnDataReadyListener, OnScrollListener, OnItemClickListener {

	protected ConfigurationManager confMan;
	protected Context context;
	/**
	 * A handler made with no looper argument posts to the thread that built the activity, its main
	 * thread.
	 */
	protected Handler handler = new Handler();
	protected String categoryId;
	protected String title;
	protected Bundle extras;
	protected ImageView backgroundImageView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same 32-bit window format as the other base activities.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Creates the shared context if the process started here without it.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());
		// context is whatever AppContext holds, not this activity.
		context = AppContext.get();
		confMan = ConfigurationManager.getConfig(context);
		// extras is null when the activity was started without extras, so the reads below are
		// guarded.
		extras = getIntent().getExtras();
		if (extras != null) {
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
	 * Adds the global options (home, preferences, search, accounts). A tab's list leaves the menu
	 * to its parent, which the platform asks through super.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// getParent() is null only when this list is a screen of its own, not a tab's content.
		// Only then does it add the global options itself.
		if (getParent() == null)
			MenuHelper.getInstance().addGlobalOptions(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getGroupId() == MenuHelper.ROOT_GROUP) {
			// MenuHelper takes the support MenuItem, so the platform item is wrapped before
			// handing it on.
			MenuHelper.getInstance().handleMenuOption(
					new android.support.v4.view.MenuItem(item), this);
			// Items of MenuHelper.ROOT_GROUP are always consumed here, so subclasses never see
			// them.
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// System.gc() is only a request; the VM may not collect at once.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	 * Implicit hook method to do something to the item at position of
	 * listView when the item at that position is clicked.
	 * @param listView (AdapterView [listView]) The listView that was clicked.
	 * @param view (View) The selected view within listView.
	 * @param position (int) The position of View within listView.
	 * @param id (long) The id of the item.
	 */
	public void onItemClick(final AdapterView<?> listView,
		final View view, final int position, final long id) {
		// EMPTY. OVERWRITE IN CONCRETE CLASS LOGIC TO GET ITEMS CLICKABLE
	}

	/**
	 * Empty. For child implementation. Notifies of the first visible item
	 * in listView, and how many items are visible.
	 */
	public void onScroll(final AbsListView listView,
		final int firstVisibleItem, final int visibleItemCount,
		final int totalItemCount) {
		//EMPTY. FOR CHILD IMPLEMENTATION.
	}

	/**
	 * Empty. For child implementation. Notifies of a change in
	 * the state of scrolling for listView.
	 */
	public void onScrollStateChanged(final AbsListView listView,
		final int scrollState) {
		//EMPTY. FOR CHILD IMPLEMENTATION.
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
			// The layout must hold R.id.background_image when a URL is given.
			backgroundImageView = (ImageView)findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
}
