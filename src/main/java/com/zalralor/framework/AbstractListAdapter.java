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
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for list adapters that extends default
 * Android BaseAdapter.
 */
public abstract class AbstractListAdapter extends BaseAdapter implements OnItemClickListener {

	protected ConfigurationManager confMan;
	protected boolean listHasBackground;
	protected Context context;
	/**
	 * Created on the thread that builds the adapter, so posted work runs on that thread's looper.
	 */
	protected Handler handler = new Handler();
	protected LayoutInflater mInflater;
	/**
	 * Always non-null; setItems copies into this list rather than replacing it, so outside changes
	 * to the passed list never reach the adapter.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected SparseArray<View> views = new SparseArray<View>();
	protected int viewCnt = 1;

	/**
	 * Constructor.
	 * @param context - (Context) The calling Context.
	 */
	public AbstractListAdapter(final Context context) {
		confMan	= ConfigurationManager.getConfig(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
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
		this.listHasBackground = listHasBackground;
	}

	/**
	 * Removes all items currently contained in the items list and then
	 * calls notifyDataSetChanged();.
	 */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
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

	/**
	 * Returns the count of list items.
	 * @return count (int) The count of list items.
	 */
	public int getCount() {
		// The null checks only matter if a subclass reassigns items, since it starts as an empty
		// list.
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns the List item at position.
	 * @param position (int) The position of the item to return. Should always 
	 * be a value from 0 to getCount() - 1.
	 * @return item (Object) The item at position.
	 */
	public Object getItem(final int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return items == null ? null : items.get(position);
	}

	/**
	 * Returns the id of the item at position, which is the position itself.
	 * @param position (int) The position of the item.
	 * @return idx (long) The value of position.
	 */
	public long getItemId(final int position) {
		// Ids are positions, so an item's id changes when items are inserted or removed before it.
		return position;
	}
}
