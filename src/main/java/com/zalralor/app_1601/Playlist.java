/*
 * Screen listing playlist groups. onCreate sets up the layout, background, ads and list, then
 * getPlaylist shows progress and requests the playlist URL's data, passing this screen as the
 * receiver. onDataReady stores the groups and posts playlistReady, which hands them to the adapter
 * and hides progress; onDataError only hides progress. Tapping a row opens the Videos screen for
 * that playlist.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class Playlist extends AbstractAdmobFragmentListActivity {
	private PlaylistListAdapter listAdapter;
	public static final String TAG = Playlist.class.getName();
	
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	
	/**
	 * The same list is given to the adapter, so a clicked position indexes the row that was shown.
	 */
	private ArrayList<DataRow> items;
	
	private Runnable playlistReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(RelativeLayout.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(RelativeLayout.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.list_admob);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		//load background image
		super.initBackground();
		super.initAdmob();
		
		listAdapter = new PlaylistListAdapter(context);		
		listAdapter.setListHasBackground(hasBackgroundImage());

		ViewBuilder.listView(getListView(), listAdapter, new OnPlaylistClickListener());
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);		

		configActionBar();
		getPlaylist();
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getVideosBackgroundUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The player is reattached on every resume and released when the screen is destroyed.
		if(mediaPlayer != null) mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null) mediaPlayer.cleanup();
	}
	
	private class OnPlaylistClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			// The playlist id is sent as the group id, with a header shown and tabs hidden.
			Intent i = new Intent(context, Videos.class);
			DataRow dr = items.get(position);

			i.putExtra(IntentExtras.get("groupId"), dr.getValue("playlist_id"));
			i.putExtra(IntentExtras.get("displayHeader"), true);
			i.putExtra(IntentExtras.get("hideTabs"), true);
			i.putExtra(IntentExtras.get("title"), dr.getValue("playlist_title"));
			startActivity(i);
		}
	}
	
	public void onDataError(Exception e) {
		// Progress is hidden through the handler, so the view change runs on the handler's thread
		// whatever thread reports the error.
		handler.post(error);
	}

	public void onDataReady(Object data) {
		// The data is assumed to be a PlaylistModel, and items is set before the post that reads
		// it.
		PlaylistModel dataModel = (PlaylistModel)data;
		items = dataModel.getPlaylistGroups();
		handler.post(playlistReady);

	}	

	private void getPlaylist() {
		progress.setVisibility(RelativeLayout.VISIBLE);
		String url = confMan.getPlaylistUrl();
		DataAccess.getInstance().getData(url, false, AppSections.PLAYLIST, this);
	}
}
