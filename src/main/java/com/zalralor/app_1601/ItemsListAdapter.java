/*
 * Builds the rows of ItemsList, each with a thumbnail, a title and an optional subtitle. Built
 * rows are cached by position in views, and a cached row is returned as it is instead of reusing
 * convertView. recycle frees the avatar images of rows scrolled above the screen (or of all rows)
 * and then empties the cache, so later calls rebuild the rows. The row data is held by reference
 * from setItems.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class ItemsListAdapter extends AbstractListAdapter {
	public static final String TAG = ItemsListAdapter.class.getName();
	
	private List<DataRow> items;
	
	/**
	 * makeView sets this holder, and getView reads it straight afterwards to bind the new row.
	 */
	private FramedAvatarRowViewHolder holder;

	public ItemsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		
		//Prevent memory leak with ThreadedImageViews
		if (views.size() > 10) {
			recycle(false);
		}
		
		rowView = views.get(position);

		// Rows are bound only when they are built; a cache hit returns the view with its earlier
		// content.
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);
			DataRow row = items.get(position);

			String thumbUrl = row.getValue("img");

			holder.avatar.setImageUrl(thumbUrl);
			ViewBuilder.titleText(holder.title, row.getValue("title"));
			
			String val = row.getValue("subtext");
			if (!Utils.isEmpty(val)) {
				ViewBuilder.infoText(holder.subTitle, val, true);
				holder.subTitle.setVisibility(View.VISIBLE);
			} else {
				holder.subTitle.setVisibility(View.GONE);
			}
			
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
			rowView.setMinimumHeight(75);
		}
		return rowView;
	}
	
	private View makeView(ViewGroup parent){
		holder = new FramedAvatarRowViewHolder();
		View rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.subTitle = (TextView) rowView.findViewById(R.id.sub_title);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The avatar image is set up at 80 by 80.
		holder.avatar.init(null, null, 80, 80);
		
		holder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
		holder.frame.setVisibility(View.GONE);
		
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		// cache the view
		rowView.setTag(holder);
		return rowView;
	}

	public void recycle(boolean recycleAll) {
		int cnt = views.size();
		for(int i = 0; i < cnt ; i++){
			// location[1] is the row's top on screen. A top at -120 with a height of 75 gives -45,
			// which is at or below 0, so that row's image is freed; a top at 10 gives 85, so that
			// row's image is kept.
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// A bottom edge at or above 0 means the row has scrolled above the screen; recycleAll frees every row
			// regardless.
			if(recycleAll || (location[1] + view.getHeight()) <= 0){
				FramedAvatarRowViewHolder vh = (FramedAvatarRowViewHolder) view.getTag();
				vh.avatar.recycle();
				vh.avatar = null;
			}
		}
		// The cache is cleared whatever was recycled, so every row is built again on its next
		// getView.
		views.clear();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and a count of 0 until setItems has been called.
		return (items == null) ? null : items.get(position);
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}
	
	@Override
    public void setItems(List<DataRow> p_items) {
    	// Keeps the caller's list itself, without copying it.
    	items = p_items;
    	notifyDataSetChanged();
    }

}
