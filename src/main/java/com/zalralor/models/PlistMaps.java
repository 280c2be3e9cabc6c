package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.HttpClient;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a property list into plain Java collections for the models whose screens read maps: a
 * dictionary becomes a HashMap, an array an ArrayList, and any other value its text. These are
 * Serializable, as models are written to disk.
 */
final class PlistMaps {

	private PlistMaps() {
	}

	/** The root dictionary of the property list at url. */
	static HashMap<String, Object> read(String url, Context context) throws Exception {
		byte[] binaryData = HttpClient.getInstance(context).getBinaryBytes(url);
		// A null read is turned into an IOException so callers see it as a failed load.
		if (binaryData == null) {
			throw new IOException("Nothing read from " + url);
		}
		NSObject root = PropertyListParser.parse(binaryData);
		// Callers look values up by key, so the root must be a dictionary.
		if (!(root instanceof NSDictionary)) {
			throw new IOException("The property list of " + url + " is not a dictionary");
		}
		return toMap((NSDictionary) root);
	}

	static HashMap<String, Object> toMap(NSDictionary dict) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// HashMap does not keep the order of the keys in the dictionary.
		for (String key : dict.allKeys()) {
			map.put(key, convert(dict.objectForKey(key)));
		}
		return map;
	}

	static Object convert(NSObject object) {
		if (object instanceof NSDictionary) return toMap((NSDictionary) object);
		if (object instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject child : ((NSArray) object).getArray()) list.add(convert(child));
			return list;
		}
		return object == null ? null : object.toString();
	}

	/** The dictionaries of the array under key; an empty list when there is none. */
	@SuppressWarnings("unchecked")
	static ArrayList<HashMap<String, Object>> getMaps(HashMap<String, Object> map, String key) {
		ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
		// A null map is allowed, so getMaps can be given a value that might be null and still
		// return an empty list.
		Object value = map == null ? null : map.get(key);
		if (value instanceof ArrayList) {
			for (Object child : (ArrayList<Object>) value) {
				// Children that are not dictionaries are dropped, not converted.
				if (child instanceof HashMap) maps.add((HashMap<String, Object>) child);
			}
		}
		return maps;
	}
}
