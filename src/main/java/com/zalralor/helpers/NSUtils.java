package com.zalralor.helpers;

import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns property list dictionaries into rows.
 */
public class NSUtils {

	/** The next free position in the row that parseDictRecursive fills; resetIndex restarts it. */
	private static int index = 0;

	/** One row holding each key of dict with its value as text, in the dictionary's order. */
	public static DataRow parseDict(NSDictionary dict) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		for (String key : dict.allKeys()) {
			NSObject value = dict.objectForKey(key);
			keys.add(key);
			// A null value is stored as an empty string.
			values.add(value == null ? "" : value.toString());
		}
		return new DataRow(keys, values);
	}

	/**
	 * Writes the keys of dict into row from the current index on, descending into nested
	 * dictionaries so their keys join the same flat row. The row grows when it is too small.
	 */
	public static void parseDictRecursive(NSDictionary dict, DataRow row) {
		// index is one static counter shared by all callers. Call resetIndex before each row, and
		// fill only one row at a time.
		for (String key : dict.allKeys()) {
			NSObject value = dict.objectForKey(key);
			if (value instanceof NSDictionary) {
				parseDictRecursive((NSDictionary) value, row);
			} else {
				if (row.keys == null || index >= row.keys.length) {
					// Grows to double the length, and to at least index + 1: a full array of 4 at
					// index 4 becomes 8, and a null array starts at 1.
					int size = Math.max(index + 1, row.keys == null ? 1 : row.keys.length * 2);
					// keys and values grow together so that their positions stay matched.
					row.keys = row.keys == null ? new String[size] : Arrays.copyOf(row.keys, size);
					row.values = row.values == null ? new String[size] : Arrays.copyOf(row.values, size);
				}
				row.keys[index] = key;
				row.values[index] = value == null ? "" : value.toString();
				index++;
			}
		}
	}

	/** Restarts parseDictRecursive at the first position of a row. */
	public static void resetIndex() {
		index = 0;
	}

	/** Drops every element, so the objects can be collected while the array is still held. */
	public static void nullArray(NSObject[] array) {
		if (array == null) return;
		Arrays.fill(array, null);
	}
}
