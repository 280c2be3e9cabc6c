/*
 * Tabbed host for the top-users ranking. It builds four tabs, each starting a TopUsersList with a
 * different "filter" extra (all, monthly, weekly, daily), and can reopen a tab named in the saved
 * state. It keeps the media player view reattached on resume and cleans it up on destroy, and its
 * info menu item opens TopUsersHelp.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.TabHost;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class TopUsers extends AbstractFragmentTabActivity
{
	public final static String TAG = TopUsers.class.getName();
	private MediaPlayerLayout mediaPlayer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// Hides this layout's large progress indicator; each tab's list activity shows its own
		// while loading.
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		super.initTabHost();
		
		// Empties the tab host before adding, so the four tabs below are the only ones present.
		mTabHost.clearAllTabs();
		
		// TABS
		
		String tabTitle;
		
		// Tab 1
		Intent intent = new Intent(context, TopUsersList.class);
		// The list activity reads this value back through the same extras key to choose which
		// ranking URL to fetch.
		intent.putExtra(IntentExtras.get("filter"), "all");
		
		TabView tabView = new TabView(this);
		tabTitle = getString(R.string.all_time);
		tabView.init(tabTitle, 0);
		// The tab tag and the indicator text are both the localized title, so restoring by tag
		// depends on the same title string.
		TabHost.TabSpec spec = mTabHost.newTabSpec(tabTitle).setIndicator(tabView);
		mTabHost.addTab(spec.setContent(intent));

		// Tab 2
		Intent intent2 = new Intent(context, TopUsersList.class);
		intent2.putExtra(IntentExtras.get("filter"), "monthly");
		
		TabView tabView2 = new TabView(this);
		tabTitle = getString(R.string.monthly);
		tabView2.init(tabTitle, 1);
		spec = mTabHost.newTabSpec(tabTitle).setIndicator(tabView2);
		mTabHost.addTab(spec.setContent(intent2));
		
		// Tab 3
		Intent intent3 = new Intent(context, TopUsersList.class);
		intent3.putExtra(IntentExtras.get("filter"), "weekly");
		
		TabView tabView3 = new TabView(this);
		tabTitle = getString(R.string.weekly);
		tabView3.init(tabTitle, 1);
		spec = mTabHost.newTabSpec(tabTitle).setIndicator(tabView3);
		mTabHost.addTab(spec.setContent(intent3));
		
		// Tab 4
		Intent intent4 = new Intent(context, TopUsersList.class);
		intent4.putExtra(IntentExtras.get("filter"), "daily");
		
		TabView tabView4 = new TabView(this);
		tabTitle = getString(R.string.daily);
		tabView4.init(tabTitle, 1);
		spec = mTabHost.newTabSpec(tabTitle).setIndicator(tabView4);
		mTabHost.addTab(spec.setContent(intent4));
		
		// Reopens the tab whose tag was stored under "tab" in the saved state.
		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));

		configActionBar();
	}
	
	
	@Override
	public String getBackgroundImageUrl(){
		return confMan.getTopuserBackgroundUrl();
	}
	
	/**
	 * Reattaches the media player view each time the screen returns to the foreground; onDestroy
	 * releases it with cleanup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Menu action that starts the TopUsersHelp screen.
	 */
	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener(Context context) {
			super(context);
		}

		@Override
		public void execute() {
			
			final Intent openInfo = new Intent(context, TopUsersHelp.class);
 		    startActivity(openInfo);
		}
	}
	

}
