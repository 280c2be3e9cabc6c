package com.zalralor.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base class for list adapters whose rows are Hashtables. It is an AbstractListAdapter, so it
 * fits where one is typed (the list fragments' listAdapter); its rows are kept in its own items
 * list, which hides the DataRow list of AbstractListAdapter, and the row counting below reads
 * that list. Subclasses fill it in their setItems.
 */
public abstract class AbstractListAdapterHashtable extends AbstractListAdapter {

	/**
	 * Always non-null; subclasses fill it in their setItems.
	 */
	protected List<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();

	/**
	 * Constructor.
	 * @param context - (Context) The calling Context.
	 */
	public AbstractListAdapterHashtable(final Context context) {
		super(context);
	}

	/**
	 * Removes all rows and then calls notifyDataSetChanged();.
	 */
	@Override
	public void clearItems() {
		// Clears this class's Hashtable list, not the inherited DataRow list.
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count reads only this class's list, so the inherited DataRow list never affects it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(final int position) {
		// The returned item is a Hashtable row, not a DataRow. Out-of-range positions throw.
		return items == null ? null : items.get(position);
	}
}
