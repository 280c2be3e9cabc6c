/*
 * Builds one row per configured share service. Each row pairs the service name with the icon
 * resource id for its lower-cased name, and the id is stored as text in a DataRow. getView shows
 * the name and parses the id back into an int. A tap opens FriendsInvite with that service name as
 * the account type.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FriendsAccountTypesListAdapter extends AbstractListAdapter {
	public final static String TAG = FriendsAccountTypesListAdapter.class.getName();
	
	private Intent listIntent;
	
	
	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
	

	public FriendsAccountTypesListAdapter(Context context, Intent intent) {
		super(context);		
		this.listIntent = intent;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		ViewHolder holder;
		
		// New rows are inflated and tagged with a holder. Recycled rows get their holder back from
		// the tag, and both are then refilled below.
		if(rowView == null) {
			rowView = mInflater.inflate(R.layout.friends_account_type_row, parent, false);
	
			holder = new ViewHolder();
			
			holder.icon = (ImageView) rowView.findViewById(R.id.account_type_icon);
			holder.name = (TextView) rowView.findViewById(R.id.account_type_name);
			
			rowView.setTag(holder);
		
			
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		DataRow row = items.get(position);
		
		// "account_name" holds the service's name as the configuration gives it.
		final String val = row.getValue("account_name");
		ViewBuilder.titleText(holder.name, val);
		
		// setItems stored the id as a string, so it is parsed back here. A value that is not
		// numeric would throw NumberFormatException.
		holder.icon.setImageResource(Integer.valueOf(row.getValue("account_icon")));
		ViewBuilder.listViewRow(rowView, position, false, null);
		
		return rowView;
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long aId) {
		showAccountDetail(position);
	}
	
	
	public void setItems() {
		// Each call builds a fresh list, so calling it again replaces the rows instead of adding
		// duplicates.
		items = new ArrayList<DataRow>();

		for(String service : confMan.getShareServices()) {
			DataRow row = new DataRow();
			row.keys = new String[] {"account_name", "account_icon"};
			row.values = new String[]{service, String.valueOf(confMan.getSocialIconResId(service.toLowerCase()))};
			items.add(row);
		}
		
		notifyDataSetChanged();
	}
	
	
	
	public void showAccountDetail(int position) {
		final Intent intent = new Intent(context, FriendsInvite.class);
		DataRow row = items.get(position);
		
		// Starting an activity from a context that is not an Activity requires this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("accountType"), row.getValue("account_name"));

		context.startActivity(intent);
    }


}
