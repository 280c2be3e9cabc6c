/*
 * Classic row adapter for VideosList. getView builds each row only once and caches it by position
 * in views. Once more than 10 rows are cached, recycle(false) frees the bitmaps of rows scrolled
 * off the top and empties the cache, so later requests rebuild those positions. getState picks the
 * look of a row: state 0 has a play icon and no status line, state 1 is locked with a lock icon, a
 * message and no buy button, and state 2 has a play icon and an unlocked status. A tap on the
 * avatar plays the video, or routes a locked video to handleLockedItem.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class VideosListAdapter extends VideosListAdapterAbstract {
	public static final String TAG_CLASSIC = VideosListAdapter.class.getName();
	
	private Drawable avatarFrame;
	/**
	 * Overwritten by every makeView call, so it refers to the current row only right after
	 * makeView returns; recycle reads holders from view tags instead.
	 */
	private ViewHolder holder;
	private BitmapDrawable playIcon;
	private BitmapDrawable lockIcon;
	
	public VideosListAdapter(Context context, VideosList list) {
		super(context, list);
		initDrawables();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Example: with 11 cached rows, all are dropped from the cache here, and only those fully
		// above the screen also lose their bitmaps.
		if (views.size() > 10) {
			recycle(false);
		}
		View rowView = views.get(position);
		if (rowView == null) {
			rowView = makeView(parent);
			views.put(position, rowView);
			
			DataRow row = items.get(position);
			int state = getState(row);
			ViewBuilder.infoText(holder.lockStatusMsg, "", true);
			
			// A state outside 0 to 2 matches no case and leaves the avatar and status container as
			// makeView left them.
			switch (state) {
				case 0: // unlocked video
					holder.avatar.setChildImage(playIcon.getBitmap());
					holder.lockStatusContainer.setVisibility(View.GONE);
					break;
				case 1: // locked video
					holder.avatar.setChildImage(lockIcon.getBitmap());
					holder.lockStatusContainer.setVisibility(View.VISIBLE);
					holder.lockStatusMsg.setText(context.getString(R.string.video_locked));
					holder.lockStatusMsg.setPadding(0, 0, 0, 0);
					break;
				case 2:  // unlocked video
					holder.avatar.setChildImage(playIcon.getBitmap());
					holder.lockStatusContainer.setVisibility(View.VISIBLE);
					holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
					holder.lockStatusMsg.setText(context.getString(R.string.video_unlocked));
					holder.lockStatusMsg.setPadding(5, 0, 0, 0);
					break;
			}
			
			String val;
			val = row.getValue(R.string.K_THUMBNAIL);
			holder.avatar.setImageUrl(val);
			// Passing false for preview makes the tap play the video unless the row is locked.
			holder.avatar.setOnClickListener(new OnAvatarClickListener(position, false));

			val = row.getValue(R.string.K_TOTAL_COMMENTS);
			ViewBuilder.commentBubble(holder.commentControl, val,
					new CommentBubbleRunnable(position));
			
			ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));
			
			String buyUrl = row.getValue(R.string.K_BUY_URL);
			// The buy button appears only for a non-empty buy URL on a row that is not locked
			// (state 1).
			if (Utils.isEmpty(buyUrl) || state == 1) {
				holder.buyBtn.setVisibility(View.GONE);
			} else {
				ViewBuilder.button(holder.buyBtn, context.getString(R.string.BUY),
						new BuyVideoRunnable(position));
				holder.buyBtn.setVisibility(View.VISIBLE);
			}
			
			ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
			
		}
		return rowView;
	}
	
	private View makeView(ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.videos_item_row, parent, false);
		
		holder = new ViewHolder();
		
		holder.title = (TextView)rowView.findViewById(R.id.title);
		
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.avatar.setChildImageSize(35, 35);
		holder.avatar.init(null, null, 95, 63);
		
		holder.frame = (ImageView)rowView.findViewById(R.id.avatar_frame);
		holder.frame.setBackgroundDrawable(avatarFrame);
		
		holder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);
		holder.buyBtn = (Button)rowView.findViewById(R.id.video_buy_button);
		
		holder.lockStatusContainer = (RelativeLayout)rowView.findViewById(R.id.lock_status_container);
		holder.lockStatusMsg = (TextView)rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView)rowView.findViewById(R.id.lock_status_image);
		
		// The holder is stored as the tag so recycle can reach each row's avatar later.
		rowView.setTag(holder);
		
		return rowView;
	}
	
	/**
	 * recycleAll frees every cached row's bitmap; otherwise only rows whose bottom is above the
	 * screen. The cache is cleared either way.
	 */
	public void recycle(boolean recycleAll) {
		int cnt = views.size();
		for (int i=0; i<cnt; i++) {
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// rows scrolled above the screen are recycled
			if (recycleAll || location[1] + view.getHeight() <= 0) {
				ViewHolder vh = (ViewHolder)view.getTag();
				vh.avatar.recycle();
				// After the bitmap is freed, the reference is cleared so this holder no longer
				// points at the recycled image view.
				vh.avatar = null;
			}
		}
		// All cached rows are dropped, recycled or not, so views.get returns null for them and
		// getView rebuilds them.
		views.clear();
	}
	
	private void initDrawables() {
		Resources rez = context.getResources();
		avatarFrame = rez.getDrawable(R.drawable.frame_overlay_with_gloss2x);
		playIcon = (BitmapDrawable)rez.getDrawable(R.drawable.play_circle_icon);
		lockIcon = (BitmapDrawable)rez.getDrawable(R.drawable.lock_icon);
	}
	
	private static class ViewHolder {
		Button buyBtn;
		ImageView frame;
		RelativeLayout commentControl;
		TextView title;
		ThreadedImageView avatar;
		RelativeLayout lockStatusContainer;
		TextView lockStatusMsg;
		ImageView lockStatusIcon;
	}
	
	private class OnAvatarClickListener implements View.OnClickListener {
		private int position;
		private boolean preview;
		
		public OnAvatarClickListener(int position, boolean openPreviewScreen) {
			this.position = position;
			this.preview = openPreviewScreen;
		}
		
		@Override
		public void onClick(View v) {
			DataRow row = (DataRow)items.get(position);
			// state 1: locked video
			if (getState(row) == 1) {
				handleLockedItem(row);
			} else if (preview) {
				openPreview(position);
			} else {
				playVideo(position);
			}
		}
	}
	
}
