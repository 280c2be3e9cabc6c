/*
 * Supplies rows for a ranked user list. getView inflates each position's row once and caches it in
 * views. It fills the row with a rank number, thumbnail, nickname and points total from the
 * DataRow at that position. Once the cache passes twelve rows, recycle releases thumbnails of rows
 * scrolled above the screen and empties the cache, so later rows are built again. Tapping a row
 * opens UserProfile for that row's device_id when the network is up, and shows an offline toast
 * otherwise.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

/**
 * List adapter for a ranked user list; each row view is built once per position and cached in
 * views until a recycle pass or setItems clears the cache.
 */
public class TopUsersListAdapter extends AbstractListAdapter {
	public static final String TAG = TopUsersListAdapter.class.getName();
	
	public TopUsersListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Holds the holder of the most recently inflated row. makeView sets it and getView reads it
	 * straight after, so it only matches the row built in the same getView call.
	 */
	private ViewHolder holder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Thirteen or more cached rows trigger a prune. recycle empties views entirely, so the
		// lookup below misses and this row is rebuilt.
		if (views.size() > 12) {
			recycle(false);
		}
		
		// convertView is ignored; rows are reused only through the per-position cache.
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);

			// The data is read only when the view is new, so a cached row keeps what it showed
			// when it was built.
			DataRow row = items.get(position);
	
			// set the row number
			ViewBuilder.rowNumberText(holder.position, String.valueOf(position + 1));
			
			String val = row.getValue("profile_image");
			holder.thumb.setImageUrl(val);
			
			ViewBuilder.titleText(holder.nickname, row.getValue("nickname"));
			
			// A total of 120 gives "120 " followed by the localized points string.
			String text = StringHelper.build(row.getValue("total"), " ", context.getString(R.string.points));
			ViewBuilder.infoText(holder.total, text, true);
			// This call comes after infoText, so this size replaces any size that helper set.
			holder.total.setTextSize(13);
	
			// set the background colour
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
		}
		
		return rowView;
	}

	private View makeView(ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.top_users_item_row, parent, false);

		holder = new ViewHolder();
		holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
		holder.position = (TextView) rowView.findViewById(R.id.position);
		holder.total = (TextView) rowView.findViewById(R.id.total);
		holder.thumb = (ThreadedImageView) rowView.findViewById(R.id.thumb);
		holder.thumb.init(null, null, 50, 50);
		holder.thumb.setRoundedCorner(12.0f);			
		holder.thumb.setChildImage(R.drawable.icon_overlay);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		// The holder is stored as the tag so that recycle can reach this row's thumbnail later.
		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Releases thumbnails of cached rows whose bottom is above the screen, or of every row
	 * when recycleAll is true, then empties the cache either way.
	 */
	public void recycle(boolean recycleAll) {
		int cnt = views.size();
		// keyAt(i) gives the i-th cached position, and get returns the row view stored for it.
		for (int i=0; i<cnt; i++) {
			View view = views.get(views.keyAt(i));

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			// A row is above the screen when its y plus its height is at most zero. A 60-pixel row
			// at y = -60 gives 0 and is released. At y = -59 it gives 1, so its thumbnail is left
			// alone.
			if (recycleAll || location[1] + view.getHeight() <= 0) {
				ViewHolder vh = (ViewHolder) view.getTag();
				if (recycleAll) {
					vh.thumb.recycle(true);
				} else  {
					vh.thumb.recycle();
				}
				// Only the thumbnail reference is dropped here; the clear below removes the row
				// from the cache anyway.
				vh.thumb = null;
			}
		}
		
		// Rows are dropped from the cache even when their thumbnails were kept, so each one is
		// inflated again on its next getView.
		views.clear();
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (Utils.isNetworkUp()) {
			showProfile(position);
		} else {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
		}
	}
	
	private void showProfile(int position) {
		DataRow row = items.get(position);
		Intent intent = new Intent(context, UserProfile.class);
		// The adapter's context may not be an activity, and starting an activity from a
		// non-activity context needs this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The profile is identified by the row's device_id, sent under the userId extra.
		intent.putExtra(IntentExtras.get("userId"), row.getValue("device_id"));
		context.startActivity(intent);
	}
	
	@Override
	public void setItems(List<DataRow> items) {
		// The rows are copied into the adapter's own list, so later changes to the caller's list
		// do not reach the adapter.
		this.items.clear();
		this.items.addAll(items);
		// Rows cached by position show the old items, so they are built again.
		views.clear();
		
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps a row's child views, which are looked up once when the row is inflated.
	 */
	private static class ViewHolder {
		TextView position, nickname, total;
		ThreadedImageView thumb;
		ImageView rightArrow;
	}

}
