/*
 * Fetches the Livestream channel list. When it holds exactly one entry, the screen opens that
 * channel. ChannelLauncher requests the channel info with this activity as delegate. On receipt,
 * the info is put in a bundle, VideoScreen is started with it and this screen finishes. With zero
 * or several entries, or a launcher error, no channel is opened.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.livestream.ChannelLauncher;
import com.livestream.ChannelLauncherDelegate;
import com.livestream.VideoScreen;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.models.LivestreamModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Livestream extends AbstractActivity implements ChannelLauncherDelegate {
	
	private LivestreamModel dataModel;
	private RelativeLayout progress;
	
	/**
	 * Replaced in full on each onDataReady, then read by dataReady on the handler.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestream);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		getLivestream();
	}
		
	private void getLivestream(){
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLivestreamChannelUrl();
		DataAccess.getInstance().getData(url, false, AppSections.LIVESTREAM, this);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (LivestreamModel)data;
		items.clear();
		items.addAll(dataModel.getItems()); 
		
		handler.post(dataReady);
	}
	
	
	private Runnable dataReady = new Runnable(){
		@Override
		public void run(){
			String channel = "";
			// The loop leaves the last entry's channel_id in channel. That matters only when there
			// is exactly one entry, where it is that entry's id.
			for (HashMap<String, Object> map : items) channel = (String) map.get("channel_id");
			if(items.size() == 1) showChannelPage(channel);
		}
	};
	
	private Runnable error =new Runnable(){
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	public void showChannelPage(String channelName) {
		ChannelLauncher channelLauncher = new ChannelLauncher(Livestream.this);
		channelLauncher.setDelegate(Livestream.this);
		channelLauncher.channelInfoRequest(channelName);
	}
	
	@Override
	public void channelInformationOnError(Exception error) {
		// Channel info errors are only logged; the screen itself does not change.
		Logger.loge("LSChannelPage error", error.getMessage());
	}
	@Override
	public void channelInformationReceived(Object channelInfo) {
		Bundle bundle = new Bundle();
		// channelInfo is cast to Serializable, so a non-serializable object throws
		// ClassCastException here.
		bundle.putSerializable("selectedChannel", (Serializable) channelInfo);
		Intent goIntent = new Intent(getApplicationContext(), VideoScreen.class);
		goIntent.putExtra("selected_channel", bundle);
		// Finishing this screen means it is not left in the back stack under the video screen.
		finish();
		startActivity(goIntent);
	}

}
