/*
 * Builds the short list of actions for one tour: buying tickets, opening a map and checking in.
 * Each row is included only when the tour data or the check-in configuration supports it.
 * initItems fixes the ordered row ids once, at construction. getView inflates a row for a
 * position, and onItemClick dispatches a tap through that same position-to-id mapping. The
 * check-in listener is created only when getView draws the check-in row, so onItemClick and
 * checkin depend on that row having been drawn first.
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

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;
import java.util.List;

public class TourInfoListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TourInfoListAdapter.class.getName();
	
	/**
	 * Row ids, not positions. For a tour with no link but with coordinates, rowItems becomes
	 * [VIEW_MAP_ROW, CHECKIN_ROW], so position 0 is the map row.
	 */
	private static final int MAX_ROW_COUNT		 = 3;
	private static final int BUY_BUTTON_ROW		 = 0;
	private static final int VIEW_MAP_ROW		 = 1;
	private static final int CHECKIN_ROW		 = 2;
	
	
	/**
	 * Ordered ids of the rows shown; both getView and onItemClick index into it by position.
	 */
	private List<Integer>	   rowItems;
	private TourInfo		   tourInfo;
	private OnCheckinClickListener checkinClickListener;
	
	public TourInfoListAdapter(final Context context, final TourInfo info) {
		super(context);
		this.tourInfo = info;
		initItems();
	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is ignored, so icon sizing done
		// for one action never carries over to another position.
		View rowView = mInflater.inflate(R.layout.action_row, parent, false);
		
		ActionRowViewHolder holder = new ActionRowViewHolder();
		final int rowId = rowItems.get(position);
		rowView.setTag(holder);

		holder.actionIcon 	= (ImageView) rowView.findViewById(R.id.action_icon);
		holder.actionText 	= (TextView)  rowView.findViewById(R.id.action_text);
		holder.rightArrow 	= (ImageView) rowView.findViewById(R.id.right_arrow);
		holder.parentHasBackground = listHasBackground;
		
		// Icon size is set per action; 25 is the default height, and only the check-in icon
		// overrides height and margins.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.actionIcon.getLayoutParams();
		params.height = 25;
		switch (rowId) {
			case BUY_BUTTON_ROW : 
				ViewBuilder.actionRow(rowView, context.getString(R.string.buy_tickets), R.drawable.buy_icon, position); 
				params.width = 35; 
				break;
			case VIEW_MAP_ROW :
				ViewBuilder.actionRow(rowView, context.getString(R.string.VIEW_MAP), R.drawable.directions_icon, position);
				params.width = 38; 
				break;
			case CHECKIN_ROW :
				ViewBuilder.actionRow(rowView, context.getString(R.string.check_in), R.drawable.checkin_icon, position);
                params.width = 19;
                params.height = 32;
                params.leftMargin = 7;
                params.rightMargin = 10;
                // Rebuilt each time the check-in row is drawn; later taps and checkin(String) use
                // whichever instance was made last.
                checkinClickListener = new OnCheckinClickListener(tourInfo);
				break;
			
		}
		
		holder.actionIcon.setLayoutParams(params);
		return rowView;
	}
	
	
	private void initItems() {
		// Capacity matches the three possible actions.
		rowItems = new ArrayList<Integer>(MAX_ROW_COUNT);
		
		if (!Utils.isEmpty(tourInfo.getLink()))	rowItems.add(BUY_BUTTON_ROW);
		// Both coordinates are required; if either is empty, no map row is shown.
		if (!Utils.isEmpty(tourInfo.getLatitude()) && !Utils.isEmpty(tourInfo.getLongitude())) rowItems.add(VIEW_MAP_ROW);
		// The check-in row appears whenever the configuration lists at least one check-in service.
		if (!confMan.getCheckinServices().isEmpty())	rowItems.add(CHECKIN_ROW);
		
	}
	
	
	@Override
	public int getCount() {
		return rowItems.size();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// All three actions need the network; when offline, only the toast is shown.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}

		final int rowId = rowItems.get(position);
		
		switch (rowId) {
			case BUY_BUTTON_ROW : buy();    	break;
			case VIEW_MAP_ROW   : viewMap();   	break;
			case CHECKIN_ROW    : checkinClickListener.execute(); break;
		}
		
	}
	
	
	
	private void buy(){
		final Uri tourUri = Uri.parse(tourInfo.getLink());
		final Intent intent = new Intent(Intent.ACTION_VIEW, tourUri);
		// This flag lets startActivity work even when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The browser is started only if some app can handle the link; otherwise a dead-link toast
		// is shown.
		if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, tourUri))	context.startActivity(intent);
		else 																MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		
	}
	
	
	private void viewMap(){
		final String sLat = tourInfo.getLatitude();
		final String sLon = tourInfo.getLongitude();
		// Only when isZero holds for both coordinates is the location treated as missing; a single
		// zero coordinate still opens the map.
		if (LocationsInfoListAdapter.isZero(sLat) && LocationsInfoListAdapter.isZero(sLon)){
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		}
		else {
			final String sUri = StringHelper.build("http://maps.google.com/maps?q=", tourInfo.getMapCaption(), "@", sLat, ",", sLon);
			final Uri uri = Uri.parse(sUri);
			if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, uri)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else {
				MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			}
		}
		
	}
	
	
	/**
	 * Null or empty service types are ignored; any other value goes to the listener created when
	 * the check-in row was drawn.
	 */
	public void checkin(String serviceType) {
		if (!Utils.isEmpty(serviceType)) {
			checkinClickListener.checkin(serviceType);
		}
	}
	

}
