package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Loads the "features" array. The list of features has one map per feature (title, imgurl,
 * img_height, url, guid); the detail of a feature has that feature alone, with its "categories"
 * (name, imgurl, url, title).
 */
public class FeaturesModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = FeaturesModel.class.getName();

	public static final String FEATURES = "features";
	public static final String CATEGORIES = "categories";

	private ArrayList<HashMap<String, Object>> items;

	public FeaturesModel(String url, Context context) throws Exception {
		// getMaps drops entries that are not dictionaries, so an array holding none counts as
		// empty too.
		items = PlistMaps.getMaps(PlistMaps.read(url, context), FEATURES);
		if (items.isEmpty()) {
			throw new EmptyPlistException();
		}
	}

	public Collection<HashMap<String, Object>> getItems() {
		return items;
	}

	/** The feature of a detail feed: the first one. */
	public HashMap<String, Object> getItem() {
		// The constructor throws on an empty list, so there is always a first item.
		return items.get(0);
	}

	/** The categories of the feature of a detail feed; an empty list when it has none. */
	public Collection<HashMap<String, Object>> getCategories() {
		// getMaps gives an empty list when "categories" is missing or is not an array.
		return PlistMaps.getMaps(getItem(), CATEGORIES);
	}
}
