package com.zalralor;

import android.app.Activity;

import com.zalralor.app_1601.Main;
import com.zalralor.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

	@Test
	public void start() throws Exception {
		ContentServer server = AppHarness.startServer();
		try {
			// setup() takes Main through create, start, post-create, resume and visible, as a
			// launch would.
			Activity main = Robolectric.buildActivity(Main.class).setup().get();
			Activity home = null;
			// Polls until a home screen is followed or 30 seconds of wall time have passed; after
			// a timeout home stays null.
			for (long end = System.currentTimeMillis() + 30000; home == null && System.currentTimeMillis() < end; ) {
				AppHarness.run(200);
				// The player service is made when the home screen binds it, after the splash set the music preferences.
				if (Shadows.shadowOf(main).peekNextStartedActivity() != null) AppHarness.hostPlayerService();
				home = AppHarness.follow(main, 3000);
			}
			// Without a home screen in time, the splash is what gets printed and saved.
			Activity shown = home != null ? home : main;
			System.out.println("Screen: " + shown.getClass().getName());
			for (String text : AppHarness.texts(shown)) System.out.println("  " + text);
			AppHarness.saveScreen(shown, "target/screen.png");
		} finally {
			// In finally so the server is stopped even when launching or saving throws.
			server.stop();
		}
	}
}
