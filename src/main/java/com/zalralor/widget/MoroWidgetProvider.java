/*
 * Keeps the player connection in static fields because a manifest receiver gets a fresh provider
 * object for each broadcast, so the binding, the service, the queued tap and the application
 * context must outlive any one call. A tap arrives as a broadcast to this same provider; onReceive
 * acts on the service at once, or stores the action and binds. onServiceConnected then registers
 * the observer, replays the stored action and redraws. Each redraw rebuilds the whole RemoteViews
 * from the service's state and pushes it to all placed widget ids. onDisabled unregisters the
 * observer and drops the binding.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zalralor.app_1601.Main;
import com.zalralor.app_1601.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

/**
 * The home-screen widget with the player: the now-playing title (or the app name), play/pause
 * and next. A button binds MediaPlayerService from the application context the first time, then
 * acts on it; the widget observes the service and redraws on every state change. The title opens
 * the app. The binding is kept while a widget is placed, so getMediaStreamer() gives the service
 * to others (ServiceStateBroadcastReceiver) when no home screen has it bound.
 */
public class MoroWidgetProvider extends AppWidgetProvider
{
	public static final String TAG = MoroWidgetProvider.class.getName();

	/**
	 * These actions serve both as the intent actions of the button PendingIntents and as the
	 * values perform() branches on; perform treats any action other than ACTION_NEXT as
	 * play/pause.
	 */
	public static final String ACTION_PLAY_PAUSE = "com.zalralor.widget.PLAY_PAUSE";
	public static final String ACTION_NEXT = "com.zalralor.widget.NEXT";

	private static MediaPlayerService mediaPlayerService = null;
	private static boolean mediaPlayerServiceBound = false;
	/**
	 * Holds at most one tap made while unbound; a second tap before the connection arrives
	 * replaces the first.
	 */
	private static String pendingAction = null;
	/**
	 * Refreshed on every onUpdate and onReceive; the connection and observer callbacks have no
	 * context of their own, and updateWidgets does nothing while this is still null.
	 */
	private static Context appContext;

	private static ServiceConnection mediaPlayerServiceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mediaPlayerService = ((MediaPlayerService.MediaStreamerBinder) service).getService();
			mediaPlayerServiceBound = true;
			// From here on, every state change of the service redraws the widget through the
			// observer.
			MediaPlayerService.registerObserver(observer);
			if (pendingAction != null)
			{
				// Replays the tap that triggered the bind, then clears it so a later reconnect
				// does not repeat it.
				perform(mediaPlayerService, pendingAction);
				pendingAction = null;
			}
			updateWidgets(appContext);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// With mediaPlayerService null, the redraw falls back to the app name and the play
			// icon.
			mediaPlayerServiceBound = false;
			mediaPlayerService = null;
			updateWidgets(appContext);
		}
	};

	private static MediaPlayerObserver observer = new MediaPlayerObserver()
	{
		public void handleStateChanged(MediaPlayerStates state)
		{
			updateWidgets(appContext);
		}

		// Progress ticks are ignored so the widget is not redrawn on every tick.
		public void handleProgressChanged(int progress, String elapsedTime)
		{
		}

		public void handleAirplaneModeChanged(boolean isAirplaneMode)
		{
			updateWidgets(appContext);
		}
	};

	/**
	 * Gives null until the first bind completes and again after onDisabled or a disconnect.
	 */
	public static MediaPlayerService getMediaStreamer()
	{
		return mediaPlayerService;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// A receiver's own context may not bind services, so the application context is kept for
		// binding and for the static callbacks.
		appContext = context.getApplicationContext();
		updateWidgets(appContext);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class turns the standard widget broadcasts into onUpdate and onDisabled calls;
		// only the two button actions are handled below.
		super.onReceive(context, intent);
		appContext = context.getApplicationContext();

		String action = intent.getAction();
		if (ACTION_PLAY_PAUSE.equals(action) || ACTION_NEXT.equals(action))
		{
			if (mediaPlayerServiceBound && mediaPlayerService != null)
			{
				// Redrawn straight away so the icon and title follow the tap without waiting for
				// an observer callback.
				perform(mediaPlayerService, action);
				updateWidgets(appContext);
			}
			else
			{
				// The action runs once the service is bound.
				pendingAction = action;
				appContext.bindService(new Intent(appContext, MediaPlayerService.class),
						mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		// The observer is removed first so no redraw arrives for a widget that is gone.
		MediaPlayerService.unRegisterObserver(observer);
		if (mediaPlayerServiceBound)
		{
			// A failed unbind is only logged; the fields are cleared anyway, so the next tap binds
			// afresh.
			try
			{
				context.getApplicationContext().unbindService(mediaPlayerServiceConnection);
			}
			catch (Exception e)
			{
				Logger.loge(TAG, e.getMessage());
			}
		}
		mediaPlayerServiceBound = false;
		mediaPlayerService = null;
	}

	/**
	 * Order of checks: next always skips; otherwise a playing service pauses, a PAUSED one
	 * resumes, and any other state starts streaming.
	 */
	private static void perform(MediaPlayerService service, String action)
	{
		if (ACTION_NEXT.equals(action))
		{
			service.playNextItem();
		}
		else if (service.isPlaying())
		{
			service.pause();
		}
		else if (service.getPlayerState() == MediaPlayerStates.PAUSED)
		{
			service.resume();
		}
		else
		{
			service.startStreaming();
		}
	}

	/** Draws every placed widget from the service's current state. */
	private static void updateWidgets(Context context)
	{
		// Null when the static callbacks fire before any onUpdate or onReceive has stored
		// appContext.
		if (context == null)
			return;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player);

		String title = null;
		boolean playing = false;
		// Read once into a local, so a disconnect that nulls the field cannot change it halfway
		// through the draw.
		MediaPlayerService service = mediaPlayerService;
		if (service != null)
		{
			playing = service.isPlaying();
			DataRow item = service.getCurrentPlayingItem();
			// A current item is shown only outside IDLE; in IDLE the title falls back to the app
			// name.
			if (item != null && service.getPlayerState() != MediaPlayerStates.IDLE)
				title = item.getValue("title");
		}
		if (Utils.isEmpty(title))
		{
			ConfigurationManager confMan = ConfigurationManager.getConfig(context);
			title = confMan == null ? context.getString(R.string.app_name) : confMan.getAppName();
		}

		views.setTextViewText(R.id.widget_title, title);
		views.setImageViewResource(R.id.widget_play_pause, playing ? R.drawable.ab_pause_icon : R.drawable.ab_play_icon);

		// Each button gets its own request code as well as its own action, so the two
		// PendingIntents stay separate.
		views.setOnClickPendingIntent(R.id.widget_play_pause, broadcast(context, ACTION_PLAY_PAUSE, 1));
		views.setOnClickPendingIntent(R.id.widget_next, broadcast(context, ACTION_NEXT, 2));

		Intent open = new Intent(context, Main.class);
		// Starting an activity from a non-activity context needs a new task.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_title,
				PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updates every placed instance of this provider, not only the ids a given onUpdate was
		// passed.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MoroWidgetProvider.class)), views);
	}

	private static PendingIntent broadcast(Context context, String action, int requestCode)
	{
		// An explicit intent to this provider, so the tap comes back to onReceive; FLAG_IMMUTABLE
		// is required for PendingIntents on recent Android releases.
		Intent intent = new Intent(context, MoroWidgetProvider.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
