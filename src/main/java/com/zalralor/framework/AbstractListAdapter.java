package com.zalralor.framework;

import android.content.Context;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Base class for list adapters that extends default
 * Android BaseAdapter.
 */
public abstract class AbstractListAdapter extends AbstractItemsAdapter<DataRow> {

	protected int viewCnt = 1;

	/**
	 * Constructor.
	 * @param context - (Context) The calling Context.
	 */
	public AbstractListAdapter(final Context context) {
		super(context);
	}

	/**
	 * Sets the List of items backing this list adapter.
	 * @param items (List<DataRow>) The list of items.
	 */
	public void setItems(final List<DataRow> items) {
		// Clearing before addAll keeps the adapter from holding old and new rows together; passing
		// this adapter's own items list would empty it first.
		this.items.clear();
		// A null argument throws here, after the old rows are already cleared.
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
