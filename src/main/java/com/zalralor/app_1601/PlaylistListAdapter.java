/*
 * Builds one row per playlist entry from the framed avatar layout, showing its thumbnail and
 * title. Built rows are cached by position in the superclass's views map, and convertView is not
 * used. Once more than 10 rows are cached, recycle frees the avatar bitmaps of rows scrolled above
 * the screen and empties the cache, so rows are rebuilt as needed.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class PlaylistListAdapter extends AbstractListAdapter {
	private FramedAvatarRowViewHolder holder;
	private Drawable avatarFrame;
	private ArrayList<DataRow> playlist;
	
	public static final String TAG = PlaylistListAdapter.class.getName();
	
	public PlaylistListAdapter(Context context) {
		super(context);
		initDrawables();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycling clears the whole cache, so every visible row is rebuilt on its next getView.
		if(views.size() > 10) recycle();
		View row = views.get(position);
		
		// A row is bound only when it is built; a cached row is returned unchanged.
		if(row == null) {	
			row = makeView(parent);
			views.put(position, row);

			// holder now refers to the holder makeView just created, so the fields set here belong
			// to this row.
			DataRow dr = playlist.get(position);

			holder.avatar.setImageUrl(dr.getValue("thumbnail"));
			
			ViewBuilder.titleText(holder.title, dr.getValue("playlist_title"));
			
			ViewBuilder.listViewRow(row, position, listHasBackground, holder.rightArrow);
		}
		
		return row;
	}	
	
	private View makeView(ViewGroup parent) {
		holder = new FramedAvatarRowViewHolder();
		View row = mInflater.inflate(R.layout.framed_avatar_row, parent, false);

		holder.title = (TextView)row.findViewById(R.id.title);

		holder.avatar = (ThreadedImageView)row.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.setChildImageSize(35, 35);
		holder.avatar.init(null, null, 100, 88);
		
		holder.frame = (ImageView)row.findViewById(R.id.avatar_frame);
		holder.frame.setBackgroundDrawable(avatarFrame);
		
		holder.rightArrow = (ImageView)row.findViewById(R.id.right_arrow);
		
		row.setTag(holder);
		
		return row;
	}
	
	private void recycle() {
		int cnt = views.size();
		
		View view;
		FramedAvatarRowViewHolder vh;
		
		for(int i = 0; i < cnt; i++) {
			view = views.get(views.keyAt(i));
			final int[] location = new int[2];
			view.getLocationOnScreen(location);
			
			// Only rows whose bottom is above the screen free their avatar bitmap; all rows are then
			// dropped from the cache anyway.
			if(location[1] + view.getHeight() <= 0) {
				vh = (FramedAvatarRowViewHolder)view.getTag();
				vh.avatar.recycle();
				vh.avatar = null;
			}
		}
		
		views.clear();
		System.gc();
	}
	
	private void initDrawables() {
		avatarFrame = context.getResources().getDrawable(R.drawable.frame_overlay_with_gloss2x);			
	}
	
	public Object getItem(int position) {
		// Returns null and 0 until setItems has run.
		return (playlist == null) ? null : playlist.get(position);
	}
	
	public int getCount() {
		return (playlist == null) ? 0 : playlist.size();
	}
	
	public void setItems(ArrayList<DataRow> newItems) {
		// The list is kept by reference, not copied.
		playlist = newItems;
		notifyDataSetChanged();
	}
}
