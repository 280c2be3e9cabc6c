/*
 * Thin wrappers over android.util.Log at debug, error, info and warning levels that drop any
 * message Utils.isEmpty rejects, such as an absent exception message.
 */
package com.zalralor.helpers;

import android.util.Log;

public class Logger {
	public static void logd(String TAG, String message) {
		if (!Utils.isEmpty(message)) Log.d(TAG, message);
	}
	
	public static void loge(String TAG, String message) {
		if (!Utils.isEmpty(message)) Log.e(TAG, message);
	}
	
	public static void logi(String TAG, String message) {
		if (!Utils.isEmpty(message)) Log.i(TAG, message);
	}
	
	public static void logw(String TAG, String message) {
		if (!Utils.isEmpty(message)) Log.w(TAG, message);
	}
}
