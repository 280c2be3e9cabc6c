/*
 * init() lays out a centred vertical column inside this RelativeLayout and adds each part only
 * when its value is set: the icon for a positive resource id, the title and body when non-null,
 * and the button after setPostButton(true). All parts share one LayoutParams with a 10 dp gap
 * below.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * What a list shows when it has nothing: an icon, a title, a body text and, if asked for, a button
 * (for example "post a comment"). The setters only store; init() builds the view from them.
 */
public class EmptyView extends RelativeLayout
{
	public static final String TAG = EmptyView.class.getName();

	private Context context;
	private String title;
	private String body;
	/**
	 * -1 means no icon; init() shows an icon only for values above 0.
	 */
	private int iconResId = -1;
	/**
	 * While this is false, init() adds no button, even if its text and listener are set.
	 */
	private boolean hasPostButton = false;
	private String postButtonText;
	private View.OnClickListener postButtonListener;

	public EmptyView(Context context)
	{
		super(context);
		this.context = context;
	}

	public EmptyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setIcon(int resId)
	{
		this.iconResId = resId;
	}

	public void setPostButton(boolean hasPostButton)
	{
		this.hasPostButton = hasPostButton;
	}

	public void setPostButtonText(String text)
	{
		this.postButtonText = text;
	}

	public void setPostButtonListener(View.OnClickListener listener)
	{
		this.postButtonListener = listener;
	}

	/**
	 * Builds the content; calling it again rebuilds it from the current values.
	 */
	public void init()
	{
		removeAllViews();

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(20);
		content.setPadding(pad, pad, pad, pad);

		// One LayoutParams object is reused for every child, so they all share the centring and
		// the 10 dp bottom gap, and a change to it would apply to all of them.
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		itemLp.gravity = Gravity.CENTER_HORIZONTAL;
		itemLp.bottomMargin = dp(10);

		if (iconResId > 0)
		{
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(ThemeManager.getColoredBitmap(iconResId, false));
			content.addView(icon, itemLp);
		}

		if (title != null)
		{
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			titleView.setTextColor(ThemeManager.getListTextColorTitle());
			content.addView(titleView, itemLp);
		}

		if (body != null)
		{
			TextView bodyView = new TextView(context);
			bodyView.setText(body);
			bodyView.setGravity(Gravity.CENTER);
			bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			bodyView.setTextColor(ThemeManager.getListTextColorInfo());
			content.addView(bodyView, itemLp);
		}

		if (hasPostButton)
		{
			Button button = new Button(context);
			// A null text leaves the Button's default text, and without a listener a click on it
			// does nothing.
			if (postButtonText != null)
			{
				button.setText(postButtonText);
			}
			if (postButtonListener != null)
			{
				button.setOnClickListener(postButtonListener);
			}
			content.addView(button, itemLp);
		}

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// MATCH_PARENT width with CENTER_IN_PARENT puts the column in the vertical middle of the
		// view, while the column's own gravity centres each item across it.
		lp.addRule(CENTER_IN_PARENT);
		addView(content, lp);
	}

	private int dp(int val)
	{
		// Rounds to the nearest pixel: 20 dp at density 1.5 is 20*1.5+0.5 = 30.5, which truncates
		// to 30, and 10 dp at 0.75 gives 8.0, which becomes 8.
		return (int) (val * getResources().getDisplayMetrics().density + 0.5f);
	}
}
