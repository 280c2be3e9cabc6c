package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The large progress indicator (the element with id progress_component_large): a RelativeLayout
 * that holds a centred, indeterminate spinner and is shown or hidden as a whole.
 */
public class ProgressView extends RelativeLayout
{
	public static final String TAG = ProgressView.class.getName();

	public ProgressView(Context context)
	{
		super(context);
		// A view built in code adds its spinner at once; inflated views wait for
		// onFinishInflate().
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Clickable even when the layout supplies its own spinner and init() never runs, so
		// touches are still blocked.
		setClickable(true);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setClickable(true);
	}

	/**
	 * A layout may give the spinner itself; otherwise this view adds one.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof ProgressBar)
			{
				// The layout already gave a spinner, so none is added.
				return;
			}
		}
		init(getContext());
	}

	private void init(Context context)
	{
		ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		spinner.setIndeterminate(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(spinner, lp);
		// Touches do not reach the content below while loading.
		setClickable(true);
	}
}
