/*
 * Stand-in for the Livestream SDK's video screen (com.livestream.VideoScreen), which is not served. No Livestream
 * player is rebuilt: the screen shows the selected channel's title and, when the channel names a stream ("url"), plays
 * it in the platform's android.widget.VideoView. It reads the "selected_channel" bundle that the app puts, holding
 * the channel's information (a map, as ChannelLauncher gives it) under "selectedChannel".
 */
package com.livestream;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.Serializable;
import java.util.Map;

public class VideoScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<?, ?> channel = null;
		Bundle selected = getIntent().getBundleExtra("selected_channel");
		if (selected != null) {
			Serializable info = selected.getSerializable("selectedChannel");
			if (info instanceof Map)
				channel = (Map<?, ?>) info;
		}

		FrameLayout content = new FrameLayout(this);
		content.setBackgroundColor(Color.BLACK);

		Object stream = channel == null ? null : channel.get("url");
		if (stream != null && stream.toString().length() > 0) {
			VideoView video = new VideoView(this);
			video.setMediaController(new MediaController(this));
			content.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			video.setVideoURI(Uri.parse(stream.toString()));
			video.start();
		}

		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setPadding(10, 10, 10, 10);
		Object name = channel == null ? null : channel.get("title");
		title.setText(name != null ? name.toString() : (channel == null ? "" : String.valueOf(channel.get("channel_id"))));
		content.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		setContentView(content);
	}
}
