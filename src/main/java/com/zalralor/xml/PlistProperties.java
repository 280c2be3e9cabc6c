package com.zalralor.xml;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One dictionary of an XML property list. A value is a String (for strings, numbers, dates and booleans),
 * a nested PlistProperties, or a Vector of values.
 */
public class PlistProperties {

	private final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	void put(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * A key held with a null value returns null rather than throwing.
	 */
	public Object getProperty(String key) throws PlistReaderException {
		if (!properties.containsKey(key)) {
			throw new PlistReaderException("No property " + key);
		}
		return properties.get(key);
	}

	/**
	 * The default is used only when the key is absent, not when its value is null.
	 */
	public Object getProperty(String key, Object defaultValue) {
		return properties.containsKey(key) ? properties.get(key) : defaultValue;
	}

	/**
	 * The value under key in this dictionary or, failing that, in the first nested dictionary that holds it,
	 * searched depth first; an empty Vector when no dictionary holds it.
	 */
	public Object getPropertyRecursive(String key) {
		Object found = find(this, key);
		// Never null. A key held with a null value counts as not found, and the search goes on.
		return found == null ? new Vector<Object>() : found;
	}

	private static Object find(Object value, String key) {
		if (value instanceof PlistProperties) {
			PlistProperties dict = (PlistProperties) value;
			// A key in this dictionary wins over the same key deeper down.
			if (dict.properties.containsKey(key)) return dict.properties.get(key);
			for (Object child : dict.properties.values()) {
				Object found = find(child, key);
				if (found != null) return found;
			}
		} else if (value instanceof Vector) {
			for (Object child : (Vector<?>) value) {
				Object found = find(child, key);
				if (found != null) return found;
			}
		}
		return null;
	}
}
