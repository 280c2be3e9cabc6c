package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player bar of the launcher home screen: always shown once attached, even before anything
 * plays.
 */
public class MediaPlayerLayoutPro extends MediaPlayerLayout
{
	public static final String TAG = MediaPlayerLayoutPro.class.getName();

	public MediaPlayerLayoutPro(Context context)
	{
		super(context);
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Keeps the bar shown even while nothing plays; plain reattach() would hide it in that case.
	 */
	public void attach()
	{
		reattach(true);
	}
}
