package com.zalralor.framework;

import android.content.Context;

/**
 * Base class for list adapters whose rows are plain objects, as AbstractListAdapter is for
 * DataRows. Being a BaseAdapter it also serves galleries and spinners.
 */
public abstract class AbstractListAdapterObjects extends AbstractItemsAdapter<Object> {

	public AbstractListAdapterObjects(final Context context) {
		// Rows are plain Objects, so subclasses cast them in their own views.
		super(context);
	}
}
