/*
 * Each constructor runs init(), which sets the padding, the size, the bold face, the single line
 * and the colours from ThemeManager and the configuration; the text constructor sets its text
 * after that.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

/**
 * A section header: bold title-coloured text on the header colour of the configuration.
 */
public class HeaderTextView extends TextView
{
	public static final String TAG = HeaderTextView.class.getName();

	public HeaderTextView(Context context)
	{
		super(context);
		init();
	}

	public HeaderTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HeaderTextView(Context context, String text)
	{
		super(context);
		init();
		setText(text);
	}

	private void init()
	{
		// Only a view that has no layout params yet gets full width and wrapped height, as
		// LinearLayout params.
		if (getLayoutParams() == null)
		{
			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		int padH = dp(10);
		int padV = dp(5);
		setPadding(padH, padV, padH, padV);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		setSingleLine(true);
		setTextColor(ThemeManager.getListTextColorTitle());
		setBackgroundColor(ConfigurationManager.getConfig(getContext()).getHeaderColor());
	}

	private int dp(int val)
	{
		// Pixels rounded to the nearest: 10 dp at density 2 is 10*2+0.5 = 20.5, cast to 20.
		return (int) (val * getResources().getDisplayMetrics().density + 0.5f);
	}
}
