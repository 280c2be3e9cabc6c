package com.zalralor.viewHolders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.views.ThreadedImageView;

/**
 * Views of a row with an avatar, a title, a body, the time since posting and a comment bubble.
 */
public class FullAvatarRowViewHolder {
	public ThreadedImageView avatar;
	public TextView title;
	public TextView body;
	/**
	 * The time since posting, held as text.
	 */
	public TextView timeago;
	/**
	 * The comment bubble is a layout rather than a single view.
	 */
	public RelativeLayout commentControl;
}
