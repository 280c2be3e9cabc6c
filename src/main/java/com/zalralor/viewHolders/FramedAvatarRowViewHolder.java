package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Views of a row with a framed avatar, a title and a subtitle.
 */
public class FramedAvatarRowViewHolder {
	public ThreadedImageView avatar;
	/**
	 * The frame is its own ImageView, separate from the avatar's image.
	 */
	public ImageView frame;
	public TextView title;
	public TextView subTitle;
	public ImageView rightArrow;
}
