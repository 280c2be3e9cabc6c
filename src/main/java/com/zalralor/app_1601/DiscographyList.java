/*
 * Shows the albums of one category as a scrolling list above a media player, with an ad area and a
 * music background image. onCreate sets up the background, the adapter, the media player and the
 * ads, then requests the albums from DataAccess. onDataReady keeps the rows and posts albumsReady,
 * which fills the list, hides the progress view and asks for an ad 3 seconds later. A failed load
 * only hides the progress view. The menu toggle returns to the Discography cover flow for the same
 * category.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;

import java.util.List;

public class DiscographyList extends AbstractAdmobFragmentListActivity {
    	
	public static final String 	TAG = DiscographyList.class.getName();
	
	private DiscographyListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;
	private List<DataRow> items;
	private RelativeLayout progress;
	private boolean initialized;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_admob_media_player);
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// The background is set up before the adapter, so hasBackgroundImage can already report
		// whether the rows are drawn over an image.
		super.initBackground();
		
		listAdapter = new DiscographyListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter, new OnDiscClickListener());
       
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
        // The ad view is set up here, but an ad is requested only later, from albumsReady.
        super.initAdmob();
        getAlbums();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		// The list's background image is the music background URL from the configuration.
		return confMan.getMusicBackgroundUrl();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	handler.removeCallbacks(delayedRecycle);
    	// The media player is reattached on every resume and cleaned up in onDestroy. Both steps
    	// are skipped if the layout has no media_player view.
    	if ( mediaPlayer != null ) {
    		mediaPlayer.reattach();
    	}
    	// initialized is set only by albumsReady, so the list is rebuilt from the kept items only
    	// after the first load.
    	if ( initialized ) {
    		progress.setVisibility(View.VISIBLE);
    		handler.post(albumsReady);
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( mediaPlayer != null ) mediaPlayer.cleanup();
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// After 500 ms the adapter's images and items are freed unless onResume cancels this
    	// first.
    	handler.postDelayed(delayedRecycle, 500L);
    }
    
	
	private Runnable delayedRecycle = new Runnable() {
    	public void run() {
    		listAdapter.recycle(true);
    		listAdapter.clearItems();
    	}
    };

    private void getAlbums() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getDiscographyUrl(categoryId);
		// The 60000L timeout is passed directly instead of a DataAccess constant.
		DataAccess.getInstance().getData(url, 
				false, AppSections.DISCOGRAPHY, this, 60000L);
	}
	
	private Runnable albumsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			// An ad request is scheduled 3000 ms after each fill, including each refill on resume.
			handler.postDelayed(requestAd, 3000L);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.flow), R.drawable.ab_cover_icon, 
				new OnToggleClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDataError(Exception exception) {
		// On error only the progress view is hidden, so the list keeps whatever rows it had, or
		// stays empty on the first load.
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDataReady(Object data) {
		DiscographyModel dataModel = (DiscographyModel) data;
		items = dataModel.getData();
		handler.post(albumsReady);
	}

	private class OnDiscClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {
			Intent intent = new Intent(context, DiscographyPreview.class);
			// The tapped row's "guid" value identifies the album for DiscographyPreview.
			intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue("guid"));
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
        }
    }
	
	private class OnToggleClickListener extends MoroActionListener {
    	public OnToggleClickListener(Context context) {
			super(context);
		}

		@Override
		public void execute() {
    		Intent intent = new Intent(context, Discography.class);
    		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
    		// CLEAR_TOP makes the system return to a Discography already on the back stack by
    		// clearing the activities above it, instead of stacking another copy.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
    }
	
}
