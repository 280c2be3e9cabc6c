package com.zalralor;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** What the tests and the start runner share: the content server, the host's part of binding, running and reading screens. */
public final class AppHarness {

	private AppHarness() {
	}

	public static ContentServer startServer() throws Exception {
		new AppContext(RuntimeEnvironment.getApplication());
		// The data directory is resolved against the working directory.
		return ContentServer.start(ContentServer.DEFAULT_PORT, new File("stubs/data"));
	}

	/**
	 * The host's part of binding: a bindService to the player service gets the service's own binder. And the device's
	 * decoder: a media source that the server answers with audio plays for as long as its 32 kbit/s frames last.
	 */
	public static MediaPlayerService hostPlayerService() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			try {
				// The shadow keeps the address it was given in the field dataSource.
				String address = ReflectionHelpers.getField(source, "dataSource");
				HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
				// Any other answer gives no media info, so that source does not play.
				if (c.getResponseCode() != 200 || !String.valueOf(c.getContentType()).startsWith("audio/")) return null;
				try (InputStream in = c.getInputStream()) {
					// 32 kbit/s is 4000 bytes per second, or 4 bytes per millisecond, so bytes / 4
					// is the duration in ms. For example, 400,000 bytes last 100,000 ms.
					return new ShadowMediaPlayer.MediaInfo(in.readAllBytes().length / 4, 0);
				}
			} catch (Exception e) {
				return null;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MediaPlayerService.class);
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		// The same binder answers every bindService to this component, so the app and the test
		// share one service instance.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), binder);
		return service;
	}

	/** Runs the main looper while the app's worker threads answer, for about millis. */
	public static void run(long millis) throws InterruptedException {
		// At least one pass runs, even for 0. The looper clock moves 100 ms per pass while wall
		// time moves at least 50 ms, so run(1000) makes at most about 20 passes and about 2 s of
		// looper time.
		long end = System.currentTimeMillis() + millis;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The sleep gives worker threads time to finish and post to the main looper.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The host's part of activity groups (tabs whose content is an Intent): LocalActivityManager starts a child through
	 * ActivityThread, whose SDK sandbox check needs a system context Robolectric lacks, so that check is switched off;
	 * and Robolectric's getParent() answers its own field, so it is given the parent the child was attached to. HostTabs
	 * calls it when a TabHost is set up for activities.
	 */
	public static void hostActivityGroups() {
		Application app = RuntimeEnvironment.getApplication();
		// Done once per application instance, so a new application in a later test is set up
		// again.
		if (hostedGroups == app) return;
		hostedGroups = app;
		try {
			Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
			Object flags = fake.getConstructor().newInstance();
			// The fake flags are installed with the sandbox context check turned off.
			fake.getMethod("setFlag", String.class, boolean.class).invoke(flags, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
			ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", flags);
		} catch (ReflectiveOperationException e) {
			// Without these flag classes, activity groups cannot start, so this fails at once.
			throw new IllegalStateException(e);
		}
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				// mParent is the parent the platform attached, which the shadow's own field does
				// not hold.
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) Shadows.shadowOf(activity).setParent(parent);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	private static Application hostedGroups;

	/** The host's part of location: access allowed and a GPS fix at lat/lon. */
	public static void hostLocation(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		// LocationManager only answers when the permission is held and the provider is enabled.
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// As in a fresh process, LocationHelper takes this run's location manager, not one kept from an earlier test.
		ReflectionHelpers.setStaticField(LocationHelper.class, "myLocationManager", null);
	}

	/**
	 * The host's gallery, the other side of ACTION_GET_CONTENT: picture is the file of the picked image that any
	 * content://media/... address answers with.
	 */
	public static void hostPickedPicture(File picture) {
		PickedPicture.picture = picture;
		Robolectric.setupContentProvider(PickedPicture.class, "media");
	}

	public static class PickedPicture extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			// One row: the _data column holds the picture's path and every other requested column
			// holds "0".
			for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_data") ? picture.getAbsolutePath() : "0";
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the activity as the system would, then lets it load for millis. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent, long millis) throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible, as a system launch
		// would.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		run(millis);
		return activity;
	}

	/** Starts the activity that from asked to start last, as the system would, and lets it load. */
	public static Activity follow(Activity from, long millis) throws Exception {
		// Taking the intent removes it, so each started activity is followed once; null when none
		// was started.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(type, next, millis);
	}

	/** The host pausing activity (a dialog over it, a switch away) and resuming it after pausedMillis. */
	public static void pauseAndResume(Activity activity, long pausedMillis) {
		// The activity's own Instrumentation runs the pause and resume callbacks as the platform
		// does.
		Instrumentation host = ReflectionHelpers.getField(activity, "mInstrumentation");
		host.callActivityOnPause(activity);
		// The looper clock moves by pausedMillis, so delayed work falls due while the activity is
		// paused.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pausedMillis));
		host.callActivityOnResume(activity);
	}

	/** The visible texts of view and its children, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The screen of activity as the window draws it. */
	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A device draws each frame at the animation clock's time, which a running animation (a caption's fade) is read at.
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", AnimationUtils.currentAnimationTimeMillis());
		// At least 1x1, since a bitmap of width or height 0 cannot be created.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void saveScreen(Activity activity, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless; the quality value does not change it.
			screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The contrast ratio of two colours as WCAG reckons it, from 1 (none) to 21 (black on white); text reads from 4.5. */
	public static double contrast(int a, int b) {
		float la = Color.luminance(a), lb = Color.luminance(b);
		// For example, black (0) on white (1) gives 1.05 / 0.05 = 21, and equal colours give 1.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}
}
