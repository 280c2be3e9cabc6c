/*
 * Checks the shared views and helpers that take their styling from the configuration. ThemeManager
 * must supply colours and tinted icons, and ThreadedImageView must load an image from the stub
 * server. MoroToast must work from a worker thread and replace a toast by key, and ViewBuilder
 * must alternate row colours. Native graphics mode gives real bitmap pixels, so tints and image
 * sizes can be read back. The paused looper runs main thread work only when it is idled or
 * advanced through AppHarness.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalralor.app_1601.R;
import com.zalralor.events.IImageListener;
import com.zalralor.events.ImageEvent;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.stubs.server.ContentServer;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** The shared views and helpers, styled from the configuration asset (info #E05A47, title white, rows #2A2A2A / #1E1E1E). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue6ViewsTest {

	private ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void themeColoursAndTintedIconsComeFromTheConfiguration() {
		// The info colour is opaque; the list title text is white.
		assertEquals(0xFFE05A47, ThemeManager.getInfoColor());
		assertEquals(0xFFFFFFFF, ThemeManager.getListTextColorTitle().getDefaultColor());
		// The same icon tinted with true takes the info colour and with false white; the centre
		// pixel is read, so the icon must be opaque there.
		Bitmap on = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, true).getBitmap();
		Bitmap off = ThemeManager.getColoredBitmap(R.drawable.ab_favorite_icon, false).getBitmap();
		assertEquals(0xFFE05A47, on.getPixel(on.getWidth() / 2, on.getHeight() / 2));
		assertEquals(0xFFFFFFFF, off.getPixel(off.getWidth() / 2, off.getHeight() / 2));
	}

	@Test
	public void threadedImageViewShowsTheServersImage() throws Exception {
		ThreadedImageView view = new ThreadedImageView(app);
		// A one-element array, because the anonymous listener can only capture an effectively
		// final variable, yet it must report back.
		final boolean[] shown = {false};
		view.setImageListener(new IImageListener() {
			public void handleEvent(ImageEvent e) {
				shown[0] = true;
			}
		});
		view.setImageUrl(ConfigurationManager.getConfig(app).getServerUrl() + "/images/48-32/png/row.png");
		// Advances time in 100 ms steps for at most 10 seconds, stopping as soon as the listener
		// fires; if it never fires, the next line fails.
		for (long end = System.currentTimeMillis() + 10000; !shown[0] && System.currentTimeMillis() < end; ) AppHarness.run(100);
		assertTrue(shown[0]);
		// The loaded image is the ImageView at child 0, and its bitmap must keep the served size
		// of 48 by 32.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(48, bitmap.getWidth());
		assertEquals(32, bitmap.getHeight());
	}

	@Test
	public void moroToastShowsItsTextFromAnyThreadAndReplacesByKey() throws Exception {
		// makeText is called off the main thread. join makes sure the call has returned, and
		// idling the main looper then runs whatever it posted, so only after that does the toast
		// exist.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				MoroToast.makeText("Saved for offline use", Toast.LENGTH_SHORT);
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved for offline use", ShadowToast.getTextOfLatestToast());
		// The same resource and key 7, twice: the second toast shows the text and the first is
		// cancelled.
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT, 7);
		Toast first = ShadowToast.getLatestToast();
		MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT, 7);
		assertEquals(app.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(first).isCancelled());
	}

	@Test
	public void rowColoursAlternateEvenAndOdd() {
		int[] colours = new int[3];
		// Positions 0, 1 and 2: even rows get 0xFF2A2A2A and odd rows 0xFF1E1E1E, so position 2
		// returns to the even colour.
		for (int position = 0; position < 3; position++) {
			View row = new View(app);
			ViewBuilder.rowColorNoHighlight(row, position, false);
			colours[position] = ((ColorDrawable) row.getBackground()).getColor();
		}
		assertEquals(0xFF2A2A2A, colours[0]);
		assertEquals(0xFF1E1E1E, colours[1]);
		assertEquals(0xFF2A2A2A, colours[2]);
		View overImage = new View(app);
		// With the over-image flag the row keeps a colour whose alpha is
		// ThemeManager.ALPHA_OVER_IMAGE.
		ViewBuilder.rowColorNoHighlight(overImage, 1, true);
		assertEquals(ThemeManager.ALPHA_OVER_IMAGE, ((ColorDrawable) overImage.getBackground()).getAlpha());
	}
}
