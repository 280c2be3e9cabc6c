/*
 * Lists the users going to an event. Each position's row is inflated once, cached in views, and
 * given the user's avatar, nickname and a click listener bound to the user's id. Tapping the
 * avatar and tapping the row both go through that same OnAvatarClickListener. When more than ten
 * rows are cached, recycle releases the avatars of rows above the screen and clears the cache, so
 * rows are rebuilt as they are requested.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class TourGoingListAdapter extends AbstractListAdapter {
	public static final String TAG = TourGoingListAdapter.class.getName();
	
	public TourGoingListAdapter(Context context) {
		super(context);
	}
	
	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Eleven or more cached rows trigger a prune. recycle clears the whole cache, so the
		// requested row is then rebuilt.
		if (views.size() > 10) {
			recycle();
		}
		
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);

			DataRow row = items.get(position);
			
			holder.profileListener = new OnAvatarClickListener(context, String.valueOf(row.getValue("id")));

			holder.avatar.setImageUrl(row.getValue("profile_image"));
			holder.avatar.setOnClickListener(holder.profileListener);
			
			ViewBuilder.titleText(holder.title, row.getValue("nickname"));

			// set the row background
			ViewBuilder.listViewRow(rowView, position + 1, listHasBackground, holder.rightArrow);
		}
		
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on the tapped view having been built by makeView, whose tag is this adapter's
		// ViewHolder carrying the listener.
		ViewHolder lHolder = (ViewHolder) view.getTag();
		lHolder.profileListener.onItemClick(parent, view, position, id);
	}
	
	private View makeView(ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		
		holder = new ViewHolder();
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, 50, 50);
		holder.avatar.setRoundedCorner(7.0f);			
		holder.avatar.setChildImage(R.drawable.icon_overlay);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		rowView.setTag(holder);
		return rowView;
	}
	
	private void recycle() {
		int cnt = views.size();
		for (int i=0; i<cnt; i++) {
			View view = views.get(views.keyAt(i));

			int[] location = new int[2];
			view.getLocationOnScreen(location);

			if (location[1] + view.getHeight() <= 0) {
				// The cast is to the base holder type, which the private ViewHolder extends, so
				// the avatar field can be reached.
				SimpleAvatarRowViewHolder vh = (SimpleAvatarRowViewHolder) view.getTag();
				vh.avatar.recycle();
				vh.avatar = null;
			}
		}
		
		views.clear();
		System.gc();
	}
	
	@Override
	public void setItems(List<DataRow> items) {
		// The cache is cleared first so that no row built from the old items is returned after the
		// change.
		views.clear();
		this.items.clear();

		this.items.addAll(items);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Adds a per-row profile listener to the fields of the shared avatar-row holder.
	 */
	private static class ViewHolder extends SimpleAvatarRowViewHolder {
		OnAvatarClickListener profileListener;
	}
	
}
