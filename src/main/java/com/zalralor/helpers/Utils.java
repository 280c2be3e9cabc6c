package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Map;

/**
 * Small checks and device facts used all over the app.
 */
public class Utils {

	public static final String TAG = Utils.class.getName();

	/** Share of the screen's width that getPreferredAvatarHeight gives. */
	private static final float PREFERRED_AVATAR_RATIO = 0.5F;

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/** Equal strings, where two nulls are equal too. */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Only an explicit false value, "false" in any case or "0", counts as false. */
	public static boolean isFalse(String s) {
		return "false".equalsIgnoreCase(s) || "0".equals(s);
	}

	/** A whole number, optionally negative, e.g. "42" or "-7"; null and "" are not. */
	public static boolean isNumeric(String s) {
		return s != null && s.matches("-?\\d+");
	}

	/**
	 * True when latestVersion is newer than currentVersion, comparing the dot-separated parts as
	 * numbers: compareVersion("1.2", "1.10") is true, compareVersion("1.2.0", "1.2") is false.
	 * A missing latest version is never newer; a missing current one is always older.
	 */
	public static boolean compareVersion(String currentVersion, String latestVersion) {
		if (isEmpty(latestVersion)) return false;
		if (isEmpty(currentVersion)) return true;
		// split takes a regex, so the dot is escaped. Trailing empty parts are dropped, so "1.2."
		// reads as "1.2".
		String[] current = currentVersion.trim().split("\\.");
		String[] latest = latestVersion.trim().split("\\.");
		int parts = Math.max(current.length, latest.length);
		for (int i = 0; i < parts; i++) {
			// Parts missing on the shorter side count as 0, so "1.2" and "1.2.0" are equal and
			// neither is newer.
			long c = i < current.length ? leadingNumber(current[i]) : 0;
			long l = i < latest.length ? leadingNumber(latest[i]) : 0;
			// The first part that differs decides. For "2.0" against "1.9", 2 > 1 gives true
			// without reading the rest.
			if (l != c) return l > c;
		}
		return false;
	}

	/** The digits a version part starts with, e.g. 3 for "3b"; 0 when there are none. */
	private static long leadingNumber(String part) {
		// The scan stops after 18 digits because any 18-digit run fits in a long, so parseLong
		// cannot overflow. For example, "1234567890123456789012" reads as 123456789012345678.
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/** The price in the device locale's currency format, e.g. "5" gives "$5.00"; other text is kept. */
	public static String getCurrencyDisplay(String price) {
		if (isEmpty(price)) return "";
		try {
			// The currency format of the default locale is looked up on every call, so a locale
			// change shows up on the next call.
			return NumberFormat.getCurrencyInstance().format(Double.parseDouble(price.trim()));
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/** Width of the screen in pixels in the current orientation. */
	public static int getDeviceWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/** Height of the screen in pixels in the current orientation. */
	public static int getDeviceHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Height for a full-width header image: the given share of the screen's long side, so a header
	 * is as tall in landscape as in portrait.
	 */
	public static int getPreviewAvatarHeight(float ratio) {
		DisplayMetrics metrics = getDisplayMetrics(AppContext.get());
		// Using the long side keeps the result the same in both orientations. On a 1080x1920
		// screen, a ratio of 0.25 gives 480 either way.
		return (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * ratio);
	}

	/** Height for a full-width featured image: half the width of the screen. */
	public static int getPreferredAvatarHeight() {
		// On a screen 1080 pixels wide this gives 540, and the result changes when the device is
		// rotated.
		return (int) (getDisplayMetrics(AppContext.get()).widthPixels * PREFERRED_AVATAR_RATIO);
	}

	/** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static boolean isLandscapeMode(Context context) {
		return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** True when some installed activity can handle the action on uri. */
	public static boolean isIntentAvailable(Context context, String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** True when the device has a connected network; false when it cannot tell. */
	public static boolean isNetworkUp() {
		Context context = AppContext.get();
		// Without a context there is no way to ask for the network state, so false is returned.
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Creates the file and its folders when missing; true when the file exists afterwards. */
	public static boolean ensureFileExists(String path) {
		File file = new File(path);
		if (file.exists()) return true;
		File parent = file.getParentFile();
		// The result of mkdirs is not checked. If the folders cannot be made, createNewFile throws
		// and false is returned.
		if (parent != null && !parent.exists()) parent.mkdirs();
		try {
			// createNewFile returns false when the file appeared between the exists check and this
			// call. Checking exists again counts that case as success.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			Logger.loge(TAG, e.getMessage());
			return false;
		}
	}

	/** Detaches and drops a view's background, so its bitmap can be freed. */
	public static void unbindBackgroundDrawables(View view) {
		if (view == null) return;
		Drawable background = view.getBackground();
		// Clearing the callback keeps the drawable from holding on to the view after it is
		// dropped.
		if (background != null) background.setCallback(null);
		view.setBackgroundDrawable(null);
	}
}
