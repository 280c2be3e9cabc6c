package com.zalralor.helpers;

/**
 * Plist keys are kept as string resources (R.string.K_*); get returns the key a resource holds.
 */
public class Keys {

	public static String get(int resId) {
		// Resolved through AppContext on every call, so AppContext must be set by then.
		return AppContext.get().getString(resId);
	}
}
