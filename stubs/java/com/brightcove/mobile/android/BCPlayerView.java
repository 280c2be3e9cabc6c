/*
 * Stand-in for the Brightcove player view (com.brightcove.mobile.android.BCPlayerView), which is not served. No
 * Brightcove renderer is rebuilt: the view holds the platform's android.widget.VideoView (with its media controller)
 * and plays the file address of the loaded Video in it.
 */
package com.brightcove.mobile.android;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brightcove.mobile.mediaapi.model.Video;

public class BCPlayerView extends FrameLayout {

	private VideoView videoView;

	public BCPlayerView(Context context) {
		super(context);
		init(context);
	}

	public BCPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		videoView = new VideoView(context);
		videoView.setMediaController(new MediaController(context));
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/** Gets the video's file ready to play. */
	public void load(Video video) {
		videoView.setVideoURI(Uri.parse(video.getUrl()));
	}

	/** Plays the loaded video. */
	public void start() {
		videoView.start();
	}
}
