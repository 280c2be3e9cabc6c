/*
 * On each broadcast this reads the system airplane-mode setting. Only when the value differs from
 * the last one seen, or none has been seen yet, does it log the value, store it and forward it to
 * a media streamer. It uses the home screen's streamer if one is bound, and otherwise the widget's
 * if one exists. Exceptions are logged and go no further.
 */
package com.zalralor.app_1601;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.helpers.Logger;
import com.zalralor.widget.MoroWidgetProvider;

public class ServiceStateBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * This is null until the first broadcast, so the first reading always counts as a change.
	 * Being static, it keeps the last value between onReceive calls.
	 */
	public static Boolean airplaneMode;
	public static final String TAG = ServiceStateBroadcastReceiver.class.getName();

    @Override
    public void onReceive( Context context, Intent intent )
    {
        try
        {
            // A missing setting reads as 0, which means airplane mode is off.
            boolean isAirplaneModeOn = Settings.System.getInt( context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0 ) != 0;
            // The null check comes first because comparing with a null Boolean would throw when it
            // is unboxed.
            if( airplaneMode == null || isAirplaneModeOn != airplaneMode )
            {
                Logger.logi( TAG, "AirplaneMode = " + isAirplaneModeOn );
                airplaneMode = isAirplaneModeOn;

                if( AbstractHome.isMediaStreamerBound() )
                    AbstractHome.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
                else if (MoroWidgetProvider.getMediaStreamer() != null)
                    MoroWidgetProvider.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
            }
        }
        catch( Exception e )
        {
            Logger.loge( TAG, e.getMessage() );
        }
    }
}
