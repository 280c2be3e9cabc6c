package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.TabView;

/**
 * The fan wall's two lists, hosted inside {@link FanWall}: "recent" shows the posts by date
 * ({@link FanWallListAbstract#SORTING_BY_DATE}) as bubbles, "popular" the posts sorted by
 * {@link FanWallListAbstract#SORTING_BY_LOCATION} in plain rows.
 */
public class FanWallActivity extends AbstractTabActivity {
	public static final String TAG = FanWallActivity.class.getName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		super.initTabHost();

		createTabs();
	}

	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		addTab(FanWallListBubbles.class, FanWallListAbstract.SORTING_BY_DATE, getString(R.string.recent), 0);
		addTab(FanWallListSimple.class, FanWallListAbstract.SORTING_BY_LOCATION, getString(R.string.popular), 1);

		// Selected again after the tabs are added, so "recent" shows first.
		mTabHost.setCurrentTab(0);
	}

	private void addTab(Class<?> list, int sortingType, String caption, int position) {
		Intent intent = new Intent(this, list);
		// Each list reads its sorting from this extra.
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);

		TabView tabView = new TabView(this);
		tabView.init(caption, position);

		// The caption also serves as the tab's tag.
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getCommentsBackgroundUrl();
	}

	/**
	 * Search is started by the top-level screen, which owns the window.
	 */
	@Override
	public boolean onSearchRequested() {
		// Without a parent, as when started alone, the default search runs here.
		if (getParent() != null)
			return getParent().onSearchRequested();
		return super.onSearchRequested();
	}
}
