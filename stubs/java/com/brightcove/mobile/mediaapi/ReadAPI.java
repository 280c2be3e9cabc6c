/*
 * Stand-in for the Brightcove Media API read client (com.brightcove.mobile.mediaapi.ReadAPI), which is not served and
 * whose service cannot be reached here. It looks the video up on the app's content server (its stand-in), which
 * stands in for Brightcove's: the entry of the videos feed, or of the playlists feed, whose "bc_video_id" is the id
 * asked for. An entry with a "bc_token" answers only to that token. The entry's "title" and "url" make the Video.
 * The request runs on a thread of its own, which the caller waits for, so the lookup may be asked for on any thread.
 */
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ReadAPI {

	private final String token;
	private Logger logger = Logger.getLogger(ReadAPI.class.getName());
	private MediaDeliveryTypeEnum mediaDeliveryType = MediaDeliveryTypeEnum.HTTP;

	public ReadAPI(String token) {
		this.token = token;
	}

	public void setLogger(Logger logger) {
		if (logger != null)
			this.logger = logger;
	}

	public void setMediaDeliveryType(MediaDeliveryTypeEnum mediaDeliveryType) {
		this.mediaDeliveryType = mediaDeliveryType;
	}

	/**
	 * @param videoFields fields to fill; all known fields are filled whatever is asked
	 * @param customFields custom fields to fill; there are none
	 * @return the video, or null when no entry has this id
	 * @throws IOException when the content server cannot be read, or the token is not the video's
	 */
	public Video findVideoById(final long videoId, Set<String> videoFields, Set<String> customFields)
			throws IOException {
		ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
		final String[] feeds = { confMan.getVideosUrl("0"), confMan.getPlaylistUrl() };
		final List<NSObject> roots = new ArrayList<NSObject>();
		final IOException[] failure = new IOException[1];

		Thread request = new Thread(new Runnable() {
			public void run() {
				HttpClient http = HttpClient.getInstance(AppContext.get());
				for (String feed : feeds) {
					byte[] body = http.getBytes(feed);
					if (body == null)
						continue;
					try {
						roots.add(PropertyListParser.parse(body));
					} catch (Exception e) {
						failure[0] = new IOException("Cannot read " + feed + ": " + e.getMessage());
					}
				}
			}
		}, "ReadAPI.findVideoById " + videoId);
		request.start();
		try {
			request.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while looking up video " + videoId);
		}

		if (roots.isEmpty())
			throw failure[0] != null ? failure[0] : new IOException("The content server did not answer");

		String id = String.valueOf(videoId);
		for (NSObject root : roots) {
			NSDictionary entry = find(root, id);
			if (entry == null)
				continue;
			String entryToken = text(entry, "bc_token");
			if (entryToken.length() > 0 && !entryToken.equals(token))
				throw new IOException("Token not accepted for video " + id);
			logger.info("Video " + id + " found, delivery " + mediaDeliveryType);
			return new Video(videoId, text(entry, "title"), text(entry, "url"));
		}
		logger.info("Video " + id + " not found");
		return null;
	}

	/** The first dictionary under object whose "bc_video_id" is id. */
	private static NSDictionary find(NSObject object, String id) {
		if (object instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) object;
			if (id.equals(text(dict, "bc_video_id")))
				return dict;
			for (String key : dict.allKeys()) {
				NSDictionary found = find(dict.objectForKey(key), id);
				if (found != null)
					return found;
			}
		} else if (object instanceof NSArray) {
			for (NSObject item : ((NSArray) object).getArray()) {
				NSDictionary found = find(item, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String text(NSDictionary dict, String key) {
		NSObject value = dict.objectForKey(key);
		return value == null ? "" : value.toString();
	}
}
