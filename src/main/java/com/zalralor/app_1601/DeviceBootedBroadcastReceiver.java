/*
 * Broadcast receiver that only writes a debug log line when an intent arrives and does nothing
 * else with it.
 */
package com.zalralor.app_1601;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.helpers.Logger;

public class DeviceBootedBroadcastReceiver extends BroadcastReceiver {
	
	public static final String TAG = DeviceBootedBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		try {
			Logger.logd(TAG, "*****************DEVICE BOOTED *************************");
		} catch (Exception e) {
			Logger.logd(TAG, e.getLocalizedMessage());
		}
	}
}
