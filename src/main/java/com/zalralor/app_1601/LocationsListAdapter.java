package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsModel;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

/**
 * Rows of the locations model: image, name and address. A tap opens the location's detail.
 */
public class LocationsListAdapter extends AbstractListAdapter {
	public static final String TAG = LocationsListAdapter.class.getName();

	public LocationsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		// "address, city" or whichever of the two is there.
		String address = row.getValue("address").trim();
		String city = row.getValue("city");
		if (!Utils.isEmpty(address) && !Utils.isEmpty(city)) address = StringHelper.build(address, ", ", city);
		else if (Utils.isEmpty(address)) address = city;
		String image = row.getValue("imgurl");
		// Images are 80 square in this list.
		return avatarRow(mInflater, convertView, parent, 80, position, listHasBackground, row.getValue("name"), address,
				image.equals("0") ? "" : image);
	}

	/**
	 * A framed_avatar_row without its frame (made when convertView is null): title, info (hidden
	 * when empty), the image at imageUrl in an avatar of size (hidden when empty) and the row
	 * colour. VenueListAdapter's rows are these too.
	 */
	static View avatarRow(LayoutInflater inflater, View convertView, ViewGroup parent, int size, int position,
			boolean hasBackground, String title, String info, String imageUrl) {
		View rowView = convertView;
		FramedAvatarRowViewHolder holder;
		// size applies only when a row is inflated; a recycled row keeps the size it was made
		// with.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.framed_avatar_row, parent, false);
			holder = new FramedAvatarRowViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.subTitle = (TextView) rowView.findViewById(R.id.sub_title);
			holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.avatar.init(null, null, size, size);
			holder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
			holder.frame.setVisibility(View.GONE);
			holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
			rowView.setTag(holder);
		} else {
			holder = (FramedAvatarRowViewHolder) rowView.getTag();
		}

		ViewBuilder.titleText(holder.title, title);
		if (!Utils.isEmpty(info)) {
			ViewBuilder.infoText(holder.subTitle, info, true);
			holder.subTitle.setVisibility(View.VISIBLE);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(imageUrl)) {
			holder.avatar.setImageUrl(imageUrl);
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			holder.avatar.setVisibility(View.GONE);
		}

		ViewBuilder.listViewRow(rowView, position, hasBackground, holder.rightArrow);
		return rowView;
	}

	/**
	 * Shows the model's locations as they are now (after any filter).
	 */
	public void setItems(LocationsModel model) {
		setItems(model.getData());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores a tap whose position no longer falls within the items, as after they changed.
		if (position < 0 || position >= items.size()) return;
		Intent intent = new Intent(context, LocationsPreview.class);
		// The adapter's context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue("guid"));
		context.startActivity(intent);
	}
}
