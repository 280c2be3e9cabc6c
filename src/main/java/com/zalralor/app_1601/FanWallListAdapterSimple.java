/*
 * Builds the plain Fanwall rows, each with a full avatar, title, body, elapsed time and a replies
 * control. getView builds each position's row once. makeView inflates it and fills the shared
 * holder field, and the row is then cached in views under its position. Once more than ten rows
 * are cached, recycle(false) releases the avatars of rows above the screen and clears the whole
 * cache.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

/**
 * All purpose adapter that is used in conjunction with
 * {@link FanWallListSimple}.
 *
 */
public class FanWallListAdapterSimple extends FanWallListAdapterAbstract {

	public static final String TAG = FanWallListAdapterSimple.class.getName();

	public FanWallListAdapterSimple(Context context) {
		super(context);
	}

	private FullAvatarRowViewHolder holder;

	public View getView(int position, View convertView, ViewGroup parent){
		View rowView;
		
		// With eleven or more cached rows the cache is flushed, so even rows still on screen are
		// rebuilt on their next request.
		if(views.size() > 10)
			recycle(false);
		
		rowView = views.get(position);
		
		// convertView is ignored; a position builds a new row only when the cache has none for it.
		if(rowView == null){
			rowView = makeView(parent);
			views.put(position, rowView);
		
			DataRow row = items.get(position);

			holder.avatar.setOnClickListener(new OnAvatarClickListener(context, row.getValue("user_id")));
			holder.avatar.setImageUrl(row.getValue("profile_image"));
			ViewBuilder.RtlText((ViewBuilder.titleText(holder.title, row.getValue("nickname"))));
			ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue("body")));
			ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("created"))));
			
			String replies = row.getValue("replies");
			ViewBuilder.commentBubble(holder.commentControl, replies, new CommentBubbleRunnable(position));
			// The position and the list's background flag go to listViewRow, which styles the
			// whole row.
			ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
		}

		return rowView;
	}
	
	/**
	 * Sets the holder field that getView uses right after this call, and tags the row with the
	 * same holder for recycle.
	 */
	private View makeView(ViewGroup parent) {
		holder = new FullAvatarRowViewHolder();
		View	view = mInflater.inflate(R.layout.full_avatar_row, parent, false);

		holder.avatar = (ThreadedImageView) view.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.setRoundedCorner(7.0F);
		holder.avatar.init(null, null, 50, 50);
		holder.avatar.setPadding(2, 5, 2, 3);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.body = (TextView) view.findViewById(R.id.body);
		holder.timeago = (TextView) view.findViewById(R.id.timeago);
		holder.commentControl = (RelativeLayout) view.findViewById(R.id.comment_bubble_control);
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Releases the avatars of the cached rows, either all of them or only
	 * those scrolled above the screen, then clears the row cache.
	 */
	public void recycle(boolean complete){
		
		int cnt = views.size();
		
		for(int i=0;i<cnt;i++){
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			
			// A complete recycle releases every cached row; otherwise only rows whose bottom is above
			// the screen.
			if(complete || location[1]+view.getHeight()<=0){
				FullAvatarRowViewHolder holder = (FullAvatarRowViewHolder)view.getTag();
				// Only the avatar is released here, since this row type has no attached photo.
				if(complete){
					holder.avatar.recycle(true);
				} else {
					holder.avatar.recycle();
				}
				
				holder.avatar = null;
			}
		}
		
		// Every entry is dropped, whether or not its avatar was released.
		views.clear();
		System.gc();
	}
	
}
