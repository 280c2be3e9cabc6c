package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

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
		View rowView = convertView;
		FramedAvatarRowViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
			holder = new FramedAvatarRowViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.subTitle = (TextView) rowView.findViewById(R.id.sub_title);
			holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.avatar.init(null, null, 64, 64);
			holder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
			holder.frame.setVisibility(View.GONE);
			holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
			rowView.setTag(holder);
		} else {
			holder = (FramedAvatarRowViewHolder) rowView.getTag();
		}

		DataRow venue = items.get(position);
		ViewBuilder.titleText(holder.title, venue.getValue("name"));

		String info = venueInfo(context, venue);
		if (!Utils.isEmpty(info)) {
			ViewBuilder.infoText(holder.subTitle, info, true);
			holder.subTitle.setVisibility(View.VISIBLE);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}

		String icon = venue.getValue("icon");
		if (!Utils.isEmpty(icon)) {
			holder.avatar.setImageUrl(icon);
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			holder.avatar.setVisibility(View.GONE);
		}

		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		return rowView;
	}

	/**
	 * "address, city" and the distance in metres, e.g. "Bryggen 1, Bergen (120 m)"; a venue
	 * without a key shows what it has.
	 */
	static String venueInfo(Context context, DataRow venue) {
		String address = venue.getValue("address");
		String city = venue.getValue("city");
		if (!Utils.isEmpty(address) && !Utils.isEmpty(city)) address = StringHelper.build(address, ", ", city);
		else if (Utils.isEmpty(address)) address = city;
		if (address == null) address = "";
		String distance = venue.getValue("distance");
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
