package com.zalralor.helpers;

import android.os.Build;

/**
 * Platform version checks against the running SDK level.
 */
public class Versions {

	/** Android 2.2 (API 8) or later. */
	public static boolean minFroyo() {
		// SDK_INT is the level of the running device, not the level the app was built against.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/** Android 3.0 (API 11) or later. */
	public static boolean minHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
