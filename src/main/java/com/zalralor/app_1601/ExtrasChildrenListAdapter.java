/*
 * Shows each extras child row by its title and handles row taps. Rows with a url hand it to
 * LaunchActionHelper; rows without one open ExtrasProxy for that row's id, which leads to another
 * list of children. Rows come from setItems, which replaces the whole list.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapterHashtable;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtrasChildrenListAdapter extends AbstractListAdapterHashtable {
	public static final String TAG = ExtrasChildrenListAdapter.class.getName();

	
	public ExtrasChildrenListAdapter(Context c) {
		super(c);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View rowView;

		// A newly inflated row gets its holder attached as a tag; recycled rows keep theirs, so
		// the padding and background flag are set once per inflated view.
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.action_row, parent, false);
			
			ActionRowViewHolder viewHolder = new ActionRowViewHolder();
			viewHolder.actionText = (TextView) rowView.findViewById(R.id.action_text);
			viewHolder.actionText.setPadding(0, 0, 20, 0);
			viewHolder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);	
			viewHolder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
			viewHolder.parentHasBackground = listHasBackground;
			rowView.setTag(viewHolder);
			
		} else {
			rowView = convertView;
		}

		// Only the title field is displayed; -1 and the position are passed through to
		// ViewBuilder.
		ViewBuilder.actionRow(rowView, items.get(position).get("title"), -1, position);
		
		return rowView;
	}
		
	
	/**
	 * The rows are copied into the adapter's own list, so later changes to the passed list do not
	 * show until setItems is called again.
	 */
	public void setItems(ArrayList<Hashtable<String, String>> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Hashtable<String, String> row = items.get(position);
		String extraId = row.get("id");
		String url = row.get("url");
		String title = row.get("title");
		
		// rows without a url open their own children list
		if (Utils.isEmpty(url)) {
			Intent intent = new Intent(context, ExtrasProxy.class);
			// context is a plain Context that may not be an Activity, and this flag lets
			// startActivity work from it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IntentExtras.get("extraId"), extraId);
			context.startActivity(intent);
		} else {
			// The helper is given the url, section and title, and the instance is not kept.
			new LaunchActionHelper(context, url, AppSections.EXTRAS_CHILDREN_LIST, title);
		}
	}	
}
