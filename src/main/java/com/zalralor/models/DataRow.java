package com.zalralor.models;

import com.zalralor.helpers.Keys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row of a feed: parallel arrays of keys and values. Rows are sent as intent extras and written to disk
 * with their models, so they are Serializable. Rows sort by the value under their compare key.
 */
public class DataRow implements Serializable, Comparable<DataRow> {

	private static final long serialVersionUID = 1L;

	public String[] keys;
	public String[] values;

	private String compareKey;

	/**
	 * Both arrays stay null; getIndex then finds no key and getValue returns "".
	 */
	public DataRow() {
	}

	public DataRow(int size) {
		keys = new String[size];
		values = new String[size];
	}

	public DataRow(ArrayList<String> keys, ArrayList<String> values) {
		// values is looked up by the index of its key, so both lists must have the same length and
		// order.
		this.keys = keys.toArray(new String[keys.size()]);
		this.values = values.toArray(new String[values.size()]);
	}

	/** The index of key, or -1 when the row does not hold it. */
	public int getIndex(String key) {
		if (keys == null) return -1;
		for (int i = 0; i < keys.length; i++) {
			// With duplicate keys, the first one wins.
			if (key.equals(keys[i])) return i;
		}
		return -1;
	}

	/** The value under key, or "" when the row does not hold it. */
	public String getValue(String key) {
		int index = getIndex(key);
		// This can still be null when the row holds the key with a null value.
		return index < 0 ? "" : values[index];
	}

	/** The value under the key that the string resource resId names. */
	public String getValue(int resId) {
		return getValue(Keys.get(resId));
	}

	/** The value under key as a number, 0 when it is absent or not a number. */
	public int getInt(String key) {
		try {
			// Surrounding spaces are ignored, so " 3 " gives 3. "3.5" and values beyond the int
			// range give 0.
			return Integer.parseInt(getValue(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void setCompareKey(String compareKey) {
		this.compareKey = compareKey;
	}

	@Override
	public int compareTo(DataRow another) {
		String mine = getValue(compareKey), theirs = another.getValue(compareKey);
		// A row without the compare key sorts as "", so it comes first. A null value compares as
		// the text "null". Case is ignored.
		return String.valueOf(mine).compareToIgnoreCase(String.valueOf(theirs));
	}

	public ArrayList<String> getArrayListKeys() {
		// These are new lists, so changing them leaves the row's arrays as they are.
		return new ArrayList<String>(Arrays.asList(keys));
	}

	public ArrayList<String> getArrayListValues() {
		return new ArrayList<String>(Arrays.asList(values));
	}
}
