package com.zalralor.streaming;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.Music;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerService extends AbstractService implements OnCompletionListener, OnPreparedListener, OnErrorListener,
																OnInfoListener, OnSeekCompleteListener, OnBufferingUpdateListener {
	
	public final static String TAG = MediaPlayerService.class.getName();
    public static final int STREAM_FORMAT_MP3 = 0;
    public static final String STREAM_FORMAT_MP3_STRING = "audio/mpeg";
    public static final int STREAM_FORMAT_LIVE = 1;
    public static final String STREAM_FORMAT_LIVE_STRING = "streaming";
    
    public static final int CALLBACK_DELAY = 1000;
    private static MediaPlayer mediaPlayer;
    private int currPlayingIndex;
    private String source;
    private WifiLock wifiLock;
    private boolean airplaneMode = false;
    private boolean mpegStream = false;
    private ConfigurationManager confMan;
    private Context context;
    private List<DataRow> playlist = new ArrayList<DataRow>();
    private String elapsedTime;
    private int progress;
    private StreamProxy proxy;
    private int streamFormat;
    private int currPlayerPosition;
    private DownloadThread downloadThread;
    private Handler handler;
    private final IBinder mBinder = new MediaStreamerBinder();
    private static ArrayList<MediaPlayerObserver> mObservers = new ArrayList<MediaPlayerObserver>();
    private MediaPlayerStates playerState;
 
	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.logd(TAG,"onCreate()");
		
		// The player stays LOADING until the playlist thread posts playlistReady.
		this.playerState = MediaPlayerStates.LOADING;
		context = getApplicationContext();
		confMan = ConfigurationManager.getConfig(context);
		source = confMan.getMusicUrl("0", "nolock");	
		Logger.logd(TAG, "MusicUrl: " + source);
		currPlayingIndex = 0;
		elapsedTime = "00:00";
		// Handler on the main looper, so playlistReady, bufferPlayComplete and progress updates
		// run on the main thread even when posted from worker threads.
		if (handler == null){
			handler = new Handler(Looper.getMainLooper());
		}
	
		getPlaylist();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		 Logger.logd(TAG, "onCompletion()");

		 try{
			 // For an MP3 item completion advances to the next index; setNextItem wraps it to 0
			 // past the end.
			 if (streamFormat == STREAM_FORMAT_MP3){
				currPlayingIndex++;
				playerState = MediaPlayerStates.COMPLETED;
				broadcastStateChanged(playerState);
				handler.post(playlistReady);
			 } else {
				// Live stream reached the end of the buffered file; continue from the current position unless paused
				if (playerState != MediaPlayerStates.PAUSED){
					playerState = MediaPlayerStates.COMPLETED;
					broadcastStateChanged(playerState);
					// Saved so onPrepared can seek back to roughly where the buffered file ran
					// out.
					currPlayerPosition = mp.getCurrentPosition();
					handler.post(bufferPlayComplete);
				}	
			 }
		 } catch (Exception e) {
			;
		 }
		 
	}
	
	private Runnable playlistReady = new Runnable() {
		
		public void run() { 
			// Playback starts when start-up music is enabled or an item has just completed, and
			// nothing is playing; otherwise the state becomes IDLE.
			if((confMan.isMusicAtStartUp() || playerState == MediaPlayerStates.COMPLETED) && playerState != MediaPlayerStates.PLAYING) {
				makePlayer();
			} else {
				playerState = MediaPlayerStates.IDLE;
			}
			broadcastStateChanged(playerState);
		}
	};
	
	private Runnable bufferPlayComplete = new Runnable() {
		
		public void run() {
			Logger.logd(TAG, "bufferPlayComplete()");
			playerState = MediaPlayerStates.LOADING;
			broadcastStateChanged(playerState);
			
			try {
				// An MP3 live stream is reopened from its URL; any other live stream reloads the
				// partly downloaded file, which has grown since the last prepare.
				if (mpegStream == true) {
					streamLive(playlist.get(currPlayingIndex).getValue("url"));
				} else {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(downloadThread.getFd());
					mediaPlayer.prepare();
				}
			} catch(Exception e) {
				// If reloading fails, a fresh player is built for the current item.
				makePlayer();
			}
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		
		Logger.logd(TAG, "onPrepared()");
		
		if (streamFormat == STREAM_FORMAT_MP3) {
			broadcastStateChanged(MediaPlayerStates.LOADING);
		} else {
			// Live playback resumes 100 ms past the saved position; currPlayerPosition is reset to
			// 0 in setNextItem, so a new item starts near its beginning.
			mp.seekTo(this.currPlayerPosition + 100);
		}
		
		start();
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Logger.loge(TAG, "onError()");
		
		try {
			playerState = MediaPlayerStates.COMPLETED;
			broadcastStateChanged(playerState);
			progress = 0;
		} catch (Exception ex) {
			Logger.loge(TAG, ex.getMessage());
		}
		
		// The player is released and cleared, so resume() builds a new one.
		this.destroy(true);
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	
	
	/**
	 * Start streaming the current playlist item.
	 */
	public void startStreaming() {
		
		Logger.logd(TAG, "startStreaming()");
		
		//Stop old player instance if one is already created
		this.destroy(false);
		
		playerState = MediaPlayerStates.LOADING;
		broadcastStateChanged(playerState); //Broadcast state
		makePlayer();
		
	}
	
	/**
	 * Start streaming the given item, adding it to the playlist if it is not already there.
	 */
	public void startStreaming(DataRow item) {
		
		Logger.logd(TAG, "startStreaming()");
		
		//Stop old player instance if one is already created
		this.destroy(false);
		
		playerState = MediaPlayerStates.LOADING;
		broadcastStateChanged(playerState); //Broadcast state
		this.currPlayingIndex = addNewItem(item);
		makePlayer();
		
	}
	
	/**
	 * Replace the playlist with the given items and start streaming from the first one.
	 */
	public void startStreaming(ArrayList<DataRow> items) {
		
		Logger.logd(TAG, "startStreaming()");
		
		//Stop old player instance if one is already created
		this.destroy(false);
		
		// The given list becomes the playlist itself, so later changes to it by the caller show up
		// here.
		this.playlist = items;
		this.currPlayingIndex = 0;
		makePlayer();
		
	}
	
	/**
	 * Start playing the stream retrieved from the playlist.
	 */
	public void start() {
		
		Logger.logd(TAG, "start()");
	
		try {		
			//Start the stream
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				this.progress = 0;
				
				startProgressCalculator();
				playerState = MediaPlayerStates.PLAYING;
				broadcastStateChanged(playerState); //Broadcast state
			}
			
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
	}
	
	/**
	 * Seek the media player to a certain position based on a percentage.
	 * 
	 * @param seekPercentage The percent of progress to seek to where the duration seeking range is the
	 * 						 minimum and the total runtime is the maximum. ex. 43% -> 43
	 */
	public void seekTo(int seekPercentage) {
		
		if(mediaPlayer != null) {
			
			try {
				int duration = mediaPlayer.getDuration();
				// Example: duration 240000 ms and 43 percent give 103200 ms.
				int newPosition = (int) ((float) duration * seekPercentage / 100.0f);
				mediaPlayer.seekTo(newPosition);
			} catch (IllegalStateException e) {
				Logger.loge(TAG, " Illegal State Exception on seekTo");
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			}
		}
		
	}
	
	public int getStreamFormat() {
		return this.streamFormat;
	}
	
	/**
	 * Pause playback
	 */
	public void pause() {
		
		Logger.logd(TAG, "pause()");
		
		hideNotification();
		
		try {
			playerState = MediaPlayerStates.PAUSED;
			broadcastStateChanged(playerState);
			
			// Live streams are not paused in place; the player is released and the livestream
			// cache cleared, and resume() rebuilds it.
			if(streamFormat == STREAM_FORMAT_MP3) {
				mediaPlayer.pause();
			} else {
				try {
					destroyNoStateChange();
					ImageAccess.getInstance().clearLivestreamCache(context);
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
			}			
		} catch (Exception ex) {
			;
		}
		
	}
	
	/**
	 * Resume playback after having paused.
	 */
	public void resume() {
		
		Logger.logd(TAG, "resume()");

		try {
			// A live item, or a player cleared after an error, falls to makePlayer, which builds a
			// new player rather than restarting the old one; an MP3 that is already playing goes on.
			if(streamFormat == STREAM_FORMAT_MP3 && mediaPlayer != null && !mediaPlayer.isPlaying()) { 
				mediaPlayer.start();
				startProgressCalculator();
				playerState = MediaPlayerStates.PLAYING;
				broadcastStateChanged(playerState); //Broadcast state
			} else if(streamFormat != STREAM_FORMAT_MP3 || mediaPlayer == null) {
				makePlayer();				
			}
			showNotification();
		} catch (Exception ex) {
			Logger.loge(TAG, ex.getMessage());
		}
		
	}
	
	/**
	 * Play the next item in the playlist.
	 */
	public void playNextItem() {
		
		Logger.logd(TAG, "playNextItem()");
		
		//First just stop the player
		destroy(false);

		//Get the next item
		currPlayingIndex = currPlayingIndex + 1;
		
		//Init the media player and start play
		makePlayer();
		
	}
	
	/**
	 * Plays the previous item in the playlist.
	 */
	public void playPrevItem() {
		
		Logger.logd(TAG, "playPrevItem()");
		
		// Going back stops at index 0, while playNextItem wraps past the end through setNextItem.
		if(currPlayingIndex > 0) {
			//First just stop the player
			destroy(false);
			
			//Get the previous item
			currPlayingIndex = currPlayingIndex - 1;
			
			//Init the media player and start play
			makePlayer();
		}
		
	}
	
	/**
	 * Destroy the service; stops and releases the player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.logd(TAG, "onDestroy()");
		
		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		
		this.destroy(true);
		
	}
	
	public void destroy(boolean kill) {
		
		Logger.logd(TAG, "onDestroy(): " + kill);
		
		if(mediaPlayer != null){
			try{
				if(mediaPlayer.isPlaying()) { mediaPlayer.stop(); }
			} catch(IllegalStateException ex) {
				Logger.loge(TAG, ex.getMessage());
			}	
			
			// release() runs even when stop() failed; the reference is cleared only when kill is
			// true.
			mediaPlayer.release();
			this.playerState = MediaPlayerStates.DESTROYED;
			broadcastStateChanged(playerState);
			
			if(kill){
				mediaPlayer = null;
			}
		}			
	}
	
	public boolean getAirplaneMode() {
		return this.airplaneMode;
	}
	
	private void destroyNoStateChange() {

		Logger.logd(TAG, "destroyNoStateChange()");
		
		try {
			mediaPlayer.stop();
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		
		try {
			mediaPlayer.release();
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		
	}

	public DataRow getCurrentPlayingItem() {
		DataRow row = null;
		
		try {
			row = playlist.get(currPlayingIndex);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return row;
	}
	
	public MediaPlayerStates getPlayerState() {
		return this.playerState;
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	public String getElapsedTime() {
		return this.elapsedTime;
	}
	
	public boolean isPlaying() {
		
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.isPlaying();
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}		
	}
	
	public List<DataRow> getCurrentPlaylist() {
		return this.playlist;
	}
	
	/**
	 * Reschedules itself each second only while playing, so it stops on its own after pause or
	 * completion, sending one final progress update.
	 */
	private void startProgressCalculator() {
		
		try {
			final Runnable updater = new Runnable() {
		    	public void run() {
		    		try {
		    			if (mediaPlayer.isPlaying()) { 
		    				// Example: position 30000 ms of 120000 ms gives 25.
		    				progress = (int) (((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration()) * 100f);
		    				makeTime();
							startProgressCalculator();
		    			}
		    			
		    			broadcastProgressChanged(progress, elapsedTime);
					} catch (Exception e) {
						Logger.loge(TAG, e.getMessage());
					}
		        }
		    };
		    
		    handler.postDelayed(updater, CALLBACK_DELAY);
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	    
	}
	
	private void makeTime() {
		int currPos = mediaPlayer.getCurrentPosition();
		String seconds = "";
		String minutes = "";
		// Builds the format "%02d" used for every time field.
		String fmt = String.format("%%0%dd", 2);
		currPos = currPos / 1000;
		seconds = String.format(fmt, currPos % 60);
		// Example: 3725 s gives hours 1, minutes 02, seconds 05, shown as "01:02:05".
		minutes = String.format(fmt, (currPos % 3600) / 60);
		int hours = currPos / 3600;
		if (hours > 0) {
			String hoursStr = String.format(fmt, hours);
			elapsedTime = hoursStr + ":" + minutes + ":" + seconds;
		} else {
			elapsedTime = minutes + ":" + seconds;
		}
	}
	
	public void getPlaylist() {
		ThreadFactory.newThread(new Runnable() {
		    public void run() {
		    			
				try {
					MusicModel musicModel = new MusicModel(source, context);
					
					playlist = musicModel.getData();			
					
					if(confMan.isMusicAtStartUp()) {
						
						//See if there is a playlist set to start up
						ArrayList<DataRow> autoPlaylist = musicModel.getStartUpMusic();
							
						// Start-up items are removed and reinserted at the front, so they play
						// first and appear only once.
						playlist.removeAll(autoPlaylist);
						playlist.addAll(0, autoPlaylist);
					}
					
					handler.post(playlistReady);
					
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
		    }
		}, StringHelper.build(TAG, "->", "getPlaylist()")).start();
	}

	private void makePlayer() {

		Logger.logd(TAG, "makePlayer()");

		// The old player is released (again, where the caller destroyed it first) before it is
		// replaced.
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

		playerState = MediaPlayerStates.LOADING;

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		this.setNextItem();
	}
	
	private void setNextItem() {
		
		Logger.logd(TAG, "setNextItem()");
		
		try {
			currPlayerPosition = 0;
			
			//Wrap around to the first item when the index is beyond the end of the playlist
			if(currPlayingIndex > playlist.size() - 1) {
				currPlayingIndex = 0;
			}
			
			//Set the stream format indicator
			if (playlist.get(currPlayingIndex).getValue("streamformat").equals(STREAM_FORMAT_MP3_STRING)) {
				streamFormat = STREAM_FORMAT_MP3;
			} else {
				streamFormat = STREAM_FORMAT_LIVE;
			}
			
			String playUrl = playlist.get(currPlayingIndex).getValue("url");
			
			Logger.logd(TAG, "Url: " + playUrl);
			
			switch (streamFormat) {
			case STREAM_FORMAT_MP3:
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.prepareAsync();
				break;
			case STREAM_FORMAT_LIVE:
				streamLive(playUrl);
				break;
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
	}
	
	private void streamLive(String playUrl) {
		
		Logger.logd(TAG,"streamLive()");

		// The stream is looked at over the network, which the main thread may not do, so from there
		// the work goes on on a worker thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final String url = playUrl;
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					try {
						streamLive(url);
					} catch (Exception e) {
						Logger.loge(TAG, e.getMessage());
					}
				}
			}, StringHelper.build(TAG, "->", "streamLive()")).start();
			return;
		}

		String metaData = "";
		try {
			// First attempt to discover whether the playstream is MP3
			// by checking the meta data
			HttpClient httpClient = HttpClient.getInstance(context);
			URLConnection urlConn = httpClient.makeUrlConnectionMozillaCompliant(playUrl);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String inputLine;
			// A stream that answers with audio has no end, so its type is its meta data; a page
			// (such as a server's status page) is read whole.
			String type = String.valueOf(urlConn.getContentType());
			if (type.startsWith("audio/")) metaData = type;

			while (!type.startsWith("audio/") && (inputLine = in.readLine()) != null) {
				metaData += inputLine;
			}
			in.close();
		} catch (Exception ex) {
			Logger.loge(TAG, ex.getMessage());
		}

		// The user may have moved to another item while the stream was looked at.
		if (!playUrl.equals(getCurrentPlayingItem().getValue("url"))) return;

		if (metaData.contains(STREAM_FORMAT_MP3_STRING)) {
			mpegStream = true;
		} else {
			mpegStream = false;
		}
		
		//Play MP3 streams directly, anything else from a buffered file
		if (mpegStream == true) { 
			
			// Playback using proxy approach on older platforms
			int sdkVersion = 0;
			try {
				sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			} catch (NumberFormatException e) {
			}

			// Platforms below SDK 8 play MP3 streams through the local proxy, which is started
			// once and reused.
			if (sdkVersion < Build.VERSION_CODES.FROYO) { 
				if(proxy == null) {
					proxy = new StreamProxy();
					proxy.init();
					proxy.start();
				}
				playUrl = String.format("http://127.0.0.1:%d/%s",
						proxy.getPort(), playUrl);
			}
	        
			// reset() returns the player to idle so a new data source can be set even if it was
			// used before.
			synchronized (this) {
				mediaPlayer.reset();
				
				try {
					mediaPlayer.setDataSource(playUrl);
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
			}

		} else {
			
			// Called by DownloadThread once enough bytes are buffered; it skips setup if playback
			// has already started.
			Runnable callback = new Runnable() {

				public void run() {
					try {
						if(playerState != MediaPlayerStates.PLAYING) {
							mediaPlayer.setDataSource(downloadThread.getFd());
							mediaPlayer.prepareAsync();
						}
					} catch(Exception e) {
						;
					}
				}
				
			};
			
			downloadThread = new DownloadThread(context, playlist.get(currPlayingIndex), callback);
			downloadThread.start();
		}
	}
	
	private int addNewItem(DataRow item) {
			
		for (int i = 0; i < playlist.size(); i++) {
			// Items are matched by guid, so an item already in the list is reused by index and not
			// added twice.
			if(playlist.get(i).getValue("guid").equals(item.getValue("guid"))) {
				return i;
			}
		}
	
		playlist.add(item);
		
		return playlist.size() - 1;
	}

	private Notification notification;
	
	@SuppressWarnings("deprecation")
	private void showNotification() {
	    
		int icon = R.drawable.icon;
	    try {
			
			CharSequence tickerText = context.getResources().getString(R.string.now_playing) + " " + getCurrentPlayingItem().getValue("title");
		    long when = System.currentTimeMillis(); 

		    Intent notificationIntent = new Intent(context, Music.class);
		    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		    notification = new Notification(icon, tickerText, when);			
		    notification.setLatestEventInfo(context, tickerText, "", contentIntent);
		    
		    // Prevent notification from being cleared
		    notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    
		    Logger.logi(TAG, "New notification created");
		    
			// Running in the foreground with an ongoing notification keeps playback going while
			// the app is in the background.
			startForeground(TAG.hashCode(), notification);	
			
			//Keep a WiFi lock
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			// The lock is created once and reused, so hideNotification always reaches a lock held
			// earlier.
			if (wifiLock == null) wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			if(!wifiLock.isHeld()) {			
				wifiLock.acquire();
			}
		    
	    } catch (Exception e) {
	    	Logger.loge(TAG, " Error in showNotification: " + e.getMessage());
	    	
	    	Log.e(TAG, "exception", e);
	    	
    	}
	}

	private void hideNotification() {
		stopForeground(true);
		
		if (wifiLock != null) {
			if (wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	public static void registerObserver(MediaPlayerObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public static void unRegisterObserver(MediaPlayerObserver observer) {
		if (mObservers.contains(observer)) {
			mObservers.remove(observer);
		}
	}
	
	public void broadcastStateChanged(MediaPlayerStates state) {
		Logger.logd(TAG, "broadcastStateChanged: " + state);
		
		// PLAYING shows the notification and takes the WiFi lock; PAUSED and COMPLETED drop both;
		// other states leave them unchanged.
		if(state == MediaPlayerStates.PLAYING) {
			showNotification();
		} else if (state == MediaPlayerStates.PAUSED || state == MediaPlayerStates.COMPLETED) {
			hideNotification();
		}
		
		for (MediaPlayerObserver observer : mObservers) {
			if (observer != null) {
				observer.handleStateChanged(state);
			}
		}
	}
	
	public void broadcastProgressChanged(int progressState, String time) {
		for (MediaPlayerObserver observer : mObservers) {
			if (observer != null) {
				observer.handleProgressChanged(progressState, time);
			}
		}
	}
	
	public void broadcastAirplaneModeChanged(boolean isAirplaneMode){
		this.airplaneMode = isAirplaneMode;
		
		for (MediaPlayerObserver observer : mObservers) {
			if (observer != null) {
				observer.handleAirplaneModeChanged(isAirplaneMode);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.logd(TAG, "onBind()");
		return mBinder;
	}

	public class MediaStreamerBinder extends Binder {
		
		public MediaPlayerService getService() {
			Logger.logd(TAG, "getService()");
			return MediaPlayerService.this;
		}
	}
}
