package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;

/**
 * A tab indicator that is only its caption (id caption). Its id is abs(caption.hashCode()), the
 * id the tab change listeners look for, since the tab's tag is its caption.
 */
public class SubTabView extends LinearLayout
{
	public static final String TAG = SubTabView.class.getName();

	protected Context context;
	protected TextView caption;
	protected int position;

	public SubTabView(Context context)
	{
		super(context);
		this.context = context;
	}

	public SubTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @param text the caption, which is also the tab's tag
	 * @param position 0 for the first tab, anything else for the tabs after it
	 */
	public void init(String text, int position)
	{
		// Stored for subclasses; this class does not use it in its layout.
		this.position = position;
		removeAllViews();
		// Equal captions get equal ids. Math.abs keeps the id positive for every hash except
		// Integer.MIN_VALUE.
		setId(Math.abs(text.hashCode()));
		setGravity(Gravity.CENTER);

		caption = makeCaption(text);
		caption.setPadding(7, 4, 7, 4);
		caption.setTextColor(ThemeManager.getListTextColorInfo());
		caption.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		addView(caption, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected TextView makeCaption(String text)
	{
		TextView tv = new TextView(context);
		// The caption id lets code that holds the tab find its TextView.
		tv.setId(R.id.caption);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}
}
