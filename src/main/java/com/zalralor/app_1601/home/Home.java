/*
 * Main home screen activity. onCreate inflates the layout, runs the shared AbstractHome setup,
 * registers a call-state listener and builds the header bar. The header's title is either a logo
 * image fetched on a background thread or, failing that, the app name as text. Its right button
 * becomes QR, check-in or nothing, depending on configuration. The call listener pauses the media
 * stream while a call rings or is answered, and resumes it afterwards only if it was playing. A
 * check-in result reaching onActivityResult is passed to the check-in listener the header created.
 * onDestroy cleans up the player and unregisters the listener.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1601.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.constants.RequestCodes;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.userActions.OnCheckinClickListener;
import com.zalralor.userActions.OnQRClickListener;
import com.zalralor.userActions.OnRecentActivityClickListener;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

public class Home extends AbstractHome
{

	public static final String TAG = Home.class.getName();

	private OnCheckinClickListener checkinClickListener;

	/**
	 * Also holds the was-playing flag that MyPhoneStateListener writes when a call starts and
	 * reads when it ends.
	 */
	private MediaPlayerLayout mediaPlayer;

	private MyPhoneStateListener phoneListener;

	/**
	 * Only assigned when the logo URL is non-empty; headerLogoReady is posted only from that
	 * branch, so it never sees this field unset.
	 */
	private ImageView headerLogo;

	/**
	 * Runs on the handler after the background fetch finishes, and asks ImageAccess for the logo
	 * again; a null bitmap falls back to the text title, so a failed fetch still shows the app
	 * name.
	 */
	private Runnable headerLogoReady = new Runnable()
	{
		@Override
		public void run()
		{
			Bitmap bm = ImageAccess.getInstance().getImage(confMan.getHeaderLogoUrl(), context);
			if (bm != null)
			{
				headerLogo.setImageBitmap(bm);
				headerLogo.setVisibility(View.VISIBLE);
			}
			else
			{
				createTextTitle();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Looked up before initTelephonyMgr registers the listener, because the listener's
		// callbacks read this field.
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		super.initBackground();
		super.initWindowContainer();
		super.initSearchControls();

		initTelephonyMgr();
		createHomeHeader();

		new NavigationBar(this, AppSections.HOME, (LinearLayout) findViewById(R.id.navigation_container));
		DataAccess.setSuspendTimeoutNotifications(false);
		// Schedules the inherited checkForBatchDownload runnable to run 2000 ms from now on the
		// activity's handler.
		handler.postDelayed(checkForBatchDownload, 2000);
		mediaPlayer.reattach(true);
	}


	/**
	 * Creates the header title/logo, the recent activity button and the home action button.
	 */
	private void createHomeHeader()
	{
		hideActionBar();

		RelativeLayout headerBarWrapper = (RelativeLayout) this.findViewById(R.id.header_bar_wrapper);
		ViewBuilder.proHomeHeaderBar(headerBarWrapper);

		//Header/Navigation image:
		final String logoUrl = confMan.getHeaderLogoUrl();

		if (!Utils.isEmpty(logoUrl))
		{
			headerLogo = (ImageView) findViewById(R.id.header_logo);
			headerLogo.setScaleType(ScaleType.CENTER_INSIDE);
			
			// The logo is fetched off the calling thread; the result is shown through
			// handler.post(headerLogoReady) rather than touched from this worker thread.
			Thread thread = ThreadFactory.newThread(new Runnable()
			{
				@Override
				public void run()
				{
					ImageAccess.getInstance().getImage(logoUrl, context);
					handler.post(headerLogoReady);
				}
			}, StringHelper.build(TAG, "->createHomeHeader() retrieve header bar image"));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
		else
		{
			createTextTitle();
		}

		String homeActionType = confMan.getValue("kHomeActionType");

		ImageView leftIcon = (ImageView) findViewById(R.id.left_icon);
		leftIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_activity_icon));
		leftIcon.setOnClickListener(new OnRecentActivityClickListener(this));

		ImageView rightIcon = (ImageView) findViewById(R.id.right_icon);
		// Matching is exact and case-sensitive. "checkin" also needs non-empty check-in services:
		// with kHomeActionType "checkin" and none configured, the else branch runs and only the
		// divider is hidden.
		if ("qr".equals(homeActionType))
		{
			rightIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_qr_icon));
			rightIcon.setOnClickListener(new OnQRClickListener(this));
		}
		else if ("checkin".equals(homeActionType) && !Utils.isEmpty(confMan.getCheckinServices()))
		{
			rightIcon.setImageDrawable(ThemeManager.getActionBarIcon(R.drawable.ab_checkin_icon));
			// Kept in a field so onActivityResult can forward the result; for any other action it
			// stays null, and onActivityResult then drops check-in results.
			checkinClickListener = new OnCheckinClickListener(this);
			rightIcon.setOnClickListener(checkinClickListener);
		}
		else
		{
			//If other features are disabled for the home screen, remove divider
			ImageView divider = (ImageView) findViewById(R.id.right_divider);
			divider.setVisibility(View.GONE);
		}
	}


	private void createTextTitle()
	{
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		ViewBuilder.titleText(headerTitle, confMan.getAppName());
		headerTitle.setGravity(Gravity.CENTER);
		headerTitle.setTextColor(ThemeManager.getNavigationTextColor());
		headerTitle.setVisibility(View.VISIBLE);
	}


	private void initTelephonyMgr()
	{
		phoneListener = new MyPhoneStateListener();
		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registration lasts until onDestroy passes the same listener with LISTEN_NONE.
		telephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The player is cleaned up and the call listener unregistered, so the telephony service
		// stops calling into this finished activity.
		mediaPlayer.cleanup();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case RequestCodes.CHECKIN:
			// The result is ignored when there is no check-in listener, no result intent, no
			// accountType extra, or an empty account type.
			if (checkinClickListener != null && data != null)
			{
				if (data.hasExtra(IntentExtras.get("accountType")))
				{
					String accountType = data.getStringExtra(IntentExtras.get("accountType"));
					if (!Utils.isEmpty(accountType))
					{
						checkinClickListener.checkin(accountType);
					}
				}
			}
			break;
		}
	}

	/**
	 * Example: the stream plays, a call rings (idle to ringing, flag set true, pause), is answered
	 * (ringing to offhook, flag untouched, pause again), then ends (offhook to idle, stream paused
	 * and flag true, so resume).
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
		/**
		 * Holds the previous call state; it starts idle, so the first ringing or off-hook event
		 * counts as the start of a call.
		 */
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
					// Resumes only a stream that is paused now and was playing when the call
					// began; a stream the user had stopped stays stopped.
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
					// Recorded before pausing and only as a call starts (an answered call rings, then
					// goes off-hook), so the idle state neither resumes a stream the user had stopped
					// nor forgets one that played.
					if (callState == TelephonyManager.CALL_STATE_IDLE)
						mediaPlayer.setWasPlaying(mediaStreamer.isPlaying());
					mediaStreamer.pause();
				}
				break;
			default:
				break;
			}
			// Updated after the switch, so each branch above compares against the state before
			// this event.
			callState = state;
		}
	}

}
