package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;

/**
 * A tab indicator: the caption inside a glossy wrapper (id tab_background), on the tab layout
 * background. It extends SubTabView because a sub tab host's listener treats every tab as a
 * SubTabView, its hidden "dummy" TabView included.
 */
public class TabView extends SubTabView
{
	public static final String TAG = TabView.class.getName();

	public TabView(Context context)
	{
		super(context);
	}

	public TabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Builds the tab as not selected; the tab change listener restyles the selected one.
	 *
	 * @param text the caption, which is also the tab's tag
	 * @param position 0 for the first tab, anything else for the tabs after it, which keep a one
	 *        pixel gap on their left
	 */
	@Override
	public void init(String text, int position)
	{
		this.position = position;
		removeAllViews();
		setId(Math.abs(text.hashCode()));
		setGravity(Gravity.CENTER);
		// Every tab after the first has a 1 px gap on its left; the first sits flush.
		setPadding(position == 0 ? 0 : 1, 0, 0, 0);
		// false gives the not-selected look; the tab change listener swaps the backgrounds when
		// the tab is selected.
		setBackgroundDrawable(ThemeManager.getTabLayoutBackground(false));

		RelativeLayout wrapper = new RelativeLayout(context);
		// The tab change listener finds this wrapper by id to restyle it.
		wrapper.setId(R.id.tab_background);
		wrapper.setBackgroundDrawable(ThemeManager.getGlossyTabBackground(false));

		caption = makeCaption(text);
		caption.setPadding(10, 12, 10, 12);
		caption.setTextColor(ThemeManager.getListTextColorTitle());
		caption.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		RelativeLayout.LayoutParams captionLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		captionLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		wrapper.addView(caption, captionLp);

		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
