package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the detail of one badge, the entry of the "badges" array that the feed answers for the badge
 * asked for: its "description" (title, earned, description, large_img with its urls) and the
 * "friends" who earned it (profile_image, nickname, device_id).
 */
public class BadgesPreviewModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = BadgesPreviewModel.class.getName();

	public static final String BADGES = "badges";
	public static final String DESCRIPTION = "description";
	public static final String FRIENDS = "friends";

	private HashMap<String, Object> badgeDetail;

	public BadgesPreviewModel(String url, Context context) throws Exception {
		ArrayList<HashMap<String, Object>> badges = PlistMaps.getMaps(PlistMaps.read(url, context), BADGES);
		// Only the first entry is used. An empty array, or a description that is not a dictionary,
		// is treated as an empty feed.
		if (badges.isEmpty() || !(badges.get(0).get(DESCRIPTION) instanceof HashMap)) {
			throw new EmptyPlistException();
		}
		// The map is kept as it was read and is changed in place below.
		badgeDetail = badges.get(0);
		// The screen lists the friends, so a badge nobody else earned has an empty list.
		if (badgeDetail.get(FRIENDS) == null) {
			badgeDetail.put(FRIENDS, PlistMaps.getMaps(badgeDetail, FRIENDS));
		}
	}

	/**
	 * This returns the model's own map, so changes to it show in the model.
	 */
	public HashMap<String, Object> getBadgeDetail() {
		return badgeDetail;
	}
}
