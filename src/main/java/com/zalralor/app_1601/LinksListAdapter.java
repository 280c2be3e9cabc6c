/*
 * Binds link rows for the Links list. Each row shows its "title" value; a click passes the row's
 * "link" and "title" to LaunchActionHelper under the LINKS section.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;

import java.util.List;

public class LinksListAdapter extends AbstractListAdapter {
	
	public static final String TAG = LinksListAdapter.class.getName();
	
	public LinksListAdapter(Context context) {
		 super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ActionRowViewHolder holder;
		
		// The holder is built only when a row is inflated. Recycled rows keep the
		// parentHasBackground value captured then, even if listHasBackground changes later.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.action_row, parent, false);
			holder = new ActionRowViewHolder();
			holder.actionText = (TextView)rowView.findViewById(R.id.action_text);
			holder.actionText.setPadding(0, 3, 20, 3);
			holder.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
			holder.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);
			holder.parentHasBackground=listHasBackground;
			rowView.setTag(holder);
		}else{
			holder = (ActionRowViewHolder)rowView.getTag();
		}
		
		// The row's text and state are drawn by ViewBuilder.actionRow from the recycled or new
		// view, not through the holder fields.
		ViewBuilder.actionRow(rowView, items.get(position).getValue("title"), -1, position);
		
		return rowView;
	}
	
	@Override
	public void setItems(List<DataRow> items) {
		// The contents are copied into the adapter's own list, so later changes to the caller's
		// list do not affect it.
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);
		String url = row.getValue("link");
		String title = row.getValue("title");
		// Constructed only for its effect; the helper instance is not kept.
		new LaunchActionHelper(context, url, AppSections.LINKS, title);
	}
}
