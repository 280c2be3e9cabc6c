package com.zalralor.plist;

import java.util.LinkedHashMap;

public class NSDictionary extends NSObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is kept, so allKeys lists keys as they were put; a repeated key replaces the
	 * value in place.
	 */
	private final LinkedHashMap<String, NSObject> dict = new LinkedHashMap<String, NSObject>();

	public void put(String key, NSObject value) {
		dict.put(key, value);
	}

	public NSObject objectForKey(String key) {
		return dict.get(key);
	}

	public String[] allKeys() {
		return dict.keySet().toArray(new String[dict.size()]);
	}

	/** Drops the entries, so a large tree can be collected once it has been read. */
	public void recycle() {
		dict.clear();
	}
}
