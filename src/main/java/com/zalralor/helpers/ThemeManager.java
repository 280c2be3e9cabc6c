package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * Colours and drawables of the app's theme, all made from the colours of the configuration
 * (ConfigurationManager): list rows alternate the even and odd list colours, pressed and
 * highlighted things take the info colour, texts take the list text colours. Every call makes a
 * new drawable, so no two views share one by accident.
 */
public class ThemeManager {
	public static final String TAG = ThemeManager.class.getName();

	/** Alpha of row and box colours drawn over a background image. */
	public static final int ALPHA_OVER_IMAGE = 170;

	/**
	 * StateListDrawable and ColorStateList take the first entry that matches. The empty
	 * STATE_DEFAULT matches any state, so it must come last.
	 */
	private static final int[] STATE_PRESSED	= new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_SELECTED	= new int[] { android.R.attr.state_selected };
	private static final int[] STATE_FOCUSED	= new int[] { android.R.attr.state_focused };
	private static final int[] STATE_DEFAULT	= new int[] {};

	//================================================================================
	// COLOURS OF THE CONFIGURATION
	//================================================================================

	private static ConfigurationManager conf() {
		// Callers check this for null and then fall back to a fixed colour.
		return ConfigurationManager.getConfig(AppContext.get());
	}

	private static Resources res() {
		return AppContext.get().getResources();
	}

	static int listColorOdd() {
		ConfigurationManager c = conf();
		return c != null ? c.getListColorOdd() : Color.BLACK;
	}

	static int listColorEven() {
		ConfigurationManager c = conf();
		return c != null ? c.getListColorEven() : Color.DKGRAY;
	}

	/** The row colour of a list position: even positions the even colour, odd ones the odd. */
	static int listColor(int position) {
		// A negative position gives -1 here and so takes the odd colour.
		return position % 2 == 0 ? listColorEven() : listColorOdd();
	}

	static int windowColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getWindowBackground() : Color.BLACK;
	}

	static int headerColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getHeaderColor() : Color.BLACK;
	}

	static int navigationTabColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getNavigationTabColor() : Color.GRAY;
	}

	static int bodyColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getListTextColorBody() : Color.LTGRAY;
	}

	/** Colour of text on something drawn in the info colour (a pressed row, a button). */
	static int highlightTextColor() {
		return contrastColor(getInfoColor());
	}

	/** Black or white, whichever reads better on color. */
	static int contrastColor(int color) {
		// Weighted brightness from 0 to 1. Yellow (255,255,0) gives 0.886 and gets black text. Red
		// gives 0.299 and mid-grey 128 gives 0.502, and both get white text.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255d;
		return luminance > 0.6 ? Color.BLACK : Color.WHITE;
	}

	/** color with its red, green and blue multiplied by factor (below 1 darker, above lighter). */
	static int shade(int color, float factor) {
		// Alpha is kept and each channel is capped at 255: 200 times 0.65 gives 130, and 200 times
		// 1.5 gives 255.
		return Color.argb(Color.alpha(color),
				Math.min(255, Math.round(Color.red(color) * factor)),
				Math.min(255, Math.round(Color.green(color) * factor)),
				Math.min(255, Math.round(Color.blue(color) * factor)));
	}

	/** The colour of highlights: pressed rows, buttons, selected icons, info texts. */
	public static int getInfoColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getListTextColorInfo() : Color.LTGRAY;
	}

	/** The colour of titles. */
	public static int getTitleColor() {
		ConfigurationManager c = conf();
		return c != null ? c.getListTextColorTitle() : Color.WHITE;
	}

	/** Text colour on the navigation (header) bar: black or white against the header colour. */
	public static int getNavigationTextColor() {
		return contrastColor(headerColor());
	}

	public static ColorStateList getListTextColorTitle() {
		return textColorStates(getTitleColor());
	}

	public static ColorStateList getListTextColorInfo() {
		return textColorStates(getInfoColor());
	}

	public static ColorStateList getListTextColorBody() {
		return textColorStates(bodyColor());
	}

	/** color, and the highlight text colour while pressed or selected. */
	static ColorStateList textColorStates(int color) {
		// Pressed and selected rows are drawn in the info colour, so their text takes that
		// colour's contrast colour.
		int pressed = highlightTextColor();
		return new ColorStateList(
				new int[][] { STATE_PRESSED, STATE_SELECTED, STATE_DEFAULT },
				new int[] { pressed, pressed, color });
	}

	//================================================================================
	// TINTED IMAGES
	//================================================================================

	/**
	 * The drawable resource resId painted in color, keeping its shape (its alpha).
	 */
	public static BitmapDrawable getColoredBitmap(int resId, int color) {
		Resources rez = res();
		// mutate keeps the colour filter on this copy and off other drawables loaded from the same
		// resource.
		Drawable source = rez.getDrawable(resId).mutate();
		// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1.
		int w = Math.max(1, source.getIntrinsicWidth());
		int h = Math.max(1, source.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		source.setBounds(0, 0, w, h);
		// SRC_IN keeps the source's alpha and replaces its colour, so only the shape survives.
		source.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		source.draw(canvas);
		return new BitmapDrawable(rez, bitmap);
	}

	/**
	 * The drawable resource resId painted in the info colour when highlighted (a favourite that
	 * is on, say), otherwise in the title colour.
	 */
	public static BitmapDrawable getColoredBitmap(int resId, boolean highlighted) {
		return getColoredBitmap(resId, highlighted ? getInfoColor() : getTitleColor());
	}

	/** An icon for the header bar, in the header's text colour. */
	public static BitmapDrawable getActionBarIcon(int resId) {
		return getColoredBitmap(resId, getNavigationTextColor());
	}

	/** Stand-in image shown while a cover flow image loads: a framed box of the row colour. */
	public static Drawable getDefaultImage() {
		GradientDrawable d = new GradientDrawable();
		d.setColor(listColorEven());
		// A 2 px edge in the title colour at alpha 80.
		d.setStroke(2, GraphicsHelper.changeAlpha(getTitleColor(), 80));
		// Becomes the intrinsic size, in pixels, when the view sets none.
		d.setSize(250, 300);
		return d;
	}

	/** Semi-transparent dark strip behind titles written over images. */
	public static BitmapDrawable getTransparentTitleBackground() {
		int h = 32;
		Bitmap bitmap = Bitmap.createBitmap(1, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			bitmap.setPixel(0, y, Color.argb(110 + (90 * y) / (h - 1), 0, 0, 0));
		return new BitmapDrawable(res(), bitmap);
	}

	/** A right-pointing chevron in color, for the arrows of rows. */
	static Drawable getArrowDrawable(int color) {
		Path path = new Path();
		// Drawn in a 10 by 16 box that PathShape scales to the bounds. The path is left open so it
		// strokes as a chevron, not a triangle.
		path.moveTo(2, 2);
		path.lineTo(8, 8);
		path.lineTo(2, 14);
		ShapeDrawable d = new ShapeDrawable(new PathShape(path, 10, 16));
		d.getPaint().setColor(color);
		d.getPaint().setStyle(Paint.Style.STROKE);
		d.getPaint().setStrokeWidth(2.5f);
		d.getPaint().setAntiAlias(true);
		// Intrinsic size in density pixels, so the arrow keeps its 10:16 shape on every screen.
		d.setIntrinsicWidth(dp(10));
		d.setIntrinsicHeight(dp(16));
		return d;
	}

	private static int dp(int size) {
		Context context = AppContext.get();
		// Without a context, sizes stay in raw pixels.
		return context == null ? size : GraphicsHelper.getScaledSizeBasedOnDensity(size, context);
	}

	//================================================================================
	// LISTS
	//================================================================================

	/**
	 * The plain background of the row at position (no pressed state).
	 * @param glossy adds a light gloss over the top of the row.
	 */
	public static Drawable getListBackground(int position, boolean glossy) {
		// 255 draws the row fully opaque.
		return listBackground(position, 255, glossy);
	}

	static Drawable listBackground(int position, int alpha, boolean glossy) {
		return withGloss(GraphicsHelper.changeAlpha(listColor(position), alpha), glossy);
	}

	/**
	 * The background of the row at position, in the info colour while pressed or selected.
	 */
	public static StateListDrawable getListColorStates(int position, boolean glossy) {
		return getListColorStates(position, 255, glossy);
	}

	/**
	 * As getListColorStates(position, glossy), drawn with alpha (0-255) so that a background
	 * image shows through.
	 */
	public static StateListDrawable getListColorStates(int position, int alpha, boolean glossy) {
		// One highlight drawable serves the pressed, selected and focused states alike.
		Drawable highlight = withGloss(GraphicsHelper.changeAlpha(getInfoColor(), alpha), glossy);
		StateListDrawable states = new StateListDrawable();
		states.addState(STATE_PRESSED, highlight);
		states.addState(STATE_SELECTED, highlight);
		states.addState(STATE_FOCUSED, highlight);
		// Last, since it matches every state.
		states.addState(STATE_DEFAULT, listBackground(position, alpha, glossy));
		return states;
	}

	private static Drawable withGloss(int color, boolean glossy) {
		if (!glossy)
			return new ColorDrawable(color);
		GradientDrawable gloss = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x40ffffff, 0x12ffffff, 0x00ffffff });
		return new LayerDrawable(new Drawable[] { new ColorDrawable(color), gloss });
	}

	/** The line between list rows. */
	public static LayerDrawable getDivider() {
		// Title colour at alpha 50, about a fifth opaque.
		return new LayerDrawable(new Drawable[] {
				new ColorDrawable(GraphicsHelper.changeAlpha(getTitleColor(), 50)) });
	}

	/** A thin light line. */
	public static Drawable getWhiteHighlightLine() {
		// White at alpha 0x66, 40 % opaque.
		return new ColorDrawable(0x66ffffff);
	}

	public static Drawable getWindowBackground() {
		return new ColorDrawable(windowColor());
	}

	public static Drawable getTransparentDrawable() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

	/** color at alpha 170, so that a background image shows through. */
	public static Drawable getSemiTransparentDrawable(int color) {
		return new ColorDrawable(GraphicsHelper.changeAlpha(color, ALPHA_OVER_IMAGE));
	}

	/** A rounded box of the even row colour with a faint border, for grouped content. */
	public static Drawable getMediaBoxBackground() {
		GradientDrawable d = new GradientDrawable();
		// Alpha 220 of 255, nearly opaque.
		d.setColor(GraphicsHelper.changeAlpha(listColorEven(), 220));
		d.setCornerRadius(8f);
		d.setStroke(1, GraphicsHelper.changeAlpha(getTitleColor(), 60));
		return d;
	}

	/**
	 * A rounded box filled with color and edged with borderColor.
	 * @param radii the eight corner radii (see GradientDrawable.setCornerRadii); null uses radius
	 *        for every corner.
	 */
	public static Drawable getRoundedBackgroundWithColorAndBorder(int color, int borderColor, float radius, float[] radii) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		if (radii != null)
			d.setCornerRadii(radii);
		else
			d.setCornerRadius(radius);
		d.setStroke(1, borderColor);
		return d;
	}

	/**
	 * A rounded box shaded from startColor at the top to endColor at the bottom, edged with
	 * borderWidth pixels of borderColor (none for 0), all drawn with alpha (0-255).
	 */
	public static Drawable getTransparentDrawableWithRoundCorners(int startColor, int endColor, float radius,
			int borderColor, int borderWidth, int alpha) {
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				GraphicsHelper.changeAlpha(startColor, alpha), GraphicsHelper.changeAlpha(endColor, alpha) });
		d.setCornerRadius(radius);
		// A width of 0 or less draws no edge.
		if (borderWidth > 0)
			d.setStroke(borderWidth, GraphicsHelper.changeAlpha(borderColor, alpha));
		return d;
	}

	/** The date box of tour rows: a glossy, edged overlay laid over getCalendarBoxBackgroundColor. */
	public static Drawable getCalendarBoxBackground() {
		// Its radius of 6 matches getCalendarBoxBackgroundColor, so the overlay's edge lies on the
		// colour's corners.
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x50ffffff, 0x10ffffff, 0x00ffffff });
		d.setCornerRadius(6f);
		d.setStroke(1, 0x50000000);
		return d;
	}

	/** The colour of the date box of tour rows: the info colour. */
	public static Drawable getCalendarBoxBackgroundColor() {
		GradientDrawable d = new GradientDrawable();
		d.setColor(getInfoColor());
		// Same radius as getCalendarBoxBackground; change both together.
		d.setCornerRadius(6f);
		return d;
	}

	//================================================================================
	// NAVIGATION AND TABS
	//================================================================================

	/**
	 * The background of a navigation (tab bar) button in the navigation tab colour, darker when
	 * selected, drawn with alpha (0-255).
	 */
	public static Drawable getNavigationBackground(boolean selected, int alpha, boolean glossy) {
		// The selected button is 65 % as bright: a channel of 200 becomes 130.
		int color = selected ? shade(navigationTabColor(), 0.65f) : navigationTabColor();
		return withGloss(GraphicsHelper.changeAlpha(color, alpha), glossy);
	}

	/** A navigation button's background, with the selected look while pressed or selected. */
	public static StateListDrawable getNavigationColorStates(int alpha, boolean glossy) {
		StateListDrawable states = new StateListDrawable();
		states.addState(STATE_PRESSED, getNavigationBackground(true, alpha, glossy));
		states.addState(STATE_SELECTED, getNavigationBackground(true, alpha, glossy));
		states.addState(STATE_DEFAULT, getNavigationBackground(false, alpha, glossy));
		return states;
	}

	/** The body of a tab: the navigation tab colour, darker when not selected. */
	public static LayerDrawable getTabLayoutBackground(boolean selected) {
		// Here the unselected tab is the darker one, at 60 %, unlike getNavigationBackground.
		int color = selected ? navigationTabColor() : shade(navigationTabColor(), 0.6f);
		return new LayerDrawable(new Drawable[] { new ColorDrawable(color) });
	}

	/** The gloss laid over a tab, brighter on the selected tab. */
	public static LayerDrawable getGlossyTabBackground(boolean selected) {
		// Gloss alpha is 0x50 (80) on the selected tab and 0x28 (40) otherwise.
		int top = selected ? 0x50ffffff : 0x28ffffff;
		GradientDrawable gloss = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { top, 0x10ffffff, 0x00ffffff });
		return new LayerDrawable(new Drawable[] { gloss });
	}

	/** A gallery tab caption's background: a rounded, edged box when selected, else nothing. */
	public static GradientDrawable getGalleryTabBackground(boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(8f);
		if (selected) {
			d.setColor(listColorEven());
			d.setStroke(2, getInfoColor());
		} else {
			// When unselected, a clear fill and no edge, so only the caption shows.
			d.setColor(Color.TRANSPARENT);
		}
		return d;
	}

	//================================================================================
	// NESTED
	//================================================================================

	/**
	 * Speech bubbles of the fan wall.
	 */
	public static class ListBubble {

		/** The bubble: a rounded box of the odd row colour, in the info colour while pressed. */
		public static StateListDrawable backgroundColorStates() {
			StateListDrawable states = new StateListDrawable();
			states.addState(STATE_PRESSED, bubble(getInfoColor()));
			states.addState(STATE_SELECTED, bubble(getInfoColor()));
			// Default last, so the pressed and selected states take precedence.
			states.addState(STATE_DEFAULT, bubble(listColorOdd()));
			return states;
		}

		/**
		 * The bubble's pointer, a triangle of the bubble's colours.
		 * @param pointsLeft true for a pointer on the left of its bubble, pointing left.
		 */
		public static StateListDrawable arrowColorStates(boolean pointsLeft) {
			// The pointer uses the same colours as the bubble states, so pointer and bubble change
			// together.
			StateListDrawable states = new StateListDrawable();
			states.addState(STATE_PRESSED, arrow(getInfoColor(), pointsLeft));
			states.addState(STATE_SELECTED, arrow(getInfoColor(), pointsLeft));
			states.addState(STATE_DEFAULT, arrow(listColorOdd(), pointsLeft));
			return states;
		}

		public static ColorStateList textColorTitle() {
			return getListTextColorTitle();
		}

		public static ColorStateList textColorBody() {
			return getListTextColorBody();
		}

		private static Drawable bubble(int color) {
			GradientDrawable d = new GradientDrawable();
			d.setColor(color);
			d.setCornerRadius(10f);
			return d;
		}

		private static Drawable arrow(int color, boolean pointsLeft) {
			Path path = new Path();
			if (pointsLeft) {
				// A closed triangle in a 10 by 20 box. The left pointer's tip is at (0, 10), the
				// right one's at (10, 10).
				path.moveTo(10, 0);
				path.lineTo(0, 10);
				path.lineTo(10, 20);
			} else {
				path.moveTo(0, 0);
				path.lineTo(10, 10);
				path.lineTo(0, 20);
			}
			path.close();
			ShapeDrawable d = new ShapeDrawable(new PathShape(path, 10, 20));
			d.getPaint().setColor(color);
			d.getPaint().setAntiAlias(true);
			d.setIntrinsicWidth(dp(10));
			d.setIntrinsicHeight(dp(20));
			return d;
		}
	}

	/**
	 * Drawables of buttons.
	 */
	public static class Button {

		/** A round close button with a cross, in the info colour; darker while pressed. */
		public static StateListDrawable closeButton() {
			StateListDrawable states = new StateListDrawable();
			// 70 % as bright while pressed.
			states.addState(STATE_PRESSED, new CloseDrawable(shade(getInfoColor(), 0.7f)));
			states.addState(STATE_DEFAULT, new CloseDrawable(getInfoColor()));
			return states;
		}
	}

	/** A filled circle with a cross of the contrasting colour. */
	private static class CloseDrawable extends Drawable {
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint cross = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Density-scaled once, when the drawable is made.
		 */
		private final int size = dp(30);

		CloseDrawable(int color) {
			fill.setColor(color);
			cross.setColor(contrastColor(color));
			cross.setStyle(Paint.Style.STROKE);
			cross.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The circle fits the shorter side. With r = 45 the arms reach 18 px from the centre
			// and the stroke is 8.1 px, never under 2.
			float r = Math.min(b.width(), b.height()) / 2f;
			canvas.drawCircle(cx, cy, r, fill);
			float arm = r * 0.4f;
			// Set here rather than in the constructor because it depends on the bounds.
			cross.setStrokeWidth(Math.max(2f, r * 0.18f));
			canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, cross);
			canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, cross);
		}

		@Override
		public int getIntrinsicWidth() {
			return size;
		}

		@Override
		public int getIntrinsicHeight() {
			return size;
		}

		@Override
		public void setAlpha(int alpha) {
			// Replaces the alpha the colours carried.
			fill.setAlpha(alpha);
			cross.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			fill.setColorFilter(colorFilter);
			cross.setColorFilter(colorFilter);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			// Translucent because the corners outside the circle are clear.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
