/*
 * Draws one white round dot per page and fades all but the current one. setPageCount rebuilds the
 * dots and then calls setCurrentPage with the stored page, clamped to the new count, so the
 * selection survives a change in the number of pages.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of dots under a paged view: one dot per page, the current page's dot opaque and the
 * others faint.
 */
public class PageControl extends LinearLayout
{
	public static final String TAG = PageControl.class.getName();

	/**
	 * Both sizes are in dp and are converted to pixels in setPageCount.
	 */
	private static final int DOT_SIZE = 8;
	private static final int DOT_MARGIN = 4;

	private Context context;
	private int currentPage = 0;

	public PageControl(Context context)
	{
		super(context);
		this.context = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public PageControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPageCount(int count)
	{
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5f before the cast rounds to the nearest pixel, for example density 1.5 gives 8
		// * 1.5 + 0.5 = 12.5, so 12 px.
		int size = (int) (DOT_SIZE * density + 0.5f);
		int margin = (int) (DOT_MARGIN * density + 0.5f);
		for (int i = 0; i < count; i++)
		{
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(Color.WHITE);
			dot.setIntrinsicWidth(size);
			dot.setIntrinsicHeight(size);
			View dotView = new View(context);
			dotView.setBackgroundDrawable(dot);
			LayoutParams lp = new LayoutParams(size, size);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			addView(dotView, lp);
		}
		// A single page needs no dots.
		setVisibility(count > 1 ? VISIBLE : INVISIBLE);
		// With currentPage 5 and a count of 3 this selects dot 2; a count of 0 gives 0 and leaves
		// no dot to light.
		setCurrentPage(Math.min(currentPage, Math.max(count - 1, 0)));
	}

	public void setCurrentPage(int page)
	{
		// The page is not range-checked, so a value outside the dots leaves every dot faint.
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setAlpha(i == page ? 1f : 0.35f);
		}
	}
}
