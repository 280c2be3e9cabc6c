package com.zalralor.viewHolders;

import android.widget.TextView;

/**
 * The view of a row of one text.
 */
public class SingleTextViewHolder {
	/**
	 * The only view of the row; it carries the whole text.
	 */
	public TextView description;
}
