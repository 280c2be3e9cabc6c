/*
 * Reads the property list at a url into plain maps through PlistMaps and keeps the dictionaries of
 * its channels array, refusing a feed that yields none.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Loads the "channels" array of the Livestream section; each channel is a map holding its
 * "channel_id".
 */
public class LivestreamModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LivestreamModel.class.getName();

	public static final String CHANNELS = "channels";
	public static final String CHANNEL_ID = "channel_id";

	private ArrayList<HashMap<String, Object>> items;

	public LivestreamModel(String url, Context context) throws Exception {
		// getMaps skips any array entry that is not a dictionary, so a channels array holding only
		// other values also ends empty and throws.
		items = PlistMaps.getMaps(PlistMaps.read(url, context), CHANNELS);
		if (items.isEmpty()) {
			throw new EmptyPlistException();
		}
	}

	public Collection<HashMap<String, Object>> getItems() {
		return items;
	}
}
