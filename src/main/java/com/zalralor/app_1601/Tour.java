/*
 * Loads tour data for a category and builds up to two tabs, for upcoming and for past shows, each
 * hosting a TourList. onCreate sets up the layout, background, action bar and tab host, shows a
 * spinner and requests the data. onDataReady stores the TourModel and posts showsReady to the
 * handler, which builds the tabs and hides the spinner; onDataError only hides the spinner. Tab
 * indicators stay hidden unless both tabs exist. The media player view is reattached on resume and
 * cleaned up on destroy.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.TourModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class Tour extends AbstractFragmentTabActivity {
	public static final String TAG = Tour.class.getName();
	
	private TourModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar();
		super.initTabHost();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		getTours();
	}
	
	private void getTours() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getToursUrl(categoryId);
		// The result comes back through onDataReady or onDataError, and both pass their view work
		// to the handler instead of touching views themselves.
		DataAccess.getInstance().getData(url, false, AppSections.TOUR, this, 500000L);
	}
	
	private Runnable showsReady = new Runnable() {
		
		@Override
		public void run() {
			createTabs();
			progress.setVisibility(View.GONE);
		}
	};

	private void createTabs () {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		int tabCnt = 0;
		TabView upcoming = null;
		TabView past = null;
		// Starts from the activity title and gets " - " plus a caption appended for each tab
		// added. With only the past tab, title "X" becomes "X - " plus the past-shows caption.
		StringBuffer fullTitle = new StringBuffer(title);

		if (dataModel.hasFutureShows()) {
			// Show the Upcoming shows tab
			Intent futureShows = new Intent(context, TourList.class);
			// Type 1 marks the upcoming list. The past-shows intent below puts no type extra.
			futureShows.putExtra(IntentExtras.get("type"), 1);
			futureShows.putExtra(IntentExtras.get("categoryId"), categoryId);
			futureShows.putExtra(IntentExtras.get("title"), title);
			
			upcoming = new TabView(context);
			// Indicators start hidden and are shown only when both tabs were added.
			upcoming.setVisibility(View.GONE);
			String caption = getString(R.string.upcoming_shows);
			fullTitle.append(" - ").append(caption);
			upcoming.init(caption, 0);

			mTabHost.addTab(mTabHost.newTabSpec(caption)
					.setIndicator(upcoming)
					.setContent(futureShows));
			tabCnt++;
		} 

		if (dataModel.hasPastShows()) {
			// show the Past shows tab
			Intent pastShows = new Intent(context, TourList.class);
			pastShows.putExtra(IntentExtras.get("categoryId"), categoryId);
			pastShows.putExtra(IntentExtras.get("title"), title);
			
			past = new TabView(context);
			past.setVisibility(View.GONE);
			String caption = getString(R.string.past_shows);
			fullTitle.append(" - ").append(caption);
			past.init(caption, 1);

			mTabHost.addTab(mTabHost.newTabSpec(caption)
					.setIndicator(past)
					.setContent(pastShows));
			tabCnt++;
		}		

		// tabCnt above 1 means both branches ran, so upcoming and past are both non-null here.
		if (tabCnt > 1) {
			upcoming.setVisibility(View.VISIBLE);
			past.setVisibility(View.VISIBLE);
			mTabHost.setCurrentTab(0);
		} else {
			// With one tab its indicator stays hidden and the title names the section instead.
			// With no tab the title is just the plain title.
			getSupportActionBar().setTitle(fullTitle.toString());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getEventsBackgroundUrl();
	}

	@Override
	public void onDataError(Exception e) {
		// Only the spinner is hidden; no tabs are built and no message is shown.
		handler.post(error);
	}

	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	public TourModel getTourDataModel() {
		return dataModel;
	}
	
	@Override
	public void onDataReady(Object data) {
		// The model is stored before showsReady is posted, because createTabs reads it.
		dataModel = (TourModel) data;
		handler.post(showsReady);
	}
}
