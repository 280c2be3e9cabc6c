/*
 * Builds the chat-like Fanwall rows, with the avatar on alternating sides of a speech bubble.
 * getView builds each position's row once. makeView inflates the row and fills the shared holder
 * field, then setLayout places the avatar, arrow and bubble, and the row is cached in views under
 * its position. Once more than seven rows are cached, recycle(false) releases the images of rows
 * above the screen and empties the cache, so later requests rebuild their rows. The list activity
 * calls recycle(true) before it sets new comments, and again after a pause.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

/**
 * All purpose adapter that is used in conjunction with
 * {@link FanWallListBubbles}.
 *
 */
public class FanWallListAdapterBubbles extends FanWallListAdapterAbstract {

	public static final String TAG = FanWallListAdapterBubbles.class.getName();

	public FanWallListAdapterBubbles(Context context) {
		super(context);
	}

	/**
	 * Points at the holder of the row most recently built by makeView; getView reads it right
	 * after calling makeView, so those two steps must stay together and in that order.
	 */
	private ViewHolder holder;

	private static class ViewHolder {
		ThreadedImageView avatar;
		RelativeLayout	bubbleContainer;
		RelativeLayout	bubbleArrow;
		TextView		title;
		ThreadedImageView detailAvatar;
		TextView		body;
		TextView		timeago;
		RelativeLayout	commentControl;
	}

	public View getView(int position, View convertView, ViewGroup parent){		
		View rowView;
		
		// With eight or more cached rows the whole cache is flushed, so rows still on screen are
		// rebuilt the next time they are requested.
		if(views.size() > 7){
			recycle(false);
		}
		
		rowView = views.get(position);
		
		// convertView is never reused; a new row is built only when the cache has none for this
		// position.
		if(rowView == null){
			rowView = makeView(parent);
			views.put(position, rowView);
			
			DataRow row = items.get(position);

			setLayout(position, holder);		
	
			holder.bubbleContainer.setBackgroundDrawable(ThemeManager.ListBubble.backgroundColorStates());
			// Uses the same even test as setLayout, so the arrow drawable matches the side the
			// avatar sits on.
			holder.bubbleArrow.setBackgroundDrawable(ThemeManager.ListBubble.arrowColorStates(position%2==0));
	
			holder.avatar.setOnClickListener(new OnAvatarClickListener(context, row.getValue("user_id")));
			holder.avatar.setImageUrl(row.getValue("profile_image"));		
			holder.title = ViewBuilder.RtlText((ViewBuilder.titleText(holder.title, row.getValue("nickname"))));
			holder.title.setTextColor(ThemeManager.ListBubble.textColorTitle());
	
			String thumbnail = row.getValue("thumbnail");
			
			// Rows without a thumbnail hide the photo view with GONE, so it takes no space in the
			// bubble.
			if(!Utils.isEmpty(thumbnail)){
				holder.detailAvatar.setVisibility(View.VISIBLE);
				holder.detailAvatar.setImageUrl(thumbnail);
				holder.detailAvatar.setOnClickListener(new OnThumbnailClickListener(position));
			} else {
				holder.detailAvatar.setVisibility(View.GONE);
			}
			
			holder.body = ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue("body")));
			holder.body.setTextColor(ThemeManager.ListBubble.textColorBody());
			ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("created"))));
			
			String replies = row.getValue("replies");
			// A click on the replies control opens the replies of the comment at this position.
			ViewBuilder.commentBubble(holder.commentControl, replies, new CommentBubbleRunnable(position));
		}
		
		return rowView;
	}

	private View makeView(ViewGroup parent) {
		holder = new ViewHolder();

		View	rowView = mInflater.inflate(R.layout.fanwall_bubble_row, parent, false);

		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.setRoundedCorner(7.0F);
		holder.avatar.init(null, null, 50, 50);

		holder.bubbleContainer = (RelativeLayout) rowView.findViewById(R.id.bubble_container);
		holder.bubbleArrow = (RelativeLayout) rowView.findViewById(R.id.bubble_arrow);
		holder.title = (TextView) rowView.findViewById(R.id.title);

		holder.detailAvatar = (ThreadedImageView) rowView.findViewById(R.id.detail_avatar);
		holder.detailAvatar.setRoundedCorner(10.0F);
		holder.detailAvatar.init(null, null, 72, 72);

		holder.body = (TextView) rowView.findViewById(R.id.body);
		holder.timeago = (TextView) rowView.findViewById(R.id.timeago);
		holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);

		// recycle reads this tag back to reach the row's image views.
		rowView.setTag(holder);
		
		return rowView;
	}
	
	/**
	 * Releases the images of the cached rows, either all of them or only
	 * those scrolled above the screen, then clears the row cache.
	 */
	public void recycle(boolean complete){
		
		int cnt = views.size();
		
		for(int i=0;i<cnt;i++){
			View view = views.get(views.keyAt(i));
			
			int[] location = new int[2];
			// A bottom edge at or above 0 means the row is above the screen.
			view.getLocationOnScreen(location);
			
			// Example: a row at y = -120 with height 100 ends at -20, so it is released; a row at
			// y = -50 with height 100 is still partly visible and keeps its images.
			if(complete || location[1]+view.getHeight()<=0){
				ViewHolder vh = (ViewHolder) view.getTag();
				if(complete){
					vh.avatar.recycle(true);
					vh.detailAvatar.recycle(true);
				} else {
					vh.avatar.recycle();
					vh.detailAvatar.recycle();
				}
				
				// The cleared holder is not read again, because the cache is emptied below and
				// getView builds a fresh row for the position.
				vh.avatar = null;
				vh.detailAvatar = null;
			}
		}
		
		// Every entry is dropped, whether or not its images were released.
		views.clear();
		System.gc();
	}

	/**
	 * Creates dynamic layout for each new row in list.
	 * Rows alternate between the avatar on the left and on the right.
	 * @param position
	 * @param holder
	 */
	private void setLayout(int position, ViewHolder holder){
		// True for even positions, 0, 2, 4, which put the avatar on the right.
		boolean even = position%2==0;

		// These sizes are in pixels; the 15 by 30 arrow sits between the avatar and the bubble.
		int	wrap = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int arrowWidth = 15;
		int arrowHeight = 30;
		int spacer = 18;

		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(wrap, wrap);
		avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, wrap);
		bubbleParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Odd positions put the avatar on the left, the arrow 18 px to its right and the bubble
		// right of the arrow. Even positions mirror this and put the 18 px margin on the avatar
		// instead.
		if(!even){
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrowParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
			bubbleParams.addRule(RelativeLayout.RIGHT_OF, R.id.bubble_arrow);
			arrowParams.leftMargin = spacer;
		} else {
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowParams.addRule(RelativeLayout.LEFT_OF, R.id.avatar);
			bubbleParams.addRule(RelativeLayout.LEFT_OF, R.id.bubble_arrow);
		        avatarParams.leftMargin = spacer;
		}

		holder.avatar.setLayoutParams(avatarParams);
		holder.bubbleContainer.setLayoutParams(bubbleParams);
		holder.bubbleArrow.setLayoutParams(arrowParams);
	}
}
