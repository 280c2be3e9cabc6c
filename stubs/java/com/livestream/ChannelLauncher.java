/*
 * Stand-in for the Livestream SDK's channel launcher (com.livestream.ChannelLauncher), which is not served and whose
 * service cannot be reached here. A channel request is answered from the app's content server (its stand-in): the
 * entry of the live stream channel feed whose "channel_id" is the channel asked for, as a HashMap of its texts. The
 * request runs off the UI thread; the delegate is told on the activity's UI thread.
 */
package com.livestream;

import android.app.Activity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;

import java.io.IOException;
import java.util.HashMap;

public class ChannelLauncher {

	private final Activity activity;
	private ChannelLauncherDelegate delegate;

	public ChannelLauncher(Activity activity) {
		this.activity = activity;
	}

	public void setDelegate(ChannelLauncherDelegate delegate) {
		this.delegate = delegate;
	}

	/** Looks the channel up and tells the delegate what was found. */
	public void channelInfoRequest(final String channel) {
		final String url = ConfigurationManager.getConfig(activity.getApplicationContext()).getLivestreamChannelUrl();
		new Thread(new Runnable() {
			public void run() {
				Exception error = null;
				HashMap<String, String> info = null;
				try {
					byte[] body = HttpClient.getInstance(activity.getApplicationContext()).getBytes(url);
					if (body == null)
						throw new IOException("The content server did not answer");
					NSDictionary entry = find(PropertyListParser.parse(body), channel);
					if (entry == null)
						throw new IOException("No channel " + channel);
					info = new HashMap<String, String>();
					for (String key : entry.allKeys())
						info.put(key, entry.objectForKey(key).toString());
				} catch (Exception e) {
					error = e;
				}
				final Exception failure = error;
				final HashMap<String, String> channelInfo = info;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (delegate == null)
							return;
						if (failure != null)
							delegate.channelInformationOnError(failure);
						else
							delegate.channelInformationReceived(channelInfo);
					}
				});
			}
		}, "ChannelLauncher.channelInfoRequest " + channel).start();
	}

	/** The first dictionary under object whose "channel_id" is channel. */
	private static NSDictionary find(NSObject object, String channel) {
		if (object instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) object;
			NSObject id = dict.objectForKey("channel_id");
			if (id != null && id.toString().equals(channel))
				return dict;
			for (String key : dict.allKeys()) {
				NSDictionary found = find(dict.objectForKey(key), channel);
				if (found != null)
					return found;
			}
		} else if (object instanceof NSArray) {
			for (NSObject item : ((NSArray) object).getArray()) {
				NSDictionary found = find(item, channel);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
