/*
 * Builds rich video rows with a full-width cropped image, a title with an optional locked or
 * unlocked subtitle, and play, like and comment counts. getView keeps each built row in a
 * position-keyed cache and builds it only on a miss: makeView inflates the layout into a fresh
 * holder in vh, and getView then fills that holder with row data. When the cache holds more than
 * seven rows, recycle frees the images of rows above the screen and empties the cache. The icons
 * and backgrounds are loaded once in the constructor and shared by all rows.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.EnhancedMediaViewHolder;
import com.zalralor.views.ThreadedImageView;

public class VideosListAdapterEnhanced extends  VideosListAdapterAbstract {
	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();
	
	/**
	 * Overwritten by every makeView call; getView fills it straight after, so the build and fill
	 * of one row must not interleave with another.
	 */
	private EnhancedMediaViewHolder vh;
	private BitmapDrawable playIcon, commentsIcon, likeIcon, transparentTitleBg, diagonalGlossOverlay, statsBg;
	
	public VideosListAdapterEnhanced(Context context, VideosList videosList) {
		super(context, videosList);
		initDrawables();
	}
	
	
	/**
	 * The recycled view v is ignored in favour of the cache. With eight rows cached, recycle
	 * empties it, so the lookup below misses and the row is rebuilt.
	 */
	public View getView(int position, View v, ViewGroup parent) {

		if(views.size() > 7) //Clear cache after a max value
			recycle(false);	
		
		View rowView = views.get(position);
		
		DataRow row = items.get(position);
		// Computed before makeView because the layout adds a subtitle only for states 1 and 2.
		int state = getState(row);
		
		if (rowView == null) {
			rowView = makeView(parent, state);
			
			views.put(position, rowView);
	
			// 1 = locked, 2 = unlocked
			switch (state) {
				case 1:
					// For other states vh.subtitle was never created, so only these two cases
					// touch it.
					vh.mediaImage.setChildImage(R.drawable.lock_icon);
					vh.subtitle.setText(context.getString(R.string.video_locked));
					break;
				case 2:
					vh.subtitle.setText(context.getString(R.string.video_unlocked));
					break;
			}
			
			String val = null;
			val = row.getValue(R.string.K_FULL_SIZE);
			vh.mediaImage.setImageUrl(val);

			val = row.getValue(R.string.K_TITLE);
			vh.title.setText(val);
			vh.title.setPadding(10, 0, 35, 0);

			// Stats
			vh.playCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_PLAYS)));
			vh.likeCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_LIKES)));
			vh.commentCountTxt.setText(StringHelper.formatCount(row.getValue(R.string.K_TOTAL_COMMENTS)));
			
			ViewBuilder.listViewRow(rowView, position, false, vh.rightArrow, false);
		}
		return rowView;
	}
	
	
	/**
	 * The holder is stored as the row's tag so recycle can get its image views back later.
	 */
	private View makeView(ViewGroup parent, int state) {
		
		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		
		vh = new EnhancedMediaViewHolder();
		
		vh.title = (TextView) rowView.findViewById(R.id.title);
		
		vh.titleWrapper = (RelativeLayout) rowView.findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(transparentTitleBg);
		
		vh.mediaImage = (ThreadedImageView) rowView.findViewById(R.id.media_image);
		
		// Stretch to fill horizontally and crop to keep aspect-ratio
		vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vh.mediaImage.initFillHorizontal(null, null, 250);
		
		vh.avatarGloss = (ImageView) rowView.findViewById(R.id.avatar_gloss);
		vh.avatarGloss.setBackgroundDrawable(diagonalGlossOverlay);
		
		// Stats container
		vh.statsContainer = (RelativeLayout) rowView.findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(statsBg);
		
		// Plays
		vh.playImage = (ImageView) rowView.findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(playIcon);
		
		vh.playCountTxt = (TextView) rowView.findViewById(R.id.play_count_text);
		
		// Likes
		vh.likeImage = (ImageView) rowView.findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(likeIcon);

		vh.likeCountTxt = (TextView) rowView.findViewById(R.id.like_count_text);
		
		// Comments
		vh.commentsImage = (ImageView) rowView.findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(commentsIcon);
		
		vh.commentCountTxt = (TextView) rowView.findViewById(R.id.comments_count_text);
		
		vh.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		if(state == 1 || state == 2) {
			// Shift header up a bit to make room for the subtitle below it
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
					vh.title.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			
			// The subtitle exists only for locked rows (red) and unlocked rows (white); for any
			// other state the new holder's subtitle stays null.
			vh.subtitle = new TextView(context);
			if(state == 1) {
				vh.subtitle.setTextColor(Color.RED);
			} else {
				vh.subtitle.setTextColor(Color.WHITE);
			}
			vh.subtitle.setTextSize(10);
			vh.subtitle.setPadding(15, 0, 0, 0);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp1.addRule(RelativeLayout.BELOW, R.id.title);
			vh.subtitle.setLayoutParams(lp1);
			
			vh.titleWrapper.addView(vh.subtitle);
		}
		
		rowView.setTag(vh);
		
		return rowView;
	}
	
	
	/**
	 * Only rows whose bottom lies above the screen have their images freed and holder references
	 * cleared: a row at y = -300 with height 250 ends at -50 and is freed, one at y = -200 ends at
	 * 50 and is kept. The cache is emptied either way, so kept rows are rebuilt on their next
	 * getView.
	 */
	public void recycle(boolean recycleAll) {
		int cnt = views.size();
		for (int i=0; i < cnt; i++) {
			
			View view = views.get(views.keyAt(i));

			// Check visibility
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			
			EnhancedMediaViewHolder evh = (EnhancedMediaViewHolder) view.getTag();
			
			// A row whose bottom is above the screen is treated as off screen. recycleAll
			// frees every cached image whether it is visible or not.
			if(recycleAll || location[1] + view.getHeight() <= 0) {
				
				if(recycleAll) {
					evh.mediaImage.recycle(true);
				} else {
					evh.mediaImage.recycle();
				}
				
				evh.mediaImage = null;
				
				evh.avatarGloss.setBackgroundDrawable(null);
				evh.avatarGloss = null;
				
			}
			
		}
		
		views.clear();
	}
	
	
	/**
	 * Each resource must be a bitmap, or the cast throws; the title background comes from the
	 * theme instead of resources.
	 */
	private void initDrawables() {
		Resources rez = context.getResources();
		playIcon 			= (BitmapDrawable) rez.getDrawable(R.drawable.stats_play_icon);
		likeIcon  			= (BitmapDrawable) rez.getDrawable(R.drawable.like_icon_gray);
		commentsIcon 		= (BitmapDrawable) rez.getDrawable(R.drawable.comments_icon_gray);
		statsBg 			= (BitmapDrawable) rez.getDrawable(R.drawable.stats_background);
		diagonalGlossOverlay= (BitmapDrawable) rez.getDrawable(R.drawable.diagonal_gloss);
		transparentTitleBg  = ThemeManager.getTransparentTitleBackground();
	}

}
