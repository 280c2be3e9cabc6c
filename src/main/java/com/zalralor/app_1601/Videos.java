/*
 * Tab screen whose tabs each host a VideosList activity. Normally it has a "recent" tab (sorting
 * type 1) and a "popular" tab (sorting type 2) for the current category. When the "hideTabs" extra
 * is set, there is a single tab that passes on the group id and "displayHeader", and its indicator
 * is hidden. The activity also holds the media player view: it cleans it up on destroy and
 * reattaches it on resume. VideosList calls isEnhancedView to pick its adapter.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;

public class Videos extends AbstractFragmentTabActivity {
	public static final String TAG = Videos.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// In the fullscreen preview style the activity skips its own background setup.
		if (!isEnhancedView()) {
			super.initBackground();
		}
		configActionBar();
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		// The large progress view is hidden at once, because each child list shows its own.
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		createTabs();
	}
	
	private void createTabs() {
		super.initTabHost();
		
		mTabHost.setCurrentTab(0);
	    mTabHost.clearAllTabs();
	    
	    String tabName = "";
	    boolean hideTabs = false;
	    String groupId = "";
	    // Without extras, hideTabs stays false and both tabs are built.
	    if (extras != null) {
		    hideTabs = extras.getBoolean(IntentExtras.get("hideTabs"), false);
		    groupId = extras.getString(IntentExtras.get("groupId"));
	    }
	    
	    Intent intent = new Intent(this, VideosList.class);
	    if (hideTabs) {
	    	intent.putExtra(IntentExtras.get("groupId"), groupId);
	    	// extras cannot be null here, since hideTabs is true only when it was read from
	    	// extras.
	    	intent.putExtra(IntentExtras.get("displayHeader"), extras.getBoolean(IntentExtras.get("displayHeader"), false));
	    } else {
	    	// sorting type 1: recent
	    	intent.putExtra(IntentExtras.get("sortingType"), 1);
	    	intent.putExtra(IntentExtras.get("categoryId"), categoryId);
	    }
	    
	    TabView tabView = new TabView(this);
		tabName = getString(R.string.recent);
		tabView.init(tabName, 0);
		mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(tabView)
				.setContent(intent));
	    
	    if (!hideTabs) {
		    intent = new Intent(this, VideosList.class);
		    // sorting type 2: popular
		    intent.putExtra(IntentExtras.get("sortingType"), 2);
		    intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		    TabView popularTabView = new TabView(this);
			tabName = getString(R.string.popular);
			popularTabView.init(tabName, 1);
			mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(popularTabView)
					.setContent(intent));
	    } else {
	    	// With only one tab the indicator serves no purpose, so it is hidden.
	    	tabView.setVisibility(View.GONE);
	    }
	    	
		mTabHost.setCurrentTab(0);
	}
	
	public boolean isEnhancedView() {
		// equalsIgnoreCase is called on the config value, so "MRMoviePreviewStyle" must resolve to
		// a non-null string.
		return confMan.getValue("MRMoviePreviewStyle")
				.equalsIgnoreCase("MRMoviePreviewStyleFullscreen");
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getVideosBackgroundUrl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is filled by findViewById in onCreate, so it may be null if the layout lacks
		// that view.
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
}
