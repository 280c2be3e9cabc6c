package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves one picture per fling, as a photo viewer does, instead of sliding past
 * several.
 */
public class MoroGallery extends Gallery
{
	public static final String TAG = MoroGallery.class.getName();

	public MoroGallery(Context context)
	{
		super(context);
	}

	public MoroGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MoroGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A positive velocityX is a fling to the right, which brings the previous picture; a
		// single key press moves exactly one item.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		// The fling is consumed, so Gallery's own fling scrolling never runs.
		return true;
	}
}
