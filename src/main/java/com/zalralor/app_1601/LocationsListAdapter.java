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
		View rowView = convertView;
		FramedAvatarRowViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
			holder = new FramedAvatarRowViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.subTitle = (TextView) rowView.findViewById(R.id.sub_title);
			holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.avatar.init(null, null, 80, 80);
			holder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
			holder.frame.setVisibility(View.GONE);
			holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
			rowView.setTag(holder);
		} else {
			holder = (FramedAvatarRowViewHolder) rowView.getTag();
		}

		DataRow row = items.get(position);
		ViewBuilder.titleText(holder.title, row.getValue("name"));

		// "address, city" or whichever of the two is there.
		String address = row.getValue("address").trim();
		String city = row.getValue("city");
		if (!Utils.isEmpty(address) && !Utils.isEmpty(city)) address = StringHelper.build(address, ", ", city);
		else if (Utils.isEmpty(address)) address = city;
		if (!Utils.isEmpty(address)) {
			ViewBuilder.infoText(holder.subTitle, address, true);
			holder.subTitle.setVisibility(View.VISIBLE);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}

		String image = row.getValue("imgurl");
		if (!Utils.isEmpty(image) && !image.equals("0")) {
			holder.avatar.setImageUrl(image);
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			holder.avatar.setVisibility(View.GONE);
		}

		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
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
		if (position < 0 || position >= items.size()) return;
		Intent intent = new Intent(context, LocationsPreview.class);
		// The adapter's context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue("guid"));
		context.startActivity(intent);
	}
}
