package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Rows of check-in venues: icon, name, and address with distance. Taps are handled by Venues.
 */
public class VenueListAdapter extends AbstractListAdapter {
	public static final String TAG = VenueListAdapter.class.getName();

	public VenueListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow venue = items.get(position);
		// Tapped rows are handled by Venues, not here.
		return LocationsListAdapter.avatarRow(mInflater, convertView, parent, 64, position, listHasBackground,
				venue.getValue("name"), venueInfo(context, venue), venue.getValue("icon"));
	}

	/**
	 * "address, city" and the distance in metres, e.g. "Bryggen 1, Bergen (120 m)"; a venue
	 * without a key shows what it has.
	 */
	static String venueInfo(Context context, DataRow venue) {
		String address = venue.getValue("address");
		String city = venue.getValue("city");
		// Address and city give "Bryggen 1, Bergen". Only a city gives the city, and neither gives
		// "".
		if (!Utils.isEmpty(address) && !Utils.isEmpty(city)) address = StringHelper.build(address, ", ", city);
		else if (Utils.isEmpty(address)) address = city;
		if (address == null) address = "";
		String distance = venue.getValue("distance");
		// An empty address gives just "(120 m)", with no leading space.
		if (!Utils.isEmpty(distance)) address = StringHelper.build(address, Utils.isEmpty(address) ? "" : " ", "(", distance, " m)");
		return address;
	}

	/**
	 * Shows the venues in the order given.
	 */
	public void setVenues(List<DataRow> venues) {
		setItems(venues);
	}
}
