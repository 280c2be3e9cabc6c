package com.zalralor.framework;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base for expandable list screens on the support FragmentActivity. As with an
 * ExpandableListActivity, the content view must hold an ExpandableListView with the id
 * android.R.id.list.
 */
public abstract class AbstractFragmentExpandableListActivity extends AbstractFragmentActivity
	implements OnChildClickListener {

	/**
	 * The group titles, in the order they are shown.
	 */
	protected List<String> groups = new ArrayList<String>();
	/**
	 * The rows of each group, by group title.
	 */
	protected Hashtable<String, List<DataRow>> items = new Hashtable<String, List<DataRow>>();

	private ExpandableListView mList;

	/**
	 * Looks up the list again each time the content view is set.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs on every setContentView, so mList always follows the current
		// layout. It is null when that layout has no list.
		mList = (ExpandableListView)findViewById(android.R.id.list);
		final View emptyView = findViewById(android.R.id.empty);
		// The empty view is bound only when the layout has both the list and android.R.id.empty.
		if (mList != null && emptyView != null)
			mList.setEmptyView(emptyView);
	}

	/**
	 * @return (ExpandableListView) The list of the content view (id android.R.id.list), or null
	 * before setContentView or when the layout has none.
	 */
	public ExpandableListView getExpandableListView() {
		return mList;
	}

	/**
	 * Empty. Returns false, so a child click is not consumed; override to handle it.
	 */
	public boolean onChildClick(final ExpandableListView parent, final View v,
		final int groupPosition, final int childPosition, final long id) {
		// Returning false leaves the click to the list's default handling.
		return false;
	}
}
