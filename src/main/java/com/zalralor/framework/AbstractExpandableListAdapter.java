package com.zalralor.framework;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base class for expandable list adapters: groups are titles, each with its list of DataRows.
 * Subclasses build only the child rows (getChildView).
 */
public abstract class AbstractExpandableListAdapter extends BaseExpandableListAdapter {

	protected ConfigurationManager confMan;
	protected boolean listHasBackground;
	protected Context context;
	protected Handler handler = new Handler();
	protected LayoutInflater mInflater;
	/**
	 * The group titles, in the order they are shown.
	 */
	protected List<String> groups = new ArrayList<String>();
	/**
	 * The rows of each group, by group title.
	 */
	protected Map<String, List<DataRow>> items = new Hashtable<String, List<DataRow>>();
	protected SparseArray<View> views = new SparseArray<View>();

	/**
	 * Constructor.
	 * @param context - (Context) The calling Context.
	 */
	public AbstractExpandableListAdapter(final Context context) {
		confMan	= ConfigurationManager.getConfig(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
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
	 * Sets the groups and their rows, then calls notifyDataSetChanged();.
	 * @param groups (List<String>) The group titles, in order.
	 * @param items (Map<String, List<DataRow>>) The rows of each group, by title.
	 */
	public void setItems(final List<String> groups, final Map<String, List<DataRow>> items) {
		// Both collections are kept as passed, not copied, so a later change to them shows once
		// notifyDataSetChanged runs again.
		this.groups = groups;
		this.items = items;
		notifyDataSetChanged();
	}

	public int getGroupCount() {
		// A null groups list counts as no groups. Every other method here expects groups to be
		// non-null.
		return groups == null ? 0 : groups.size();
	}

	public int getChildrenCount(final int groupPosition) {
		// A title with no entry in items counts as an empty group rather than failing.
		final List<DataRow> rows = items.get(groups.get(groupPosition));
		return rows == null ? 0 : rows.size();
	}

	public Object getGroup(final int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(final int groupPosition, final int childPosition) {
		// A title with no rows is not guarded here, so childPosition must be below
		// getChildrenCount(groupPosition).
		return items.get(groups.get(groupPosition)).get(childPosition);
	}

	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids start at 0 in every group, so ids repeat across groups, which hasStableIds()
	 * returning false allows.
	 */
	public long getChildId(final int groupPosition, final int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

	/**
	 * A group row is the group's title, in the theme's title text, on the platform's
	 * expandable list group row.
	 */
	public View getGroupView(final int groupPosition, final boolean isExpanded,
		final View convertView, final ViewGroup parent) {
		// Recycled rows are reused, so every row's text is set again below, never only on
		// inflation.
		final View rowView = convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		final TextView text = (TextView) rowView.findViewById(android.R.id.text1);
		// The text view is the platform layout's android.R.id.text1, styled by the theme on each
		// bind.
		ViewBuilder.titleText(text, groups.get(groupPosition));
		return rowView;
	}
}
