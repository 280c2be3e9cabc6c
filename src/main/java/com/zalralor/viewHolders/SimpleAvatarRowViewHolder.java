package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Views of a row with an avatar and a title.
 */
public class SimpleAvatarRowViewHolder {
	/**
	 * Same avatar and title fields as the framed row, without a frame or subtitle.
	 */
	public ThreadedImageView avatar;
	public TextView title;
	public ImageView rightArrow;
}
