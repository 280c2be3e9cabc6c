/*
 * Alternate home activity, locked to portrait and built around a paged launcher grid. onCreate
 * runs the AbstractHome setup, skipping the background for the coverflow style. It then links the
 * launcher to its page indicator, optionally sets a grid background image, registers a call-state
 * listener, adds a header image sized from launcher settings, and attaches or hides the media
 * player. Launcher settings come from one data row read into launcherData at the start of
 * onCreate; initHeaderImage and initMediaPlayer depend on it. onDestroy cleans up the player and
 * unregisters the listener.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zalralor.app_1601.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.Utils;
import com.zalralor.launcher.LauncherHorizontalView;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.views.MediaPlayerLayoutPro;
import com.zalralor.views.PageControl;

public class HomePro extends AbstractHome
{

	public static final String TAG = HomePro.class.getName();

	/**
	 * Read once from configuration in onCreate, before any init method that calls getValue on it.
	 */
	private DataRow launcherData;
	private MediaPlayerLayoutPro mediaPlayer;
	private ImageView headerImageView;
	private MyPhoneStateListener phoneListener;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.home_pro);

		launcherData = confMan.getLauncherData();
		
		// kHomeViewStyle defaults to "default"; only "coverflow", in any letter case, skips the
		// background setup.
		if (!confMan.getValue("kHomeViewStyle", "default").equalsIgnoreCase("coverflow")) {
			super.initBackground();
		}
		super.initWindowContainer();
		super.initSearchControls();
		initButtonGrid();
		initButtonGridBackground();
		initTelephonyMgr();
		initHeaderImage();
		initMediaPlayer();

		DataAccess.setSuspendTimeoutNotifications(false);
		handler.postDelayed(checkForBatchDownload, 2000);

		hideActionBar();
	}


	private void initButtonGrid()
	{
		LauncherHorizontalView launcherView = (LauncherHorizontalView) findViewById(R.id.launcher);
		// Gives the launcher its page indicator view.
		launcherView.setPageControl((PageControl) findViewById(R.id.page_control));
	}


	private void initButtonGridBackground()
	{
		String url = confMan.getGridBackgroundUrl();

		if (!Utils.isEmpty(url))
		{
			ImageView gridBg = (ImageView) findViewById(R.id.launcher_bg);

			// The image is fetched synchronously on the calling thread. An empty URL or a null
			// bitmap leaves the background view as the layout defines it; FIT_XY stretches the
			// image to fill the view.
			Bitmap bgImageBitMap = ImageAccess.getInstance().getImage(url, context);
			if (bgImageBitMap != null)
			{
				gridBg.setImageBitmap(bgImageBitMap);
				gridBg.setScaleType(ScaleType.FIT_XY);
				gridBg.setVisibility(View.VISIBLE);
			}
		}
	}


	private void initHeaderImage()
	{
		// Each launcher value must parse as an int, otherwise Integer.parseInt throws
		// NumberFormatException.
		final int buttonHeight = Integer.parseInt(launcherData.getValue("button_height"));
		final int buttonY = Integer.parseInt(launcherData.getValue("button_margin_y"));
		final int rows = Integer.parseInt(launcherData.getValue("rows"));
		final int deviceHeight = Utils.getDeviceHeight(context);

		// Screen height left after all button rows, minus 50 px. Example: height 800, buttons 100
		// high with a margin of 20, 3 rows gives 800 - 120 * 3 - 50 = 390.
		final int headerHeight = deviceHeight - ((buttonHeight + buttonY) * rows) - 50;

		String headerUrl = launcherData.getValue("header_image_small");

		// Only gates whether a header is added; the header's actual height comes from the bitmap's
		// aspect ratio, not from headerHeight.
		if (!Utils.isEmpty(headerUrl) && (headerHeight > 0))
		{
			Bitmap headerBitmap = ImageAccess.getInstance().getImage(headerUrl, context);

			if (headerBitmap != null)
			{
				RelativeLayout header = new RelativeLayout(context);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				header.setLayoutParams(layoutParams);
		        
				headerImageView = new ImageView(context);
				headerImageView.setImageBitmap(headerBitmap);
				headerImageView.setScaleType(ScaleType.FIT_CENTER);

				final int imageWidth = Utils.getDeviceWidth(context);
				// Scales the bitmap to full screen width while keeping its aspect ratio,
				// multiplying before dividing to keep integer precision. Example: a 640x200 bitmap
				// on a 480 px wide screen gives 200 * 480 / 640 = 150.
				final int imageHeight = headerBitmap.getHeight() * imageWidth / headerBitmap.getWidth();

				layoutParams = new ViewGroup.LayoutParams(imageWidth, imageHeight);
				headerImageView.setLayoutParams(layoutParams);
				header.addView(headerImageView);
				// Added as the last child of windowContainer, after the search controls were set
				// up.
				windowContainer.addView(header);
			}
			// Raises the search button to the top of its parent's drawing order; this also runs
			// when the bitmap was null.
			searchButton.bringToFront();
		}

	}


	private void initMediaPlayer()
	{
		mediaPlayer = (MediaPlayerLayoutPro) findViewById(R.id.media_player);

		String playerEnabled = launcherData.getValue("player_enabled");
		// When player_enabled counts as false by Utils.isFalse, the player is hidden and never
		// attached.
		if (Utils.isFalse(playerEnabled))
		{
			mediaPlayer.setVisibility(View.GONE);
		}
		else
		{
			if (mediaPlayer != null)
				mediaPlayer.attach();
		}
	}


	/**
	 * Handles calls the same way as Home: it records the play state once as a call starts, pauses
	 * on ringing or off-hook, and on idle resumes only a paused stream that was playing.
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
		private int callState = TelephonyManager.CALL_STATE_IDLE;

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			MediaPlayerService mediaStreamer = AbstractHome.getMediaStreamer();

			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				if (mediaStreamer != null)
				{
					if (mediaStreamer.getPlayerState() == MediaPlayerStates.PAUSED && mediaPlayer.wasPlaying())
					{
						mediaStreamer.resume();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaStreamer != null)
				{
					if (callState == TelephonyManager.CALL_STATE_IDLE)
						mediaPlayer.setWasPlaying(mediaStreamer.isPlaying());
					mediaStreamer.pause();
				}
				break;
			default:
				break;
			}
			// Saved after the switch, so the next event sees this one as the previous state.
			callState = state;
		}
	}


	private void initTelephonyMgr()
	{
		phoneListener = new MyPhoneStateListener();
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// mediaPlayer is checked for null before cleanup; the call listener is then unregistered
		// with LISTEN_NONE.
		if (mediaPlayer != null)
		{
			mediaPlayer.cleanup();
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

}
