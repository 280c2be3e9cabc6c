/*
 * Base adapter for video lists: it keeps the rows, works out whether each row is locked, and on a
 * tap sends the user to an unlock flow, a player or a preview. getState passes a row's GUID,
 * unlock group and hidden flag to LockedContentManager; onItemClick uses that state, then whether
 * setGroupId has supplied a group, to choose between handleLockedItem, playVideo and openPreview.
 * A successful playVideo pauses background music and logs the play on a separate thread.
 * Subclasses build the row views; setItems swaps the data and triggers a redraw.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.brightcove.BcPlayer;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

import java.util.List;

public abstract class VideosListAdapterAbstract extends AbstractListAdapter {
	public static final String TAG = VideosListAdapterAbstract.class.getName();
	
	/**
	 * Singleton fetched once in the constructor; getState asks it for every row's lock state.
	 */
	protected LockedContentManager lockedMan;
	/**
	 * Null until setGroupId is called; while set, taps play the video and the comment bubble opens
	 * comments instead of the preview.
	 */
	protected String groupId;
	protected VideosList videosList;

	
	public VideosListAdapterAbstract(Context context, VideosList videosList) {
		super(context);
		this.videosList = videosList;
		lockedMan = LockedContentManager.getInstance();
	}


	/**
	 * Copies the given rows into the existing list rather than keeping the caller's list, then
	 * notifies so the view redraws.
	 */
	public void setItems(List<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	/**
	 * A missing or non-numeric GUID is sent as "0", so the manager always gets a numeric id: "42"
	 * stays "42", "abc" becomes "0". A return of 1 means locked, and the enhanced subclass treats
	 * 2 as unlocked.
	 */
	protected int getState(DataRow row) {
		String guid = "0";
		String attrVal = row.getValue(R.string.K_GUID);
		if(Utils.isNumeric(attrVal))
			guid = attrVal;
		
		return lockedMan.getItemState
			(
				guid,
				row.getValue(R.string.K_UNLOCK_GROUP_ID),
				AppSections.VIDEOS,
				row.getValue(R.string.K_HIDDEN)
			);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		DataRow row = items.get(position);
		int state = getState(row);
		
		// State 1 means the item is locked
		if (state == 1) {
			handleLockedItem(row);
			
		} else if(groupId != null) {
			playVideo(position);
			
		} else {
			openPreview(position);
		}
		
	}
	
	
	/**
	 * An empty unlock method defaults to "qr". The QR flow starts without expecting a result,
	 * while the three ContentUnlock flows pass the whole row and use request codes 202, 203 and
	 * 204 so videosList can tell which one returned. Any other method does nothing.
	 */
	protected void handleLockedItem(DataRow row) {
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		
		if(Utils.isEmpty(lockType))
			lockType = "qr";
		
		if("qr".equals(lockType)) {
			final Intent intent = new Intent(videosList, QRLaunch.class);
			populateIntent(intent, row, lockType);
			videosList.startActivity(intent);
			
		} else if("e4m".equals(lockType)) {
			final Intent intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 202);
			
		} else if("share".equals(lockType)) {
			final Intent intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 203);
			
		} else if("e4m_share".equals(lockType)) {
			final Intent intent = new Intent(videosList, ContentUnlock.class);
			populateIntent(intent, row, lockType);
			intent.putExtra(IntentExtras.get("dataRowObjects"), row);
			videosList.startActivityForResult(intent, 204);	
			
		}
		
	}
	
	
	/**
	 * Extras shared by every unlock flow: the row's identity and display text, its unlock group,
	 * the chosen lock type, and the section, which is always VIDEOS.
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {

		intent.putExtra(IntentExtras.get("guid"), 		row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), 		row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("subTitle"), 	row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("description"),row.getValue(R.string.K_DESCRIPTION));
		intent.putExtra(IntentExtras.get("image"), 		row.getValue(R.string.K_THUMBNAIL));
		
		intent.putExtra(IntentExtras.get("groupId"), 	row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), 	lockType);
		intent.putExtra(IntentExtras.get("section"), 	AppSections.VIDEOS);
		
	}
	
	
	/**
	 * Tries the Brightcove player when both token and video id are present, otherwise the plain
	 * URL, otherwise shows an error. Any exception, such as a non-numeric id like "12ab" failing
	 * to parse or no activity being found, also ends in the error toast, and music is paused and
	 * the play logged only after startActivity returns normally.
	 */
	protected void playVideo(int position) {
		
		final DataRow video = items.get(position);
		
		final String bcToken 	= video.getValue(R.string.K_BC_TOKEN);
		final String bcVideoId 	= video.getValue(R.string.K_BC_VIDEO_ID);
		final String url 		= video.getValue(R.string.K_URL);
	
		try {
			// Brightcove player first, then the plain video URL
			if (!Utils.isEmpty(bcToken) && !Utils.isEmpty(bcVideoId)) {
				final Intent intent = new Intent(context, BcPlayer.class);
				intent.putExtra(IntentExtras.get("videoId"), Long.parseLong(bcVideoId));
				intent.putExtra(IntentExtras.get("APIToken"), bcToken);
				// Needed when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				pauseMusic();
				logVideoPlay(position);
	
			} else if (!Utils.isEmpty(url)) {
	
				// Checks that some app can view the URL before building the intent, so an
				// unhandled link shows the error instead of throwing.
				if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url))) {
					
					final Intent videoPlayerIntent;
					
					if (url.contains("youtube")
							|| url.contains("dailymotion")
							|| url.contains("vimeo")
							|| url.contains("ooyala")) {
						
						videoPlayerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					
					} else {
						
						videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
						videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");
					
					}
					
					videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(videoPlayerIntent);
					pauseMusic();
					logVideoPlay(position);
				
				} else {	
					showPlayError();
				}
				
			} else {		
				showPlayError();
			}
		
		} catch (Exception e) {	
			showPlayError();
		}
	}
	
	
	private void showPlayError() {
		MoroToast.makeText(R.string.error_cannot_play_video, Toast.LENGTH_SHORT);
	}
	
	
	
	
	/**
	 * Log call to thread
	 */
	public void logVideoPlay(final int position) {
		// The row is read inside the thread when it runs, so if setItems replaced the list first,
		// the id comes from whatever row now sits at that position. The response is ignored.
		final Runnable logVideoPlay = new Runnable() {
			public void run() {
				String url = confMan.getVideoPlaysUrl(items.get(position).getValue(R.string.K_ID));
				final HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
			}
		};
		ThreadFactory.newThread(logVideoPlay, StringHelper.build(TAG,"->","logVideoPlay()")).start();
	}
	
	
	/**
	 * Pauses only when startup music is enabled and the home screen's streamer is bound, so
	 * getMediaStreamer is not reached otherwise.
	 */
	public void pauseMusic() {
		if (confMan.isMusicAtStartUp() && AbstractHome.isMediaStreamerBound())
			AbstractHome.getMediaStreamer().pause();
	}
	
	
	/**
	 * Opens the buy URL of the row at the captured position, or shows a dead-link toast when
	 * nothing can view it.
	 */
	protected class BuyVideoRunnable implements Runnable {
		private int currPos;
		
		public BuyVideoRunnable(int currPos) {
			this.currPos = currPos;
		}
		
		public void run() {
			Uri uri = Uri.parse(items.get(currPos).getValue(R.string.K_BUY_URL));
	        if(Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
		        Intent buyIntent = new Intent(Intent.ACTION_VIEW, uri);
		        buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(buyIntent);
	        } else {
	        	MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
	        }
		}
	}
	
	
	public void openPreview(int position) {
		final Intent intent = new Intent(context, VideosPreview.class);

		final String videoGUID = items.get(position).getValue(R.string.K_GUID);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		context.startActivity(intent);
		
	}
	
	
	public void openComments(int position) {

		final Intent intent = new Intent(context, Comments.class);

		final String videoGUID = items.get(position).getValue(R.string.K_GUID);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("comment_type"),
				"video");
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		intent.putExtra(IntentExtras.get("displayHeader"), true);
		context.startActivity(intent);
		
	}
	
	
	/**
	 * Uses the same groupId choice as onItemClick but skips the lock check.
	 */
	protected class CommentBubbleRunnable implements Runnable {
		private int position;
		
		public CommentBubbleRunnable(int position) {
			this.position = position;
		}
		
		@Override
		public void run() {
			if(groupId != null) 
				openComments(position);
			else
				openPreview(position);
		}
	}
	
	
	/**
	 * A missing or non-numeric id yields 0, so several rows can share id 0.
	 */
	@Override
	public long getItemId(int position) {
		long l = 0;
		try{
			l = Long.parseLong(items.get(position).getValue(R.string.K_ID));
		}catch(Exception e){};
		return l;
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}	

}
