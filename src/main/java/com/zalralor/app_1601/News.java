/*
 * Shows news for a category in up to three tabs: official, twitter and buzz. onCreate builds the
 * first-page URL for categoryId and fetches it with the extended timeout. onDataReady stores the
 * NewsModel and posts newsReady, which reads the three counts and builds tabs only when at least
 * one is non-zero. Each tab hosts a child activity, and its indicator stays hidden unless another
 * tab also has content. The refresh menu item shows a progress view and asks the current child
 * activity to reload its list.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.NewsModel;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

@SuppressWarnings("deprecation")
public class News extends AbstractFragmentTabActivity {
	public static final String TAG = News.class.getName();
	
	private String url;
	private NewsModel newsModel;

	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	/**
	 * The counts stay 0 until newsReady, and only a non-zero count gets a tab.
	 */
	private int officialCount = 0;
	private int twitterCount = 0;
	private int buzzCount = 0;
	/**
	 * Kept as a field so updateActionBarProgress can reach the clicked menu item.
	 */
	private OnRefreshClickListener onRefreshClickListener;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		if (onRefreshClickListener == null)
			onRefreshClickListener = new OnRefreshClickListener(context);
		
		// Always page 1 of the category.
		url = confMan.getNewsUrl(1, categoryId);
		
		super.initTabHost();	
		configActionBar();
		
		getNews();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all keys are consumed. A search press while tab 1 is
		// showing returns to tab 0.
		super.onKeyDown(keyCode, event);
		
		int currentActivity = mTabHost.getCurrentTab();
		if ((currentActivity == 1) && (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			mTabHost.setCurrentTab(0);
		}
		return true;
	}
	
	private void getNews() {
		progress.setVisibility(View.VISIBLE);
		// Uses the extended timeout instead of the default.
		DataAccess.getInstance().getData(url, false, AppSections.NEWS, this, DataAccess.TIMEOUT_EXT);
	}

	public NewsModel getNewsDataModel() {
		return newsModel;
	}
	
	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		Intent intent;
		// With official content only (for example official 5, twitter 0, buzz 0), the single tab's
		// indicator stays GONE; twitter or buzz content makes it visible.
		if (officialCount > 0) {
			intent = new Intent(context, NewsList.class);
			intent.putExtra(IntentExtras.get("newsType"), "official");
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			
			TabView tabView = new TabView(context);
			tabView.setVisibility(View.GONE);
			String caption = getString(R.string.official);
			tabView.init(caption, 0);
			mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
			
			if ((twitterCount > 0) || (buzzCount > 0)) {
				tabView.setVisibility(View.VISIBLE);
			}
		}

		if (twitterCount > 0) {
			intent = new Intent(context, Twitter.class);
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			
			TabView tabView = new TabView(context);
			tabView.setVisibility(View.GONE);
			String caption = getString(R.string.twitter);
			tabView.init(caption, 1);
			mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
			
			// The twitter indicator also shows on its own when there are twitter replies.
			if ((officialCount > 0) || (buzzCount > 0) || (newsModel.getTwitterReplyCount() > 0)) {
				tabView.setVisibility(View.VISIBLE);
			}
		}

		if (buzzCount > 0) {
			intent = new Intent(context, NewsList.class);
			intent.putExtra(IntentExtras.get("newsType"), "buzz");
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			
			TabView tabView = new TabView(context);
			tabView.setVisibility(View.GONE);
			String caption = getString(R.string.buzz);
			// Passes index 1 to init, the same value the twitter tab uses.
			tabView.init(caption, 1);
			mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(intent));
			
			if ((officialCount > 0) || (twitterCount > 0)) {
				tabView.setVisibility(View.VISIBLE);
			}
		}

		mTabHost.setCurrentTab(0);
		
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		newsModel = (NewsModel) data;
		// newsReady itself checks whether the model is null.
		handler.post(newsReady);
	}
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable newsReady = new Runnable() {
		@Override
		public void run() {
			if (newsModel != null) {
				officialCount = newsModel.getOfficialCount();
				twitterCount = newsModel.getTwitterCount();
				buzzCount = newsModel.getBuzzCount();
			}
			// With all counts zero, no tabs are built.
			if ((officialCount != 0) || (twitterCount != 0) || (buzzCount != 0))
				createTabs();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (onRefreshClickListener == null)
			onRefreshClickListener = new OnRefreshClickListener(context);
		
		MoroMenuItem moroMenuItem = new MoroMenuItem(
			getString(R.string.refresh), R.drawable.ab_refresh_icon, this.onRefreshClickListener
		);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Toggles both the refresh item's action view and the window's progress indicators.
	 */
	public void updateActionBarProgress(boolean isEnabled) {
		onRefreshClickListener.updateProgress(isEnabled);
		setProgressBarIndeterminateVisibility(isEnabled);
		setProgressBarVisibility(isEnabled);
	}
	
	private class OnRefreshClickListener extends MoroActionListener {

		private MenuItem menuItem;

		public OnRefreshClickListener(Context context) {
			super(context);
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Remembers the clicked item; before the first click updateProgress has nothing to
			// change.
			menuItem = item;
			return super.onMenuItemClick(item);
		}
		
		public void updateProgress(boolean isEnabled) {
			if (menuItem != null) {
				if (isEnabled)
					menuItem.setActionView(R.layout.progress_action_bar);
				else
					menuItem.setActionView(null);
			}
		}

		@Override
		public void execute() {
			// The progress view is turned on before the child activity is looked up.
			updateProgress(true);
			
			String newsList = NewsList.class.getSimpleName();
			String twitter = Twitter.class.getSimpleName();
			
			//guard
			Activity current = News.this.getCurrentActivity();
			if (current == null)
				return;
		
			// Compares the child's local class name, ignoring case, with the simple names.
			// NewsList reloads directly, while Twitter is an ActivityGroup whose own current
			// child, a TwitterList, is reloaded.
			String activityName = current.getLocalClassName();
			if (activityName.equalsIgnoreCase(newsList)) {
				NewsList activity = (NewsList) News.this.getCurrentActivity();
				activity.getNews(true, true);
			} else if (activityName.equalsIgnoreCase(twitter)) {
				ActivityGroup activity = (ActivityGroup) News.this.getCurrentActivity();
				TwitterList list = (TwitterList) activity.getCurrentActivity();
				list.getNews(true, true);
			}
		}
	}
}
