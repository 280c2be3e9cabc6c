package com.zalralor.framework;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for list adapters whose rows are of type T: DataRows (AbstractListAdapter), plain
 * objects (AbstractListAdapterObjects) and HashMaps (AbstractListAdapterHashMap). Being a
 * BaseAdapter it also serves galleries and spinners.
 */
public abstract class AbstractItemsAdapter<T> extends BaseAdapter implements OnItemClickListener {

	protected ConfigurationManager confMan;
	protected boolean listHasBackground;
	protected Context context;
	/**
	 * Created on the thread that builds the adapter, so posted work runs on that thread's looper.
	 */
	protected Handler handler = new Handler();
	protected LayoutInflater mInflater;
	/**
	 * Always non-null; subclasses fill it in their setItems (AbstractListAdapter's copies into this
	 * list rather than replacing it, so outside changes to the passed list never reach the adapter).
	 */
	protected List<T> items = new ArrayList<T>();
	protected SparseArray<View> views = new SparseArray<View>();

	/**
	 * Constructor.
	 * @param context - (Context) The calling Context.
	 */
	public AbstractItemsAdapter(final Context context) {
		// confMan is null when the configuration could not be read, because getConfig then returns
		// null.
		confMan	= ConfigurationManager.getConfig(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Takes effect only where this adapter is also set as the list's OnItemClickListener.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
		final int position, final long id) {
		//EMPTY. OVERWRITE IN CONCRETE CLASS LOGIC TO GET ITEMS CLICKABLE
	}

	/**
	 * Sets if the list will (or will not) have a background image non-default
	 * theme background.
	 * @param listHasBackground (boolean) true the list will have a background.
	 */
	public void setListHasBackground(final boolean listHasBackground) {
		// No notifyDataSetChanged here, so rows already built keep their look until rebuilt.
		this.listHasBackground = listHasBackground;
	}

	/**
	 * Removes all items and then calls notifyDataSetChanged();.
	 */
	public void clearItems() {
		// The list is cleared in place, so items stays the same non-null object.
		items.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		// The null checks only matter if a subclass reassigns items, since it starts as an empty
		// list.
		return items == null ? 0 : items.size();
	}

	public Object getItem(final int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return items == null ? null : items.get(position);
	}

	public long getItemId(final int position) {
		// Ids are positions, so an item's id changes when items are inserted or removed before it.
		return position;
	}
}
