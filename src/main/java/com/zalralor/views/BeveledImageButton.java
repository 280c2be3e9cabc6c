package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

/**
 * A button with a beveled icon on the left of its caption. The icon is tinted with the configured
 * colour; ViewBuilder.button styles the box and the caption (getButtonText) and sets the click
 * action on the whole button.
 */
public class BeveledImageButton extends LinearLayout
{
	public static final String TAG = BeveledImageButton.class.getName();

	private Context context;
	private ImageView icon;
	private TextView buttonText;

	public BeveledImageButton(Context context)
	{
		super(context);
		this.context = context;
		// Both constructors build the icon and caption at once, so getButtonText and setIcon work
		// right after construction.
		init();
	}

	public BeveledImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);
		setClickable(true);

		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Hidden until setIcon is called, so a button without an icon shows only its caption.
		icon.setVisibility(GONE);
		LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconLp.rightMargin = 5;
		addView(icon, iconLp);

		buttonText = new TextView(context);
		buttonText.setGravity(Gravity.CENTER_VERTICAL);
		// Width 0 with weight 1 gives the caption all the width beside the icon.
		addView(buttonText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	public TextView getButtonText()
	{
		return buttonText;
	}

	public void setIcon(int resId)
	{
		icon.setImageDrawable(ThemeManager.getColoredBitmap(resId, false));
		icon.setVisibility(VISIBLE);
	}
}
