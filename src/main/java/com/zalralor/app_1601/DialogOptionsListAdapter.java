package com.zalralor.app_1601;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for dialog option rows built from android.R.layout.select_dialog_item, each showing a
 * caption with an optional left icon.
 */
public class DialogOptionsListAdapter extends BaseAdapter {
	
	public static final String TAG = DialogOptionsListAdapter.class.getName();
	private Context context;

	private List<OptionItem> items = new ArrayList<OptionItem>();
 
	private LayoutInflater mInflater;

	public DialogOptionsListAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Make a view to hold each row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		View rowView = convertView;
		ActionRowViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (rowView == null) {
			rowView = mInflater.inflate(android.R.layout.select_dialog_item, parent, false);

			// Creates a ViewHolder and store a reference to the child view
			// we want to bind data to.
			holder = new ActionRowViewHolder();
			holder.actionText = (TextView) rowView.findViewById(android.R.id.text1);
			rowView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView.
			holder = (ActionRowViewHolder) rowView.getTag();
		}

		// Bind the data efficiently with the holder.
		OptionItem subMenuItem = items.get(position);
		holder.actionText.setText(subMenuItem.caption);
		
		// Recycled rows keep their old drawable when the new item has no icon, because it is only
		// set when non-null.
		if (subMenuItem.icon != null) {
		    holder.actionText.setCompoundDrawablesWithIntrinsicBounds(subMenuItem.icon, 0, 0, 0);
		}
		// Converts 5dp to pixels, rounded to the nearest pixel; at density 2.0 this gives 10
		// pixels.
		int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
		holder.actionText.setCompoundDrawablePadding(dp5);
		return rowView;
	}
	
	public void clearItems() {
		items.clear();
		this.notifyDataSetChanged();
	}

	public void setItems(List<OptionItem> items) {
		this.items.clear();
		// Copies the given list, so later changes to the caller's list don't reach the adapter. A
		// null argument throws.
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public long getItemId(int position) {
		// Row position doubles as the id, so ids are not stable across setItems.
		return position;
	} 
	
	/**
     * OptionItem
     * This is a container class to attach an caption to an icon.
     *
     */
    public class OptionItem {
        public String caption;
        public Integer icon;
        
        public OptionItem(String caption, Integer icon) {
            this.caption = caption;
            this.icon = icon;
        }
    }
}
