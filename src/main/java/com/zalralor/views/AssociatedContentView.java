/*
 * init() rebuilds a horizontal row from the stored fields: an optional image, a weighted column of
 * up to three texts, and a lock icon at the end. A changed text or image url shows only after
 * init() runs again.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * The item a lock screen is about: its image, title, subtitle and detail, with a lock icon while
 * it is locked. The setters before init() only store; setLocked also updates a built view.
 */
public class AssociatedContentView extends LinearLayout
{
	public static final String TAG = AssociatedContentView.class.getName();

	/**
	 * Passed to the image's init as both the width and the height, so the requested thumbnail size
	 * is square.
	 */
	private static final int IMAGE_SIZE = 60;

	private Context context;
	private String contentImageUrl;
	private String title;
	private String subtitle;
	private String detail;
	private boolean locked;

	private ThreadedImageView image;
	private ImageView lockIcon;

	public AssociatedContentView(Context context)
	{
		super(context);
		this.context = context;
	}

	public AssociatedContentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public void setContentImageUrl(String url)
	{
		contentImageUrl = url;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
		// Null until init() has run; before that only the flag is stored, and init() applies it
		// when it builds the icon.
		if (lockIcon != null)
		{
			lockIcon.setVisibility(locked ? VISIBLE : GONE);
		}
	}

	public void init()
	{
		// Clears the views of any earlier init(), so calling it again does not stack a second row.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);
		setBackgroundDrawable(ThemeManager.getMediaBoxBackground());

		// When Utils.isEmpty rejects the url, no image view is made and the texts start at the
		// left padding.
		if (!Utils.isEmpty(contentImageUrl))
		{
			image = new ThreadedImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.init(null, null, IMAGE_SIZE, IMAGE_SIZE);
			LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageLp.rightMargin = 10;
			addView(image, imageLp);
			image.setImageUrl(contentImageUrl);
		}

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		addText(texts, title, 16, true, true);
		addText(texts, subtitle, 14, false, true);
		addText(texts, detail, 12, false, false);
		// Width 0 with weight 1 gives the text column all the space left between the image and the
		// lock icon, so the icon keeps its place at the right end.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		// The icon is added on every init and only its visibility follows locked, so setLocked can
		// toggle it later without a rebuild.
		lockIcon = new ImageView(context);
		lockIcon.setImageResource(R.drawable.lock_icon);
		lockIcon.setVisibility(locked ? VISIBLE : GONE);
		LayoutParams lockLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lockLp.leftMargin = 10;
		addView(lockIcon, lockLp);
	}

	private void addText(LinearLayout parent, String text, int sizeSp, boolean bold, boolean titleColor)
	{
		// A text that Utils.isEmpty rejects adds no view, so a missing subtitle leaves no blank
		// line.
		if (Utils.isEmpty(text))
		{
			return;
		}
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		tv.setTypeface(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL);
		tv.setTextColor(titleColor ? ThemeManager.getListTextColorTitle() : ThemeManager.getListTextColorInfo());
		parent.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
