/*
 * Tests rules shared by the base activity classes, through concrete screens of the app launched
 * against the stub server. The main looper is paused, so posted work runs only while AppHarness
 * advances time. The tests cover the background image, the action bar title taken from an intent
 * extra, a tab child hosted inside Tour, and how options menu clicks are routed. The titled helper
 * puts the title under the key that IntentExtras gives for "title", which is the key the screens
 * read.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.zalralor.app_1601.About;
import com.zalralor.app_1601.Photos;
import com.zalralor.app_1601.QRHelp;
import com.zalralor.app_1601.QRLaunch;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.Tour;
import com.zalralor.app_1601.TourList;
import com.zalralor.app_1601.UserAccount;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;

import static org.robolectric.Shadows.shadowOf;

/** The base activities' own rules, through screens of the app built on them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue5BaseClassesTest {

	private ContentServer server;
	/**
	 * The Robolectric application; it serves as the context of every intent built here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent titled(Class<?> type, String title) {
		// Builds an intent for the given screen whose title extra the screen shows in its action
		// bar.
		return new Intent(app, type).putExtra(IntentExtras.get("title"), title);
	}

	@Test
	public void theBackgroundImageIsLoadedOnlyWhereTheScreenNamesOne() throws Exception {
		QRLaunch qr = AppHarness.launch(QRLaunch.class, new Intent(app, QRLaunch.class), 3000);
		Photos photos = AppHarness.launch(Photos.class, new Intent(app, Photos.class), 1000);
		// The flag and the ImageView must agree: QRLaunch has both a flag and a drawable, Photos
		// has neither.
		assertTrue(qr.hasBackgroundImage());
		assertNotNull(((ImageView) qr.findViewById(R.id.background_image)).getDrawable());
		assertFalse(photos.hasBackgroundImage());
		assertNull(((ImageView) photos.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void theActionBarShowsTheTitlePassedElseTheLabel() throws Exception {
		QRLaunch qr = AppHarness.launch(QRLaunch.class, titled(QRLaunch.class, "Scan a ticket"), 500);
		// A passed title wins; About, launched without one, falls back to the app_name label.
		assertTrue(qr.getActionBar().isShowing());
		assertEquals("Scan a ticket", qr.getActionBar().getTitle().toString());
		About about = AppHarness.launch(About.class, new Intent(app, About.class), 500);
		assertEquals(app.getString(R.string.app_name), about.getActionBar().getTitle().toString());
	}

	@Test
	public void anIntentTabsChildReachesItsParent() throws Exception {
		Tour tour = AppHarness.launch(Tour.class, titled(Tour.class, "Shows"), 3000);
		// Tour hosts its tabs as child activities; the child in front must be a TourList whose
		// parent is this same Tour instance.
		Activity child = tour.getCurrentActivity();
		assertTrue(String.valueOf(child), child instanceof TourList);
		assertSame(tour, child.getParent());
		String texts = AppHarness.texts(child.getWindow().getDecorView()).toString();
		// The child's view tree lists Oslo and Stockholm but not Bergen; the assertion message
		// carries all texts for a failure.
		assertTrue(texts, texts.contains("Oslo") && texts.contains("Stockholm") && !texts.contains("Bergen"));
	}

	@Test
	public void menuClicksReachTheItemsListenerAndTheGlobalOptions() throws Exception {
		QRLaunch qr = AppHarness.launch(QRLaunch.class, new Intent(app, QRLaunch.class), 500);
		// The menu is filled by the activity's own onCreateOptionsMenu, so its items carry the
		// listeners the screen sets.
		RoboMenu menu = new RoboMenu(qr);
		qr.onCreateOptionsMenu(menu);
		// Clicking the info item goes through that item's listener and starts QRHelp.
		// getNextStartedActivity consumes the intent, so the next check sees only the next start.
		menu.findMenuItem(qr.getString(R.string.info)).click();
		assertEquals(QRHelp.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
		// The accounts item, by its MenuHelper id, is handled by onOptionsItemSelected, which
		// returns true and starts UserAccount.
		assertTrue(qr.onOptionsItemSelected(menu.findItem(MenuHelper.MENU_ACCOUNTS)));
		assertEquals(UserAccount.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
	}
}
