/*
 * Handles any broadcast it receives by clearing the ImageAccess image cache and livestream cache,
 * then requesting garbage collection. An exception from either step is only logged, never thrown.
 */
package com.zalralor.app_1601;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.Logger;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = LowStorageSpaceBroadcastReceiver.class.getName();

	@Override
	public void onReceive(Context context,  Intent intent) {
		try {
			ImageAccess.getInstance().clearCache(context);
			ImageAccess.getInstance().clearLivestreamCache(context);
			System.gc();
		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
	}
}
