package com.zalralor.app_1601;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Group click listener that leaves the click unconsumed
 *
 */
public class OnDisabledExpandableGroupClickListener implements ExpandableListView.OnGroupClickListener {

	/**
	 * Returning false lets the list handle the group click in its default way.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}
	
}
