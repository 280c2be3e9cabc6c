/*
 * Child list of the Videos tabs. It loads either a playlist filtered by group id, when "groupId"
 * is non-empty, or the category's videos in the chosen sort order. DataAccess reports back through
 * onDataReady or onDataError, and each posts a runnable to the handler. videosReady fills the
 * adapter, restores lastPosition, schedules an ad request and sets initialized. onPause schedules
 * delayedRecycle to free the row bitmaps after 500 ms. onResume cancels it and, once data has
 * loaded, posts videosReady again to rebuild the rows from the kept videos list.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistModel;
import com.zalralor.models.VideosModel;

import java.util.ArrayList;
import java.util.List;

public class VideosList extends AbstractAdmobListActivity {
	public static final String TAG = VideosList.class.getName();
	
	public static final int REQUEST_UNLOCK = 0;
	
	private VideosListAdapterAbstract videosListAdapter;
	
	private RelativeLayout progress;
	
	private String groupId;
	
	private int sorting;
	
	private String url;
	
	private List<DataRow> videos;
	
	private VideosModel videosModel;
	
	/**
	 * Set by the first videosReady; onResume repopulates the list only after that.
	 */
	private boolean initialized;
	
	private boolean showHeader;
	
	public VideosList() {
		super();
		videos = new ArrayList<DataRow>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_admob);
		
		if (extras != null) {
			// getInt returns 0 when "sortingType" is absent, as it is for a group playlist tab.
			sorting = extras.getInt(IntentExtras.get("sortingType"));
			groupId = extras.getString(IntentExtras.get("groupId"));
			showHeader =  extras.getBoolean(IntentExtras.get("displayHeader"), false);
		}
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		super.initAdmob();
		
		ListView lv;
		Activity parent = getParent();
		// The enhanced adapter, drawn without dividers, is used only inside an enhanced Videos
		// parent with no group id; every other case gets the classic adapter.
		if (parent instanceof Videos && ((Videos)parent).isEnhancedView() && Utils.isEmpty(groupId)) {
			videosListAdapter = new VideosListAdapterEnhanced(context, this);
			videosListAdapter.setListHasBackground(hasBackgroundImage());
			lv = ViewBuilder.listView(getListView(), videosListAdapter);
			lv.setDividerHeight(0);
		} else {
			videosListAdapter = new VideosListAdapter(context, this);
			videosListAdapter.setListHasBackground(hasBackgroundImage());
			ViewBuilder.listView(getListView(), videosListAdapter);
		}
		
		getVideos();
	}
	
	private void getVideos() {
		progress.setVisibility(View.VISIBLE);
		
		if (!Utils.isEmpty(groupId)) {
			url = confMan.getPlaylistUrl();
			DataAccess.getInstance().getData(url, false, AppSections.PLAYLIST, this);
		} else {
			url = confMan.getVideosUrl(categoryId);
			// Category videos pass the extended timeout; the playlist call keeps the default one.
			DataAccess.getInstance().getData(url, false, AppSections.VIDEOS, this, DataAccess.TIMEOUT_EXT);
		}
	}
	
	@Override
	public boolean hasBackgroundImage() {
		Activity parent = getParent();
		// With a header, a background exists exactly when the videos background URL is non-empty.
		// Otherwise the answer comes from a Videos parent, and is false under any other parent.
		return showHeader ? !Utils.isEmpty(getBackgroundImageUrl())
				: parent instanceof Videos ? ((Videos)parent).hasBackgroundImage() : false;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getVideosBackgroundUrl();
	}
	
	private Runnable delayedRecycle = new Runnable() {
		@Override
		public void run() {
			// recycle(true) frees every cached row bitmap before the items are cleared, so a
			// paused list keeps no images.
			if (videosListAdapter instanceof VideosListAdapterEnhanced) {
				((VideosListAdapterEnhanced)videosListAdapter).recycle(true);
			} else if (videosListAdapter instanceof VideosListAdapter) {
				((VideosListAdapter)videosListAdapter).recycle(true);
			}
			videosListAdapter.clearItems();
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The 500 ms delay lets a quick onResume cancel the recycle and keep the built rows.
		handler.postDelayed(delayedRecycle, 500L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The videos field survives the recycle, so reposting videosReady refills the cleared
		// adapter without a new request.
		handler.removeCallbacks(delayedRecycle);
		if (initialized) {
			progress.setVisibility(View.VISIBLE);
			handler.post(videosReady);
		}
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		
		// A PlaylistModel is filtered by groupId; a VideosModel is read with the sorting type, 1
		// for recent and 2 for popular.
		if (data instanceof PlaylistModel) {
			PlaylistModel playlistModel = (PlaylistModel)data;
			videos = playlistModel.getPlaylist(groupId);
		} else if (data instanceof VideosModel) {
			videosModel = (VideosModel)data;
			videos = videosModel.getVideos(sorting);
		}
		
		handler.post(videosReady);
	}
	
	private Runnable videosReady = new Runnable() {
		@Override
		public void run() {
			videosListAdapter.setGroupId(groupId);
			videosListAdapter.setItems(videos);
			getListView().setSelection(lastPosition);
			progress.setVisibility(View.GONE);
			// Ads are requested 3000 ms after the list is shown.
			handler.postDelayed(requestAd, 3000L);
			initialized = true;
		}
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// On error only the progress view is hidden; the list keeps whatever items it already
			// had.
			progress.setVisibility(View.GONE);
		}
	};
}
