package com.zalralor.framework;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

/**
 * Base for list screens on the support FragmentActivity. As with a ListActivity, the content
 * view must hold a ListView with the id android.R.id.list.
 */
public abstract class AbstractFragmentListActivity extends AbstractFragmentActivity
	implements OnItemClickListener {

	private ListView mList;

	/**
	 * Looks up the list again each time the content view is set.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs on every setContentView, so mList always follows the current
		// layout. It is null when that layout has no list.
		mList = (ListView)findViewById(android.R.id.list);
		final View emptyView = findViewById(android.R.id.empty);
		// The empty view is bound only when the layout has both the list and android.R.id.empty.
		if (mList != null && emptyView != null)
			mList.setEmptyView(emptyView);
	}

	/**
	 * @return (ListView) The list of the content view (id android.R.id.list), or null before
	 * setContentView or when the layout has none.
	 */
	public ListView getListView() {
		return mList;
	}

	/**
	 * Implicit hook method to do something to the item at position of
	 * listView when the item at that position is clicked.
	 * @param listView (AdapterView [listView]) The listView that was clicked.
	 * @param view (View) The selected view within listView.
	 * @param position (int) The position of View within listView.
	 * @param id (long) The id of the item.
	 */
	public void onItemClick(final AdapterView<?> listView,
		final View view, final int position, final long id) {
		// EMPTY. OVERWRITE IN CONCRETE CLASS LOGIC TO GET ITEMS CLICKABLE
	}
}
