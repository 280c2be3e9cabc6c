package com.zalralor.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Base class for list adapters whose rows are HashMaps, as AbstractListAdapter is for DataRows.
 */
public abstract class AbstractListAdapterHashMap extends AbstractItemsAdapter<HashMap<String, Object>> {

	public AbstractListAdapterHashMap(final Context context) {
		// Rows are HashMaps of String keys to Object values.
		super(context);
	}
}
