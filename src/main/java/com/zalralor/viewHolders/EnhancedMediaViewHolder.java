package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Views of an enhanced media row or header: the image with its gloss, the title and the stats
 * (plays, likes, comments).
 */
public class EnhancedMediaViewHolder {
	/**
	 * The stats views come in pairs: each image (play, like, comments) goes with the count text
	 * after it.
	 */
	public ThreadedImageView mediaImage;
	public ImageView avatarGloss;
	public RelativeLayout titleWrapper;
	public TextView title;
	public TextView subtitle;
	public RelativeLayout statsContainer;
	public ImageView playImage;
	public TextView playCountTxt;
	public ImageView likeImage;
	public TextView likeCountTxt;
	public ImageView commentsImage;
	public TextView commentCountTxt;
	public ImageView rightArrow;
}
