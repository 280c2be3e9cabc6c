package com.zalralor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_1601.Main;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The README's start command: starts the content server, launches Main as the launcher would, lets the splash run
 * into the home screen, prints the texts on it and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

	/** Runs the looper and the app's own threads until the activity that Main leads to is up, or the time is over. */
	static Activity runIntoHome(Activity main, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		Activity current = main;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Intent next = Shadows.shadowOf(current).getNextStartedActivity();
			if (next != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
				current = controller.get();
			}
			Thread.sleep(100);
			if (current != main && System.currentTimeMillis() > end - millis / 2) break;
		}
		return current;
	}

	static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	static void saveScreen(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The host's part of binding: a bindService to the player service gets the service's own binder. */
	static void hostPlayerService() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MediaPlayerService.class);
		android.os.IBinder binder = Robolectric.buildService(MediaPlayerService.class, intent).create().get().onBind(intent);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MediaPlayerService.class), binder);
	}

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(ContentServer.DEFAULT_PORT, new File("stubs/data"));
		try {
			hostPlayerService();
			Activity main = Robolectric.buildActivity(Main.class).setup().get();
			Activity home = runIntoHome(main, 30000);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			System.out.println("Screen: " + home.getClass().getName());
			printTexts(home.getWindow().getDecorView(), "  ");
			saveScreen(home, "target/screen.png");
		} finally {
			server.stop();
		}
	}
}
