/*
 * Builds a clickable share box: an optional background, a tinted icon, a bold label that takes the
 * rest of the width, and a click listener that runs the given runnable. init reads
 * parentHasBackgroundImage once, so setParentHasBackgroundImage has to be called before it.
 * Calling init again rebuilds the children and replaces the listener.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

/**
 * A "Share App" box for the help screens: a tinted share icon and the label; a tap runs the
 * runnable given to init. Over a background image the box is semi-transparent.
 */
public class ShareAppSection extends LinearLayout
{
	public static final String TAG = ShareAppSection.class.getName();

	private Context context;
	/**
	 * Read only in init, so a change after init has no effect until init runs again.
	 */
	private boolean parentHasBackgroundImage = false;

	public ShareAppSection(Context context)
	{
		super(context);
		this.context = context;
	}

	public ShareAppSection(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setParentHasBackgroundImage(boolean val)
	{
		parentHasBackgroundImage = val;
	}

	public void init(final Runnable onShare)
	{
		// Clearing first stops a repeated init from adding a second icon and label.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);

		if (parentHasBackgroundImage)
		{
			// The colour comes from the configured odd list colour; without a background image the
			// box gets the media box background instead.
			setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(ConfigurationManager.getConfig(context).getListColorOdd()));
		}
		else
		{
			setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		}

		ImageView icon = new ImageView(context);
		icon.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.ic_menu_share, false));
		LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margin and the padding above are raw pixels, not dp.
		iconLp.rightMargin = 10;
		addView(icon, iconLp);

		TextView label = new TextView(context);
		label.setText(R.string.share_app);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextColor(ThemeManager.getListTextColorTitle());
		// A width of 0 with weight 1 gives the label all the space the icon leaves.
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		setClickable(true);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With a null runnable the box still takes the tap but does nothing.
				if (onShare != null)
				{
					onShare.run();
				}
			}
		});
	}
}
