/*
 * Draws the location detail rows built by LocationsInfo and acts on taps. getView reuses
 * action_row views through an ActionRowViewHolder kept as the view tag, shows an arrow for link
 * rows and attaches the check-in listener to the check-in row. onItemClick turns a link row into a
 * view intent: a map query for the address, a tel URI for the phone, the stored reservation link,
 * or else the row text. checkin passes a chosen service to the listener that getView last created.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class LocationsInfoListAdapter extends AbstractListAdapterHashMap {
	
	public static final String TAG = LocationsInfoListAdapter.class.getName();
	
	/**
	 * The hosting activity, handed to each check-in listener.
	 */
	private LocationsInfo locationsInfo;
	private OnCheckinClickListener checkinClickListener;
	
	
	public LocationsInfoListAdapter(Context context, LocationsInfo activity) {
		super(context);
		locationsInfo = activity;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ActionRowViewHolder holder = new ActionRowViewHolder();
		
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.action_row, parent, false);
			holder.contentWrapper = (RelativeLayout)rowView.findViewById(R.id.action_row_wrapper);
			holder.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
			holder.actionText = (TextView)rowView.findViewById(R.id.action_text);
			holder.rightArrow = (ImageView)rowView.findViewById(R.id.right_arrow);
			rowView.setTag(holder);
		} else {
			holder = (ActionRowViewHolder) rowView.getTag();
		}
		
		HashMap<String,Object> row = items.get(position);
		
		// Styling is reapplied on every bind because a recycled view may have served another row.
		holder.contentWrapper.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		holder.contentWrapper.setPadding(15, 15, 15, 15);
		holder.contentWrapper.setMinimumHeight(55);
		holder.parentHasBackground = listHasBackground;
		
		// Every row built by LocationsInfo sets isLink, which this unboxing needs; a missing value
		// would throw.
		Boolean isLink = (Boolean) row.get("isLink");
		holder.rightArrow.setVisibility(isLink ? View.VISIBLE : View.GONE);
		
		String text = (String) row.get("text");
		
		// A row without iconId draws with 0.
		int iconId = 0;
		if (row.get("iconId") != null) {
			iconId = (Integer) row.get("iconId");
		}
		
		String type = (String) row.get("type");
		// The click listener is kept in a field so that checkin() can reach it later. It exists
		// only after the check-in row has been drawn while check-in services are configured. A
		// recycled check-in row view gives its clicks back to the list for its new row.
		if ("locations".equals(type) && confMan.getCheckinServices().size() > 0) {
			checkinClickListener = new OnCheckinClickListener(locationsInfo);
			rowView.setOnClickListener(checkinClickListener);
		} else {
			rowView.setOnClickListener(null);
			rowView.setClickable(false);
		}

		ViewBuilder.actionRow(rowView, text, iconId, position);
		
		return rowView;
	}
	
	
	/**
	 * Copies the given rows into the inherited list and redraws; later changes to the caller's
	 * list are not seen.
	 */
	public void setItems(ArrayList<HashMap<String,Object>> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// When offline, a toast is shown and the tap goes no further, even on a row that is not a
		// link.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		
		// Position 0 is the header from LocationsInfo, so position 1 maps to items index 0; a tap
		// on the header does nothing.
		if (position > 0) {
			HashMap<String,Object> row = items.get(position-1);
			if (row.get("isLink") != null){
				Boolean isLink = (Boolean) row.get("isLink");
	    		if (isLink) {
	    			String uri;
	    			String type = (String)row.get("type");
	    			
	    			// Reservation rows open otURL; for the other types the row text is the
	    			// starting URI.
	    			if ("opentable".equals(type))
	    				uri = (String)row.get("otURL");
	    			else
	    				uri = (String)row.get("text");
	    			
	    			if ("address".equals(type)) {
	    				String sLat = (String)row.get("lat");
	    				String sLon = (String)row.get("lon");
	    				
	    				// A dead link is reported only when both coordinates are numeric zero;
	    				// "0.0" and "0" toast, while a missing or non-numeric value passes on.
	    				if (isZero(sLat) && isZero(sLon)) {
	    					MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			    			return;
	    				}
	    				
	    				// Spaces and line breaks become plus signs, so 1 Main St, a line break,
	    				// then Springfield becomes 1+Main+St+Springfield. The pieces then passed
	    				// in order are the maps prefix, that text, @, lat, a comma and lon.
	    				String locBody = ((String)row.get("text")).replace(" ", "+").replace("\n", "+");
	    				uri = StringHelper.build("http://maps.google.com/maps?q=", locBody, "@", sLat, ",", sLon);
	    			} else if ("phone".equals(type)) {
	    				uri = "tel:" + uri;
	    			}
	    			
	    			Uri parsedUri = Uri.parse(uri);
	    			// A view intent is started only if some app can handle it; NEW_TASK lets the
	    			// start work from the adapter's stored context even when that context is not
	    			// an Activity.
	    			if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, parsedUri)) {
	    				Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
		    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
		    		} else {
		    			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		    		}
	    		}
			}
		}
	}
	
	
	// True only for a numeric coordinate equal to zero; missing or malformed values count as non-zero.
	static boolean isZero(String value) {
		try {
			// BigDecimal signum ignores scale, so " -0.00 " trims to a zero value and returns
			// true.
			return value != null && new BigDecimal(value.trim()).signum() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	
	/**
	 * Does nothing until getView has made a check-in listener, or when the service type is empty.
	 */
	protected void checkin(String serviceType) {
		if (checkinClickListener != null && !Utils.isEmpty(serviceType)) {
			checkinClickListener.checkin(serviceType);
		}
	}
}
