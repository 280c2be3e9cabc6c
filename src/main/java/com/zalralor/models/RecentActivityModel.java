package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the two groups of recent activity: the "official" activity of the band and that of its
 * "users". Each item is a map (summary, created, message, the icon's @2x, width and height,
 * comments_enabled, comments) holding a "creator" map and an "associatedContent" map.
 */
public class RecentActivityModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = RecentActivityModel.class.getName();

	public static final String OFFICIAL = "official";
	public static final String USERS = "users";

	private ArrayList<HashMap<String, Object>> official;
	private ArrayList<HashMap<String, Object>> users;

	public RecentActivityModel(String url, Context context) throws Exception {
		HashMap<String, Object> root = PlistMaps.read(url, context);
		official = PlistMaps.getMaps(root, OFFICIAL);
		users = PlistMaps.getMaps(root, USERS);
		// The load fails only when both groups are empty; one empty group is allowed.
		if (official.isEmpty() && users.isEmpty()) {
			throw new EmptyPlistException();
		}
	}

	/** The items of the group, "official" or "users"; an empty list for any other group. */
	public ArrayList<HashMap<String, Object>> getRecentActivity(String group) {
		if (OFFICIAL.equals(group)) return official;
		if (USERS.equals(group)) return users;
		// A new list on each call, so changes to it never reach the model; the two named groups
		// are returned as held, so changes to those do.
		return new ArrayList<HashMap<String, Object>>();
	}
}
