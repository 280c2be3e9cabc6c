package com.zalralor.models;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the "venues" array of a check-in service's reply (id, name, address, city, state, lat,
 * lon, distance ...) from a stream. Every text or number of a venue is kept under its own key, as
 * the detail screen shows what the service gave.
 */
public class VenuesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = VenuesModel.class.getName();

	public static final String VENUES = "venues";

	public VenuesModel(InputStream is) throws Exception {
		// A null stream is reported as an IOException, not as an empty list.
		if (is == null) {
			throw new IOException("No venues read");
		}
		NSObject root;
		try {
			root = PropertyListParser.parse(is);
		} finally {
			is.close();
		}
		// Exact class tests match the classes PropertyListParser builds for a dictionary or an
		// array.
		if (root == null || !root.getClass().equals(NSDictionary.class)) {
			throw new IOException("The venues are not a dictionary");
		}
		NSObject venues = ((NSDictionary) root).objectForKey(VENUES);
		// A missing or non-array "venues" counts as empty, as does a list with no dictionary
		// entries.
		if (venues == null || !venues.getClass().equals(NSArray.class)) {
			throw new EmptyPlistException();
		}

		for (NSObject venue : ((NSArray) venues).getArray()) {
			// Entries that are not dictionaries are skipped and add no row.
			if (venue == null || !venue.getClass().equals(NSDictionary.class)) continue;
			NSDictionary dict = (NSDictionary) venue;
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			for (String key : dict.allKeys()) {
				NSObject value = dict.objectForKey(key);
				// Nested values (a category, a photo list) have no single text and are left out.
				if (value == null || value instanceof NSDictionary || value instanceof NSArray) continue;
				keys.add(key);
				// Numbers are stored through NSNumber.toString, so 3.0 becomes "3".
				values.add(value.toString());
			}
			dataRows.add(new DataRow(keys, values));
		}
		if (dataRows.isEmpty()) {
			throw new EmptyPlistException();
		}
	}
}
