/*
 * Shows the details of one location received as a DataRow extra. Each non-empty field becomes a
 * row map with iconId, text, type and isLink keys. These maps are added in a fixed order: table
 * reservation, check-in and address, phone, hours, then website. A header with an optional
 * description and an information label sits above the rows, and LocationsInfoListAdapter draws
 * them and handles their taps. Check-in results come back through onActivityResult and are passed
 * to the adapter, while the background choice comes from the LocationsPreview parent.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsInfo extends AbstractListActivity {

	public static final String TAG = LocationsInfo.class.getName();
	
	private LocationsInfoListAdapter listAdapter;
	/**
	 * Row maps in display order; setItems copies them into the adapter.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	
	private StringBuffer locationBody;
	private DataRow location;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_simple);
	    
		// The row extra must be present; any field read below may be empty, and each is tested
		// with Utils.isEmpty before use.
		location = (DataRow)extras.getSerializable(IntentExtras.get("object"));
		String name = location.getValue("name");
		String address = location.getValue("address");
		String city = location.getValue("city");
		String state = location.getValue("state");
		String country = location.getValue("country");
		String postal_code = location.getValue("postal_code");
		String opentable = location.getValue("opentable");
		String website = location.getValue("url");
		String phone = location.getValue("phone");
		String hours = location.getValue("store_hours");
		String description = location.getValue("description");
		String lat = location.getValue("lat");
		String lon = location.getValue("lon");
		
		// Address text for the address row. For example, address 1 Main St, city Springfield,
		// state IL, postal code 62701 and country US give 1 Main St, a line break, then
		// Springfield, IL, 62701 followed by two spaces, another line break, and US.
		locationBody = new StringBuffer();
		if (!Utils.isEmpty(address)) locationBody.append(address).append("\n");
		if (!Utils.isEmpty(city)) locationBody.append(city);
		if (!Utils.isEmpty(state)) locationBody.append(", ").append(state);
		if (!Utils.isEmpty(postal_code)) locationBody.append(", ").append(postal_code).append("  ");
		if (!Utils.isEmpty(country)) locationBody.append("\n").append(country);
		
		
		HashMap<String,Object> hTable;
		
		// The reservation row keeps its link under otURL because text holds the caption; the
		// adapter opens otURL for the opentable type.
		if (!Utils.isEmpty(opentable)) {
			hTable = new HashMap<String,Object>();
			hTable.put("iconId", R.drawable.info_icon_small);
			hTable.put("text", getString(R.string.reserve_a_table));
			hTable.put("type", "opentable");
			hTable.put("otURL", opentable);
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		// Check-in and address rows appear together, and only when some address part exists; lat
		// and lon are stored as read, possibly empty, for the adapter's map link.
		if (!Utils.isEmpty(locationBody.toString())) {
			hTable = new HashMap<String,Object>();
			hTable.put("iconId", R.drawable.checkin_icon);
			hTable.put("text", getString(R.string.check_in));
			hTable.put("type", "locations");
			hTable.put("isLink", true);
			items.add(hTable);
			
			HashMap<String,Object> addressItem = new HashMap<String,Object>();
			addressItem.put("iconId", R.drawable.checkin_icon);
			addressItem.put("text", locationBody.toString());
			addressItem.put("type", "address");
			addressItem.put("lat", lat);
			addressItem.put("lon", lon);
			addressItem.put("name", name);
			addressItem.put("isLink", true);
			items.add(addressItem);
		}
		
		if (!Utils.isEmpty(phone)) {
			hTable = new HashMap<String,Object>();
			hTable.put("iconId", R.drawable.phone_icon);
			hTable.put("text", phone);
			hTable.put("type", "phone");
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		// Hours are plain text: iconId 0 and isLink false, so the adapter shows no arrow and
		// ignores taps on this row.
		if (!Utils.isEmpty(hours)) {
			hTable = new HashMap<String,Object>();
			hTable.put("iconId", 0);
			hTable.put("text", hours);
			hTable.put("type", "store_hours");
			hTable.put("isLink", false);
			items.add(hTable);
		}
		
		if (!Utils.isEmpty(website)) {
			hTable = new HashMap<String,Object>();
			hTable.put("iconId", R.drawable.url_icon);
			hTable.put("text", website);
			hTable.put("type", "url");
			hTable.put("isLink", true);
			items.add(hTable);
		}
		
		// This layout becomes the list header, which shifts every row's position by one; the
		// adapter subtracts one in onItemClick.
		LinearLayout descLayout = new LinearLayout(context);
		descLayout.setOrientation(LinearLayout.VERTICAL);
		HeaderTextView informationLabel = new HeaderTextView(context, getString(R.string.information));
		
		boolean hasDescription = !Utils.isEmpty(description);
		
		// The description section goes above the information label only when a description exists.
		if (hasDescription) {
			HeaderTextView descriptionLabel = new HeaderTextView(context, getString(R.string.description));
			TextView desc = new TextView(context);
			desc.setTextColor(ThemeManager.getListTextColorTitle());
			desc.setText(description);
			desc.setPadding(10, 10, 10, 10);
			desc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			ViewBuilder.rowColorNoHighlight(desc, 1, hasBackgroundImage());
			
			descLayout.addView(descriptionLabel);
			descLayout.addView(desc);
		}
		descLayout.addView(informationLabel);
		
		listAdapter = new LocationsInfoListAdapter(context, this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ListView lv = ViewBuilder.listViewWithHeader(super.getListView(), listAdapter, descLayout, false);
		lv.setDividerHeight(0);
		// Rows are handed over after the header and adapter are attached to the list view.
		listAdapter.setItems(items);
	}
	
	
	/**
	 * Assumes this activity is hosted by a LocationsPreview; with another parent the cast fails,
	 * and with no parent the call fails on null.
	 */
	@Override
	public boolean hasBackgroundImage() {
		LocationsPreview parent = ((LocationsPreview)getParent());
		return parent.hasBackgroundImage();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a CHECKIN result carrying an accountType extra reaches the adapter; other codes, a
		// null intent or a missing extra are ignored.
		switch (requestCode) {
		case RequestCodes.CHECKIN:
			if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
				String type = data.getStringExtra(IntentExtras.get("accountType"));
		    	listAdapter.checkin(type);
			}
			break;		
		}
	}
}
