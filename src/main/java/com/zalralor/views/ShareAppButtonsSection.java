package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

/**
 * A beveled share button (with the share icon) on a strip; a tap runs the runnable given to init. Over a
 * background image the strip is semi-transparent, otherwise it has no background of its own.
 */
public class ShareAppButtonsSection extends LinearLayout
{
	public static final String TAG = ShareAppButtonsSection.class.getName();

	private Context context;
	private boolean parentHasBackgroundImage = false;
	private BeveledImageButton shareButton;

	public ShareAppButtonsSection(Context context)
	{
		super(context);
		this.context = context;
	}

	public ShareAppButtonsSection(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setParentHasBackgroundImage(boolean val)
	{
		parentHasBackgroundImage = val;
	}

	public void init(final Runnable onShare, String buttonText)
	{
		// init() may be called again; the old button is removed first, so there are never two.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setPadding(10, 10, 10, 10);

		// setParentHasBackgroundImage() must come before init(). There is no else branch, so
		// without an image any background already set remains.
		if (parentHasBackgroundImage)
		{
			setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(ConfigurationManager.getConfig(context).getListColorOdd()));
		}

		// A new button each time, so a second init() never reuses the old button or its action.
		shareButton = new BeveledImageButton(context);
		shareButton.setIcon(R.drawable.ic_menu_share);
		ViewBuilder.button(shareButton, shareButton.getButtonText(), buttonText, onShare);
		addView(shareButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
