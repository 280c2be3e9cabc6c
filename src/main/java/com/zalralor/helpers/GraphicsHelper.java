package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;

/**
 * Bitmap and colour helpers: scaling, rotating, rounding, reflecting, and colours read from
 * plist dictionaries.
 */
public class GraphicsHelper {
	public static final String TAG = GraphicsHelper.class.getName();

	/** Longest side, in pixels, of a bitmap scaled by getScaledBitmap(Bitmap). */
	public static final int MAX_UPLOAD_SIZE = 800;

	/**
	 * The colour with its alpha replaced by alpha (0 transparent to 255 opaque).
	 */
	public static int changeAlpha(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * The colour held in a dictionary of components: keys r, g, b and a (or red, green, blue and
	 * alpha). Components are either 0-255 or, when none is above 1, fractions 0-1. A missing
	 * alpha is opaque, a missing colour component 0.
	 */
	public static int getColor(NSDictionary dict) {
		if (dict == null) return Color.BLACK;
		double r = component(dict, "r", "red", 0);
		double g = component(dict, "g", "green", 0);
		double b = component(dict, "b", "blue", 0);
		// -1 marks a missing alpha, because 0 is a valid fully transparent alpha.
		double a = component(dict, "a", "alpha", -1);
		// E.g. {r:1, g:0.5, b:0} counts as fractions and gives 255,128,0, while {r:128, g:64} is
		// taken as 0-255. {r:1, g:1, b:1} is white, not near-black.
		boolean fractions = r <= 1 && g <= 1 && b <= 1 && a <= 1;
		double scale = fractions ? 255d : 1d;
		int alpha = a < 0 ? 255 : clamp(a * scale);
		return Color.argb(alpha, clamp(r * scale), clamp(g * scale), clamp(b * scale));
	}

	private static double component(NSDictionary dict, String key, String longKey, double def) {
		NSObject value = dict.objectForKey(key);
		if (value == null) value = dict.objectForKey(longKey);
		if (value == null) return def;
		try {
			// Numbers stored as text or as plist reals both parse; anything unreadable falls back
			// to def.
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int clamp(double v) {
		// Rounds, then keeps the result in 0-255, e.g. 300 gives 255 and -4 gives 0.
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}

	/**
	 * A copy of bitmap with its corners rounded by radius (in bitmap pixels).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Starts fully transparent, so pixels outside the rounded rectangle stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap only where the mask was drawn. Only the mask's alpha matters,
		// not its black colour, and the mask must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * bitmap scaled to width x height; the source is left as it is.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		// createScaledBitmap throws for a size of 0 or less, so each side is kept at 1 pixel or
		// more.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	/**
	 * bitmap scaled down, keeping its proportions, so that its longest side is at most
	 * MAX_UPLOAD_SIZE; a smaller bitmap is returned as it is.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longest = Math.max(w, h);
		if (longest <= MAX_UPLOAD_SIZE) return bitmap;
		// E.g. 1600x1200 gives ratio 0.5 and 800x600; 4000x30 gives 800x6.
		float ratio = (float) MAX_UPLOAD_SIZE / longest;
		return getScaledBitmap(bitmap, Math.round(w * ratio), Math.round(h * ratio));
	}

	/**
	 * size (in dip) in pixels for the screen density of context.
	 */
	public static int getScaledSizeBasedOnDensity(int size, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// E.g. 48 dip at density 1.5 gives 72 pixels.
		return Math.round(size * density);
	}

	/**
	 * bitmap rotated clockwise by degrees; 0 returns bitmap itself.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Any multiple of 360, negative ones included, returns bitmap itself; negative degrees
		// rotate anticlockwise.
		if (bitmap == null || degrees % 360 == 0) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * bitmap with its mirror image below it, gap pixels apart. The reflection shows the lower
	 * reflectionPercent (0-1) of the image and fades out downwards.
	 */
	public static Bitmap makeReflectedImageView(Bitmap bitmap, int gap, float reflectionPercent) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Clamped to 0-1 and at least one row, since createBitmap refuses a height of 0. E.g.
		// height 200 and 0.3 gives 60 rows.
		int reflectionHeight = Math.max(1, Math.round(height * Math.max(0f, Math.min(1f, reflectionPercent))));

		Matrix matrix = new Matrix();
		// Flipping the bottom rows puts the image's bottom edge next to the gap, like a mirror.
		matrix.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(bitmap, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

		Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		reflection.recycle();

		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN scales the reflection by the gradient's alpha, 0x70 at the gap fading to 0 at the
		// bottom; the gradient's colour is ignored.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), paint);
		return result;
	}
}
