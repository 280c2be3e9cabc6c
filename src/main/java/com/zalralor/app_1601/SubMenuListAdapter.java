package com.zalralor.app_1601;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for submenu rows, each showing the caption and icon of a SubMenuItem. getView
 * inflates a row only when the list offers no recycled view, stores a view holder in its tag, and
 * then lets ViewBuilder.subMenuRow fill the row for its position. setItems and clearItems replace
 * or empty the adapter's own list and notify the list so it redraws.
 */
public class SubMenuListAdapter extends BaseAdapter {
	public static final String TAG = SubMenuListAdapter.class.getName();

	/**
	 * setItems copies the references into this list instead of keeping the caller's list, so later
	 * changes to the caller's list do not show until setItems is called again.
	 */
	protected List<SubMenuItem> items = new ArrayList<SubMenuItem>();
	protected Context context;
	protected LayoutInflater mInflater;
	protected ConfigurationManager confMan;
	protected boolean listHasBackground = true;
	protected Handler handler;

	protected SparseArray<View> views;

	public SubMenuListAdapter(Context context) {
		confMan = ConfigurationManager.getConfig(context);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new Handler();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ActionRowViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse. Reused rows already carry
		// their holder in the tag.
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.submenu_row, parent, false);
			viewHolder = new ActionRowViewHolder();
			viewHolder.actionText = (TextView) rowView
					.findViewById(R.id.action_text);
			viewHolder.actionText.setPadding(0, 0, 20, 0);
			viewHolder.actionIcon = (ImageView) rowView
					.findViewById(R.id.action_icon);
			// The flag is copied at inflate time, so setListHasBackground affects only rows
			// inflated after it is called.
			viewHolder.parentHasBackground = listHasBackground;
			rowView.setTag(viewHolder);

		} else {
			rowView = convertView;
			viewHolder = (ActionRowViewHolder) rowView.getTag();
		}

		SubMenuItem item = items.get(position);
		// The position is passed on along with the caption and icon, so the same row view is
		// re-filled for each position it is reused for.
		ViewBuilder.subMenuRow(rowView, item.caption, item.icon, position);
		return rowView;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setItems(List<SubMenuItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id means something only for the current contents of the list.
		return position;
	}

	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	/**
	 * An inner (non-static) class, so each instance needs an enclosing adapter and is created as
	 * adapter.new SubMenuItem(caption, icon).
	 */
	public class SubMenuItem {
		public String caption;
		public int icon;

		public SubMenuItem(String caption, int icon) {
			this.caption = caption;
			this.icon = icon;
		}
	}
}
