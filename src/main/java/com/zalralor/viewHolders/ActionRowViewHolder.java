package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of an action row (icon, text, arrow), kept as the row's tag. ViewBuilder.actionRow reads
 * parentHasBackground from it.
 */
public class ActionRowViewHolder {
	/**
	 * All fields are set by the code that builds the row; the holder itself has no logic.
	 */
	public RelativeLayout contentWrapper;
	public ImageView actionIcon;
	public TextView actionText;
	public ImageView rightArrow;
	/**
	 * true when the list the row is in has a background image.
	 */
	public boolean parentHasBackground;
}
