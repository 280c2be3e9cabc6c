package com.zalralor.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zalralor.app_1601.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.cache.ImageAccess;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.BeveledImageButton;

import java.util.List;

/**
 * Styles the screens' views from the theme (ThemeManager): texts, rows, lists, buttons and
 * backgrounds. Text methods return the view they were given, so calls can be chained.
 */
public class ViewBuilder {
	public static final String TAG = ViewBuilder.class.getName();

	private static final int[] STATE_PRESSED	= new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_DEFAULT	= new int[] {};

	private static Handler uiHandler;

	//================================================================================
	// TEXTS
	//================================================================================

	private static <T extends TextView> T text(T view, String text, float sizeSp, ColorStateList color, boolean bold) {
		// A null view is returned as null, so chained calls pass it along without failing.
		if (view == null) return null;
		view.setText(text == null ? "" : text);
		// Sizes are in sp, so they follow the user's font size setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTextColor(color);
		view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}

	public static <T extends TextView> T titleText(T view, String text) {
		return text(view, text, 16, ThemeManager.getListTextColorTitle(), false);
	}

	public static <T extends TextView> T titleTextLarge(T view, String text) {
		return text(view, text, 20, ThemeManager.getListTextColorTitle(), true);
	}

	public static <T extends TextView> T subTitleText(T view, String text) {
		return text(view, text, 14, ThemeManager.getListTextColorTitle(), true);
	}

	public static <T extends TextView> T bodyText(T view, String text) {
		return text(view, text, 14, ThemeManager.getListTextColorBody(), false);
	}

	public static <T extends TextView> T bodyTextLarge(T view, String text) {
		return text(view, text, 16, ThemeManager.getListTextColorBody(), false);
	}

	/** Info text in the info colour, which stays the same when its row is pressed. */
	public static <T extends TextView> T infoText(T view, String text) {
		return infoText(view, text, false);
	}

	/**
	 * Info text in the info colour.
	 * @param withStates true turns it to the highlight text colour while its row is pressed.
	 */
	public static <T extends TextView> T infoText(T view, String text, boolean withStates) {
		// valueOf gives a single colour for every state, so the text does not change when the row
		// is pressed.
		ColorStateList colors = withStates ? ThemeManager.getListTextColorInfo()
				: ColorStateList.valueOf(ThemeManager.getInfoColor());
		return text(view, text, 13, colors, false);
	}

	public static <T extends TextView> T timeAgoText(T view, String text) {
		return text(view, text, 12, ThemeManager.getListTextColorInfo(), false);
	}

	/** A row's rank or line number: large, bold, in the info colour. */
	public static <T extends TextView> T rowNumberText(T view, String text) {
		return text(view, text, 22, ThemeManager.getListTextColorInfo(), true);
	}

	public static <T extends TextView> T headerTitleText(T view, String text) {
		return text(view, text, 18, ThemeManager.getListTextColorTitle(), true);
	}

	public static <T extends TextView> T headerSubTitleText(T view, String text) {
		return text(view, text, 14, ThemeManager.getListTextColorInfo(), false);
	}

	/** The caption under a cover flow: large, centred, with a shadow to read over images. */
	public static <T extends TextView> T coverFlowTitleText(T view, String text) {
		if (view == null) return null;
		titleTextLarge(view, text);
		view.setGravity(Gravity.CENTER);
		// The shadow has a blur radius of 2, is offset 1 pixel right and down, and is black at
		// 0xC0 alpha (about 75% opaque).
		view.setShadowLayer(2f, 1f, 1f, 0xC0000000);
		return view;
	}

	/**
	 * Right-aligns the view when its text is written right to left (Hebrew, Arabic...), judged by
	 * its first letter with a strong direction; other texts are left as they are.
	 */
	public static <T extends TextView> T RtlText(T view) {
		if (view == null) return null;
		if (isRtl(view.getText())) {
			// The vertical part of the gravity is kept, and only the horizontal part becomes
			// RIGHT.
			int vertical = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			view.setGravity(vertical | Gravity.RIGHT);
			// setTextDirection only exists from API 17, so older devices get the right alignment
			// alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				view.setTextDirection(View.TEXT_DIRECTION_RTL);
		}
		return view;
	}

	private static boolean isRtl(CharSequence text) {
		if (text == null) return false;
		// Only the first letter with a strong direction counts. Digits, spaces and punctuation are
		// skipped, and text with no strong letter is not treated as RTL.
		for (int i = 0; i < text.length(); i++) {
			byte d = Character.getDirectionality(text.charAt(i));
			if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
				return true;
			if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
				return false;
		}
		return false;
	}

	//================================================================================
	// BUTTONS
	//================================================================================

	private static Drawable states(Drawable pressed, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, and the empty STATE_DEFAULT
		// matches every state. The pressed entry must therefore be added first, or it is never
		// shown.
		states.addState(STATE_PRESSED, pressed);
		states.addState(STATE_DEFAULT, normal);
		return states;
	}

	/** A rounded box of the info colour, darker while pressed. */
	private static Drawable buttonBackground(float radius) {
		int color = ThemeManager.getInfoColor();
		int border = ThemeManager.shade(color, 0.7f);
		return states(ThemeManager.getRoundedBackgroundWithColorAndBorder(border, border, radius, null),
				ThemeManager.getRoundedBackgroundWithColorAndBorder(color, border, radius, null));
	}

	/** A click on view runs action, when there is one. */
	private static void onClick(View view, final Runnable action) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) action.run();
			}
		});
	}

	/**
	 * A button (or any text view) in the info colour with text, without a click action.
	 */
	public static <T extends TextView> T button(T button, String text) {
		return button(button, text, null);
	}

	/**
	 * A button (or any text view) in the info colour with text; a click runs action (none when
	 * action is null).
	 */
	public static <T extends TextView> T button(T button, String text, final Runnable action) {
		if (button == null) return null;
		button.setText(text == null ? "" : text);
		button.setTextColor(ThemeManager.highlightTextColor());
		button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		int left = button.getPaddingLeft(), top = button.getPaddingTop();
		int right = button.getPaddingRight(), bottom = button.getPaddingBottom();
		// Setting a background drawable replaces the view's padding with the drawable's own, so
		// the padding read just above is put back afterwards.
		button.setBackgroundDrawable(buttonBackground(6f));
		button.setPadding(left, top, right, bottom);
		// A null action leaves any listener that was set earlier on the button.
		if (action != null) onClick(button, action);
		return button;
	}

	/**
	 * A beveled image button: its caption view buttonText gets text in the title colour, the
	 * button a box in the row colour; a click runs action (none when action is null).
	 */
	public static BeveledImageButton button(BeveledImageButton button, TextView buttonText, String text, final Runnable action) {
		if (button == null) return null;
		titleText(buttonText, text);
		button.setBackgroundDrawable(states(ThemeManager.getRoundedBackgroundWithColorAndBorder(
				ThemeManager.getInfoColor(), ThemeManager.shade(ThemeManager.getInfoColor(), 0.7f), 8f, null),
				ThemeManager.getMediaBoxBackground()));
		if (action != null) onClick(button, action);
		return button;
	}

	/**
	 * The comment count bubble of a row: the count in a rounded box of the info colour; a click
	 * runs action (none when action is null). An empty count shows 0.
	 */
	public static void commentBubble(RelativeLayout control, String count, final Runnable action) {
		if (control == null) return;
		// The count view already in the bubble is reused, so styling a recycled row again does not
		// add a second count on top.
		TextView countView = findTextView(control);
		if (countView == null) {
			countView = new TextView(control.getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			control.addView(countView, lp);
		}
		// A null or empty count shows "0".
		countView.setText(Utils.isEmpty(count) ? "0" : count);
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		countView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		countView.setTextColor(ThemeManager.highlightTextColor());
		countView.setGravity(Gravity.CENTER);

		control.setBackgroundDrawable(buttonBackground(8f));
		// The bubble is at least 30 units wide, scaled to the screen density by GraphicsHelper.
		control.setMinimumWidth(GraphicsHelper.getScaledSizeBasedOnDensity(30, control.getContext()));
		control.setVisibility(View.VISIBLE);

		if (action != null) {
			onClick(control, action);
		} else {
			// A recycled row may still hold an earlier listener. Without an action, that listener
			// is cleared and the bubble stops taking taps.
			control.setOnClickListener(null);
			control.setClickable(false);
		}
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	//================================================================================
	// ROWS
	//================================================================================

	private static int alpha(boolean hasBackground) {
		// 255 is fully opaque, used when there is no image behind the list.
		return hasBackground ? ThemeManager.ALPHA_OVER_IMAGE : 255;
	}

	/** Gives an arrow view a chevron in the title colour, or tints the image it has. */
	private static void arrow(ImageView arrow) {
		if (arrow == null) return;
		// A chevron is added only when the view has no image. An image from the layout is tinted
		// instead.
		if (arrow.getDrawable() == null)
			arrow.setImageDrawable(ThemeManager.getArrowDrawable(ThemeManager.getTitleColor()));
		else
			arrow.setColorFilter(ThemeManager.getTitleColor(), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Colours a list row by its position (even and odd rows alternate), in the info colour while
	 * pressed, semi-transparent when the list has a background image.
	 */
	public static void listViewRow(View row, int position, boolean hasBackground, ImageView arrow) {
		listViewRow(row, position, hasBackground, arrow, true);
	}

	/**
	 * As listViewRow(row, position, hasBackground, arrow); highlight false keeps the row's colour
	 * when pressed, for rows that do nothing when tapped.
	 */
	public static void listViewRow(View row, int position, boolean hasBackground, ImageView arrow, boolean highlight) {
		if (row == null) return;
		if (highlight)
			row.setBackgroundDrawable(ThemeManager.getListColorStates(position, alpha(hasBackground), false));
		else
			row.setBackgroundDrawable(ThemeManager.listBackground(position, alpha(hasBackground), false));
		arrow(arrow);
	}

	/** Colours a view as the row at position, without a pressed state. */
	public static void rowColorNoHighlight(View view, int position, boolean hasBackground) {
		if (view == null) return;
		view.setBackgroundDrawable(ThemeManager.listBackground(position, alpha(hasBackground), false));
	}

	/**
	 * Colours a view as the row at position with a pressed state, and makes a tap run action. The
	 * selectables (texts inside the view) follow the pressed state of the view.
	 */
	public static void rowColorHighlight(View view, int position, boolean hasBackground, final Runnable action,
			ImageView arrow, List<View> selectables) {
		if (view == null) return;
		view.setBackgroundDrawable(ThemeManager.getListColorStates(position, alpha(hasBackground), false));
		arrow(arrow);
		if (selectables != null) {
			for (View selectable : selectables) {
				if (selectable == null) continue;
				// Not clickable, so the view's pressed state reaches it.
				selectable.setClickable(false);
				selectable.setFocusable(false);
				if (selectable instanceof TextView) {
					TextView tv = (TextView) selectable;
					// A text colour that already has states is kept. A plain colour is turned into
					// states built from the current colour.
					if (!tv.getTextColors().isStateful())
						tv.setTextColor(ThemeManager.textColorStates(tv.getCurrentTextColor()));
				}
			}
		}
		// The row is clickable even when action is null, so it still shows its pressed state and
		// the selectables follow it.
		view.setClickable(true);
		onClick(view, action);
	}

	/**
	 * An action row (layout action_row): its text, its icon in the title colour (hidden when
	 * iconId is not a resource), arrow and row colour. The row's ActionRowViewHolder tells whether
	 * the list has a background image.
	 */
	public static void actionRow(View rowView, String text, int iconId, int position) {
		if (rowView == null) return;
		boolean hasBackground = false;
		// A tag that is not an ActionRowViewHolder counts as no background image, which gives
		// fully opaque rows.
		if (rowView.getTag() instanceof ActionRowViewHolder)
			hasBackground = ((ActionRowViewHolder) rowView.getTag()).parentHasBackground;

		View arrow = rowView.findViewById(R.id.right_arrow);
		listViewRow(rowView, position, hasBackground, arrow instanceof ImageView ? (ImageView) arrow : null);

		View actionText = rowView.findViewById(R.id.action_text);
		if (actionText instanceof TextView)
			titleText((TextView) actionText, text);

		View actionIcon = rowView.findViewById(R.id.action_icon);
		if (actionIcon instanceof ImageView) {
			// Resource ids are positive, so 0 or a negative iconId hides the icon.
			if (iconId > 0) {
				((ImageView) actionIcon).setImageDrawable(ThemeManager.getColoredBitmap(iconId, false));
				actionIcon.setVisibility(View.VISIBLE);
			} else {
				actionIcon.setVisibility(View.GONE);
			}
		}
	}

	/** A sub-menu row: as an action row, with its caption and icon. */
	public static void subMenuRow(View rowView, String caption, int icon, int position) {
		actionRow(rowView, caption, icon, position);
	}

	//================================================================================
	// LISTS
	//================================================================================

	private static void styleList(ListView list) {
		// A transparent cache colour hint stops a solid colour from covering the background while
		// the list scrolls.
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		// Rows draw their own pressed state.
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setDivider(ThemeManager.getDivider());
		// setDivider resets the height to the drawable's own height, so the height of 1 pixel must
		// be set after it.
		list.setDividerHeight(1);
	}

	/**
	 * Styles the list and sets its adapter. A tap on a row goes to the adapter when it is an
	 * OnItemClickListener.
	 */
	public static ListView listView(ListView list, ListAdapter adapter) {
		// An adapter that also implements OnItemClickListener handles its own row taps.
		AdapterView.OnItemClickListener listener = adapter instanceof AdapterView.OnItemClickListener
				? (AdapterView.OnItemClickListener) adapter : null;
		return listView(list, adapter, listener);
	}

	/**
	 * Styles the list, sets its adapter and sends row taps to listener.
	 */
	public static ListView listView(ListView list, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		if (list == null) return null;
		styleList(list);
		list.setAdapter(adapter);
		// A null listener leaves any listener set earlier on the list in place.
		if (listener != null)
			list.setOnItemClickListener(listener);
		return list;
	}

	/** listView with header above the rows; selectable tells whether the header takes taps. */
	public static ListView listViewWithHeader(ListView list, ListAdapter adapter, View header, boolean selectable) {
		if (list == null) return null;
		// On older platforms a header or footer added after setAdapter throws, so headers and
		// footers are always added before listView sets the adapter.
		addHeader(list, header, selectable);
		return listView(list, adapter);
	}

	/** listView with footer under the rows; selectable tells whether the footer takes taps. */
	public static ListView listViewWithFooter(ListView list, ListAdapter adapter, View footer, boolean selectable) {
		if (list == null) return null;
		addFooter(list, footer, selectable);
		return listView(list, adapter);
	}

	public static ListView listViewWithFooter(ListView list, ListAdapter adapter, View footer, boolean selectable,
			AdapterView.OnItemClickListener listener) {
		if (list == null) return null;
		addFooter(list, footer, selectable);
		return listView(list, adapter, listener);
	}

	public static ListView listViewWithHeaderAndFooter(ListView list, ListAdapter adapter, View header, View footer,
			boolean headerSelectable, boolean footerSelectable) {
		if (list == null) return null;
		addHeader(list, header, headerSelectable);
		addFooter(list, footer, footerSelectable);
		return listView(list, adapter);
	}

	// A header or footer already on the list is taken off first, so building a list twice does
	// not show it twice.
	private static void addHeader(ListView list, View header, boolean selectable) {
		if (header == null) return;
		list.removeHeaderView(header);
		list.addHeaderView(header, null, selectable);
	}

	private static void addFooter(ListView list, View footer, boolean selectable) {
		if (footer == null) return;
		list.removeFooterView(footer);
		list.addFooterView(footer, null, selectable);
	}

	/**
	 * Styles the expandable list, sets its adapter and sends child taps to listener.
	 */
	public static ExpandableListView expandableListView(ExpandableListView list, ExpandableListAdapter adapter,
			ExpandableListView.OnChildClickListener listener) {
		if (list == null) return null;
		styleList(list);
		// The child divider is set separately, because styleList only sets the divider between
		// groups.
		list.setChildDivider(ThemeManager.getDivider());
		list.setAdapter(adapter);
		if (listener != null)
			list.setOnChildClickListener(listener);
		return list;
	}

	/**
	 * Sets up a cover flow (a Gallery): its adapter, overlapping items, and its listeners (each
	 * may be null).
	 */
	public static void coverFlow(Gallery coverFlow, SpinnerAdapter adapter, AdapterView.OnItemClickListener clickListener,
			AdapterView.OnItemSelectedListener selectedListener) {
		if (coverFlow == null) return;
		coverFlow.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
		// A negative spacing makes neighbouring items overlap by 25 pixels.
		coverFlow.setSpacing(-25);
		// With this off, the selected listener runs only once a fling has settled, not for every
		// item that passes during the fling.
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setAdapter(adapter);
		if (clickListener != null)
			coverFlow.setOnItemClickListener(clickListener);
		if (selectedListener != null)
			coverFlow.setOnItemSelectedListener(selectedListener);
	}

	//================================================================================
	// BACKGROUNDS AND WINDOWS
	//================================================================================

	/** The configuration's window colour as the view's background. */
	public static void windowBackground(View view) {
		if (view == null) return;
		view.setBackgroundDrawable(ThemeManager.getWindowBackground());
	}

	/** The home header bar: the header colour under a light gloss. */
	public static void proHomeHeaderBar(View headerBar) {
		if (headerBar == null) return;
		GradientDrawable gloss = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x40ffffff, 0x10ffffff, 0x00ffffff });
		headerBar.setBackgroundDrawable(new LayerDrawable(new Drawable[] {
				new ColorDrawable(ThemeManager.headerColor()), gloss }));
	}

	/**
	 * Loads the image at url (through the image cache) off the UI thread and shows it in
	 * imageView, cropped to fill it.
	 */
	public static void backgroundImage(final String url, final ImageView imageView) {
		if (imageView == null || Utils.isEmpty(url)) return;
		// The context is read here, before the worker thread starts, so the thread never touches
		// the view.
		final Context context = imageView.getContext();
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageAccess.getInstance().getImage(url, context);
				// When no image can be loaded, the view is left exactly as it was.
				if (bitmap == null) return;
				// Views may only be changed on the main thread, so the result is posted through a
				// handler on the main looper.
				handler().post(new Runnable() {
					@Override
					public void run() {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}
		}, StringHelper.build(TAG, "->backgroundImage() ", url)).start();
	}

	/**
	 * The method is synchronized because worker threads call it concurrently. This way only one
	 * handler is ever created and shared.
	 */
	private static synchronized Handler handler() {
		if (uiHandler == null)
			uiHandler = new Handler(Looper.getMainLooper());
		return uiHandler;
	}

	/** A 32-bit window in the window colour, so that gradients and images show without banding. */
	public static void setWindowFlags(Activity activity) {
		Window window = activity.getWindow();
		// RGBA_8888 gives the window 8 bits per channel.
		window.setFormat(PixelFormat.RGBA_8888);
		window.setBackgroundDrawable(ThemeManager.getWindowBackground());
	}

	/** Dims what is behind the dialog. */
	public static void dialogDimBehind(Dialog dialog) {
		Window window = dialog.getWindow();
		if (window == null) return;
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		// dimAmount only takes effect when FLAG_DIM_BEHIND is set. A value of 0.6 darkens the
		// content behind the dialog by 60 percent.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
