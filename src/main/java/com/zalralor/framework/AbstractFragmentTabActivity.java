package com.zalralor.framework;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.zalralor.app_1601.OnFragmentTabChangedListener;
import com.zalralor.views.TabView;

/**
 * Base for tabbed screens on the support FragmentActivity. A tab's content may be an Intent:
 * as in an ActivityGroup, the started activities are run by this activity's
 * LocalActivityManager, so their getParent() is this activity. The content view must hold a
 * TabHost with the ids android.R.id.tabhost, android.R.id.tabs and android.R.id.tabcontent.
 * Its pages may also be fragments (TopUsersFragmentList), which reach the menu helper through
 * AbstractFragmentTabPagerActivity.
 */
public abstract class AbstractFragmentTabActivity extends AbstractFragmentTabPagerActivity
	implements TabContentFactory {

	/**
	 * Key of the child activities' saved states inside this activity's instance state.
	 */
	private static final String STATES_KEY = "android:states";

	protected TabHost mTabHost;
	protected LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// What ActivityGroup does: one child activity at a time, restored from the saved states.
		final Bundle states = savedInstanceState != null
				? savedInstanceState.getBundle(STATES_KEY) : null;
		mLocalActivityManager = new LocalActivityManager(this, true);
		// The manager is created in onCreate, so initTabHost, called later, can hand it to
		// TabHost.setup.
		mLocalActivityManager.dispatchCreate(states);
	}

	/**
	 * Sets up the TabHost of the content view for Intent and view tabs, with a hidden placeholder
	 * tab and the listener that restyles the tabs on a change.
	 */
	protected void initTabHost() {
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// Tabs can use Intents as content only because setup gets the manager. initTabHost must
		// run after setContentView.
		mTabHost.setup(mLocalActivityManager);

		// Hidden placeholder tab.
		TabView dummy = new TabView(context);
		dummy.setVisibility(View.GONE);
		// The listener is set only after the placeholder is added, so adding it fires no
		// tab-change callback.
		dummy.init("dummy", 0);

		// Being added first, the hidden placeholder becomes the current tab, so no visible tab is
		// selected until one is picked.
		mTabHost.addTab(mTabHost.newTabSpec("dummy")
				.setIndicator(dummy)
				.setContent(this));

		// The listener works on android.R.id.tabcontent, the same container the layout must hold.
		mTabHost.setOnTabChangedListener(
				new OnFragmentTabChangedListener(mTabHost, this, android.R.id.tabcontent));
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
	 * @return (Activity) The activity of the current Intent tab, or null when there is none.
	 */
	public Activity getCurrentActivity() {
		return mLocalActivityManager.getCurrentActivity();
	}

	/**
	 * @return (LocalActivityManager) The manager that runs the Intent tabs' activities.
	 */
	public final LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tab's child activity is resumed after this activity, following the ActivityGroup
		// order.
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		final Bundle state = mLocalActivityManager.saveInstanceState();
		// Nothing is stored when the manager has no states, so onCreate then gets null and starts
		// the children fresh.
		if (state != null)
			outState.putBundle(STATES_KEY, state);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the child activities whether they are finishing along with this one.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing() tells the child activities whether they are finishing along with this one.
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
}
