package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Adapter handles the creation of the list views which show the information which explains how a 
 * QR code functions, and how to launch it using this app
 *
 */
public class QRHelpListAdapter extends AbstractListAdapter 
{ 
	public static final String TAG = QRHelpListAdapter.class.getName();
	
	public static final String KEY_HELP_TEXT = "key_help_text";

	
	public QRHelpListAdapter(Context context)
	{
		super(context);
	}
	

	/**
	 * Overriden
	 * @see com.zalralor.framework.AbstractListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		View rowView = convertView;

		// Rows are recycled: a new view is inflated only when none is passed in, and its
		// ViewHolder is stored as the tag for reuse.
		if (rowView == null) 
		{
			rowView = mInflater.inflate(R.layout.help_list_generic_row,	parent, false);
			holder = new ViewHolder();
			holder.lineNum = (TextView) rowView.findViewById(R.id.help_line_number);
			holder.helpText = (TextView) rowView.findViewById(R.id.help_line_text);
			rowView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) rowView.getTag();
		}

		// Line numbers come from position, not from the row data: position 0 shows "1".
		final DataRow row = items.get(position);
		
		ViewBuilder.rowNumberText(holder.lineNum, String.valueOf(position + 1));
		ViewBuilder.bodyTextLarge(holder.helpText, row.getValue(KEY_HELP_TEXT));
		ViewBuilder.listViewRow(rowView, position, listHasBackground, null, false);

		return rowView;
	}
	
	
	
	/**
	 * Setter method for the list items
	 */
	public void setItems(ArrayList<DataRow> items) 
	{
		// Copies into the adapter's own list instead of keeping the caller's, so later changes to
		// the passed list don't affect the adapter.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
	/***
	 * Static class used for holding views
	 */
	private static class ViewHolder 
	{
		TextView helpText;
		TextView lineNum;
	}

} // QRHelpListAdapter
