/*
 * Shows recent activity in two tabs, "official" and "users", each hosting RecentActivityList with
 * a different type extra. onCreate requests the data from DataAccess; onDataReady stores the
 * model, marks the screen initialized and posts activitiesReady. On the first load activitiesReady
 * builds the tabs; on a refresh it asks the current tab's list to refresh. The tab lists can read
 * the stored model through getRecentActivityDataModel. The forRefresh flag carries which of the
 * two paths to take from the request through to the posted runnable, and errors only clear the
 * progress indicators.
 */
package com.zalralor.app_1601;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class RecentActivity extends AbstractFragmentTabActivity 
{
	public static final String TAG = RecentActivity.class.getName();
	private RecentActivityModel activityDataModel;
	/**
	 * The tab to show after the tabs are built: 0 on the first build, and on a refresh whatever
	 * tab was current when the data arrived.
	 */
	private int currentTab = 0;
	/**
	 * Becomes true on the first successful load and never goes back. It enables the refresh action
	 * and stops the full-screen progress panel from appearing again.
	 */
	private boolean initialized;
	/**
	 * Set by the refresh action and read by activitiesReady; both activitiesReady and error reset
	 * it to false.
	 */
	private boolean forRefresh;
	private RelativeLayout progress;
	private NotificationManager noteMan;
	private MediaPlayerLayout mediaPlayer;
	
	private OnRefreshClickListener onRefreshClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		// Clear any pending recent activity notification
		noteMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// The notification id is TAG.hashCode(), so this cancels only a notification posted under
		// that same id.
		noteMan.cancel(TAG.hashCode());
		
		configActionBar(getString(R.string.recent_activity));
		
		// Created before getRecentActivity because progressVisibility calls
		// updateActionBarProgress, which dereferences this listener; without it the first load
		// would throw a NullPointerException.
		if (onRefreshClickListener == null)
			onRefreshClickListener = new OnRefreshClickListener(context);

		getRecentActivity();
	}
	
	
	private void createTabs()
	{
		super.initTabHost();
		mTabHost.setCurrentTab(0);
		// Tabs are cleared before the two are added, so rebuilding never stacks duplicate tabs.
		mTabHost.clearAllTabs();

		// Official Tab
		Intent intentFullTab = new Intent(context, RecentActivityList.class);
		// Both tabs host RecentActivityList and differ only in this type extra: "official" here
		// and "users" below.
		intentFullTab.putExtra(IntentExtras.get( 
				"type"), "official");

		TabView tabViewFullTab = new TabView(this);
		String labelFullTab = getString(R.string.official);
		tabViewFullTab.init(labelFullTab, 0);
		TabHost.TabSpec tabSpecFullTab = 
			mTabHost.newTabSpec(labelFullTab).setIndicator(tabViewFullTab);

		mTabHost.addTab(tabSpecFullTab.setContent(intentFullTab));


		// Users Tab
		Intent intentFriends = new Intent(context, RecentActivityList.class);
		intentFriends.putExtra(IntentExtras.get(
				"type"), "users");

		TabView tabViewFriends = new TabView(this);
		String labelFriends = getString(R.string.user);
		tabViewFriends.init(labelFriends, 1);
		TabHost.TabSpec tabSpecFriends = 
			mTabHost.newTabSpec(labelFriends).setIndicator(tabViewFriends);

		mTabHost.addTab(tabSpecFriends.setContent(intentFriends));

		// Restores the saved tab; currentTab is 0 unless a refresh has recorded another one.
		mTabHost.setCurrentTab(currentTab);
	}
	
	
	private void getRecentActivity()
	{
		progressVisibility(true);
		// The request uses AppSections.RECENT_ACTIVITY and DataAccess.TIMEOUT_EXT; the reply
		// arrives in onDataReady or onDataError.
		String url = confMan.getRecentActivityUrl();
		// Recent activity is fetched with the extended timeout; the reply
		// arrives in onDataReady or onDataError.
		DataAccess.getInstance().getData(url, true, AppSections.RECENT_ACTIVITY, this, DataAccess.TIMEOUT_EXT);
	}
	

	private void progressVisibility(boolean visible)
	{
		updateActionBarProgress(visible);
		
		// The full-screen panel shows only for the first load. Before data: initialized false,
		// visible true, so it is VISIBLE. On a refresh initialized is true, so it stays GONE and
		// only the action bar progress shows.
		if (initialized || !visible)
			progress.setVisibility(View.GONE);
		else
			progress.setVisibility(View.VISIBLE);
	}
	

	@Override
	public String getBackgroundImageUrl()
	{
		return confMan.getMoreBackgroundUrl();
	}
	
	
	@Override
	public void onDataError(Exception e)
	{
		// Hiding the progress indicators is posted through handler instead of being done inside
		// the callback.
		handler.post(error);
	}
	
	
	@Override
	public void onDataReady(Object data)
	{
		activityDataModel = (RecentActivityModel)data;
		// Set before posting, so the posted runnable's progressVisibility(false) and any later
		// refresh both see the screen as initialized.
		initialized = true;
		handler.post(activitiesReady);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mediaPlayer != null)
		{
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}
	
	
	/**
	 * Getter for data model
	 * @return
	 */
	public RecentActivityModel getRecentActivityDataModel()
	{
		return activityDataModel;
	}
	
	
	public void updateActionBarProgress(boolean isEnabled)
	{
		// Uses onRefreshClickListener, so that listener must already exist; onCreate creates it
		// before the first call.
		onRefreshClickListener.updateProgress(isEnabled);
		setProgressBarIndeterminateVisibility(isEnabled);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{		
		// Help
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		
		// Refresh
		if (onRefreshClickListener == null)
			onRefreshClickListener = new OnRefreshClickListener(context);
		// Reuses the instance created in onCreate, so progress updates reach the same listener
		// that records the clicked menu item.
		MoroMenuItem refreshMenuItem = new MoroMenuItem(getString(R.string.refresh), R.drawable.ab_refresh_icon, onRefreshClickListener);
		menuHelper.addMenuOption(menu, refreshMenuItem);

		return super.onCreateOptionsMenu(menu);
	}
	
	
	private class OnInfoClickListener extends MoroActionListener
	{
		public OnInfoClickListener(Context context)
		{
			super(context);
		}
		
		@Override
		public void execute()
		{
			Intent recentHelp = new Intent(context, RecentActivityHelp.class);
			startActivity(recentHelp);
		}
	}
	
	
	private class OnRefreshClickListener extends MoroActionListener
	{		
		private MenuItem menuItem;
		public OnRefreshClickListener(Context context)
		{
			super(context);
		}
		
		
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			// Stores the clicked item so updateProgress can swap its action view later. Until the
			// first click, menuItem is null and updateProgress does nothing to the menu.
			menuItem = item;
			menuItem.setActionView(R.layout.progress_action_bar);
			return super.onMenuItemClick(item);
		}
		
		public void updateProgress(boolean isEnabled)
		{
			if (menuItem != null)
			{
				if (isEnabled)
					menuItem.setActionView(R.layout.progress_action_bar);
				else
				{
					menuItem.setActionView(null);
				}
			}
		}
		
		@Override
		public void execute()
		{
			// Ignored until the first load succeeds; otherwise activitiesReady would take the
			// refresh path before any tabs exist.
			if (initialized)
			{
				updateProgress(true);
				forRefresh = true;
				getRecentActivity();
			}
		}
	}
	
	
	// Defined runnables
	
	private Runnable activitiesReady = new Runnable()
	{
		@Override
		public void run() 
		{
			if (forRefresh)
			{
				currentTab = mTabHost.getCurrentTab();
				// The cast holds because both tabs host RecentActivityList. refresh is called on
				// the currently shown tab only.
				RecentActivityList activity = (RecentActivityList) getCurrentActivity();
				activity.refresh();
			}
			else
				createTabs();
			
			progressVisibility(false);
			forRefresh = false;
		}
	};
	
	private Runnable error = new Runnable()
	{
		@Override
		public void run() 
		{
			// The model and tabs are left unchanged. If the first load fails, no tabs are built
			// and initialized stays false, so the refresh action stays inert.
			progressVisibility(false);
			forRefresh = false;
		}
	};

}
