/*
 * Plays one Brightcove video full screen in landscape, with the video id and API token taken from
 * the intent extras. onCreate sets up the window and player view. playVideo then fetches the video
 * with HTTP delivery through ReadAPI on a worker thread and hands it back to the UI thread to load
 * and start.
 */
package com.zalralor.brightcove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.R;
import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;

import java.util.logging.Logger;

public class BcPlayer extends Activity {

    public static final String TAG = BcPlayer.class.getName();
    
    private BCPlayerView player;
    private String APIToken;
    /**
     * Read from the extras in onCreate before playVideo uses it on the worker thread.
     */
    private long videoId;
    
 
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.bc_player);
        
        Bundle extras = getIntent().getExtras();
        // Bundle.getLong yields 0 when the extra is missing.
        videoId = extras.getLong(IntentExtras.get("videoId"));
        APIToken = extras.getString(IntentExtras.get("APIToken"));

        player = (BCPlayerView) this.findViewById(R.id.player);
        playVideo();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    
    
    /**
     * Does nothing if the layout has no player view. Errors from the lookup are only printed, so a
     * failed load leaves an empty player and no message. The lookup goes over the network, which
     * the main thread may not use, so it runs on a worker thread and the player loads on the main one.
     */
    private void playVideo(){
        if(player != null){
            Logger log = Logger.getLogger("BCAndroidAPILogger");
            final ReadAPI readAPI = new ReadAPI(APIToken);
            // Routes ReadAPI logging to the named java.util.logging logger.
            readAPI.setLogger(log);
            readAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);

            ThreadFactory.newThread(new Runnable() {
                public void run() {
                    final Video video;
                    try {
                        video = readAPI.findVideoById(videoId, null, null);
                        // A missing video is only logged, leaving the player empty.
                        if(video != null){
                            // Views may only be touched on the UI thread, so loading and starting
                            // are posted there.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    player.load(video);
                                    player.start();
                                }
                            });
                        }else{
                            com.zalralor.helpers.Logger.logd(TAG, "Video is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
            }, TAG + "->playVideo()").start();
            
        }
    }

    
    
}
