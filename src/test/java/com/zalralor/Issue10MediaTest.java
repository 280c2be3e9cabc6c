/*
 * Drives the photo, gallery, discography, roster, athlete, biography, about and links screens
 * under Robolectric. The main looper is paused, and the stub server is started before each test by
 * AppHarness and stopped by tearDown. Nothing queued runs until a test moves the clock, so each
 * step is followed by AppHarness.run, idle or swipe, which decide how much work falls due. Screens
 * are reached through LaunchActionHelper links or intents, and each next screen is read off the
 * starting activity's shadow. Menus are built by calling onCreateOptionsMenu into a RoboMenu.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_1601.About;
import com.zalralor.app_1601.AthleteProfile;
import com.zalralor.app_1601.Biography;
import com.zalralor.app_1601.Comments;
import com.zalralor.app_1601.ContentUnlock;
import com.zalralor.app_1601.Discography;
import com.zalralor.app_1601.DiscographyList;
import com.zalralor.app_1601.DiscographyPreview;
import com.zalralor.app_1601.ImagePreview;
import com.zalralor.app_1601.Links;
import com.zalralor.app_1601.Photos;
import com.zalralor.app_1601.PhotosGallery;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.Roster;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.stubs.server.ContentServer;
import com.zalralor.views.GalleryImageView;
import com.zalralor.views.MoroGallery;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: photos and their gallery, the discography, the roster and an athlete, the biography, about and links. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue10MediaTest {

	private ContentServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosGridShowsEveryPhotoAndOpensTheGalleryOnTheTappedOne() throws Exception {
		Activity photos = section("moro://PhotosViewController");
		assertTrue(photos instanceof Photos);
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		// Four photos give four cells. getChildCount counts the cells laid out, not the adapter's
		// items.
		assertEquals(4, grid.getChildCount());
		// p304 has no thumbnail: its cell shows the full-size photo fetched at the grid's size.
		assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(3)).getDrawable()).getBitmap());
		// Tapping position 1, with id 1, must open the gallery with that same photo selected.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity gallery = AppHarness.follow(photos, 3000);
		MoroGallery pictures = (MoroGallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, pictures.getSelectedItemPosition());

		// The bars hide a moment after loading; a tap shows them, another hides them.
		assertFalse(gallery.getActionBar().isShowing());
		tap(pictures);
		assertTrue(gallery.getActionBar().isShowing());
		// With the bars the photo's caption is drawn: the middle of its line holds the white of its text.
		Bitmap screen = AppHarness.screen(gallery);
		TextView caption = ((GalleryImageView) pictures.getSelectedView()).getCaptionTextView();
		int[] at = new int[2];
		caption.getLocationInWindow(at);
		float lightest = 0;
		// Scans one pixel row through the caption's vertical middle, across its full width, and
		// keeps the brightest luminance. A value above 0.8 means a near-white text pixel was drawn
		// there.
		for (int x = at[0]; x < at[0] + caption.getWidth(); x++) lightest = Math.max(lightest, Color.luminance(screen.getPixel(x, at[1] + caption.getHeight() / 2)));
		assertTrue(lightest > 0.8f);
		tap(pictures);
		assertFalse(gallery.getActionBar().isShowing());

		// A swipe shows the next photo; it is locked, so a tap goes to the unlock path of its method.
		swipe(pictures, -2000);
		// A negative x velocity flings toward the next photo, so the selection moves from position
		// 1 to 2.
		assertEquals(2, pictures.getSelectedItemPosition());
		tap(pictures);
		// The locked photo is not shown but sent for unlocking: an activity is started for result
		// with request code 203 and the photo's guid, p303.
		IntentForResult unlock = Shadows.shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(ContentUnlock.class.getName(), unlock.intent.getComponent().getClassName());
		assertEquals(203, unlock.requestCode);
		assertEquals("p303", unlock.intent.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void gallerySlideshowAdvancesEveryFourSecondsAndStopsWhenPaused() throws Exception {
		// The gallery is opened on p304, the last of the four photos, so it starts at position 3.
		Activity gallery = AppHarness.launch(PhotosGallery.class, new Intent(app, PhotosGallery.class).putExtra(IntentExtras.get("guid"), "p304"), 3000);
		Gallery pictures = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(3, pictures.getSelectedItemPosition());
		// The first options item toggles the slideshow, and a second click further down pauses it.
		RoboMenuItem play = menu(gallery).get(0);
		play.click();
		// Each idle of 4000 ms lets exactly one slideshow step fall due.
		idle(4000);
		assertEquals(0, pictures.getSelectedItemPosition()); // past the last photo it starts over
		idle(4000);
		assertEquals(1, pictures.getSelectedItemPosition());
		play.click();
		// Pausing only clears the flag: the step already posted still runs, then none follows.
		idle(4000);
		assertEquals(2, pictures.getSelectedItemPosition());
		// Two more intervals pass with no change, so no further step was posted after the pause.
		idle(8000);
		assertEquals(2, pictures.getSelectedItemPosition());
	}

	@Test
	public void aScannedCodeOfAPhotoNoLongerListedOpensTheGalleryAtItsStart() throws Exception {
		// A bare Activity is the screen the scanned link is started from.
		Activity from = AppHarness.launch(Activity.class, new Intent(app, Activity.class), 0);
		// p399 is not among the listed photos of category 2, so the gallery falls back to its
		// first photo.
		new LaunchActionHelper(from, "moro://PhotoViewController?guid=p399&category_id=2", "unlock");
		Gallery pictures = (Gallery) AppHarness.follow(from, 3000).findViewById(R.id.gallery);
		assertEquals(2, pictures.getCount());
		assertEquals(0, pictures.getSelectedItemPosition());
	}

	@Test
	public void galleryMenuCommentsSharesAndFavouritesTheOpenedPhoto() throws Exception {
		Activity gallery = AppHarness.launch(PhotosGallery.class, new Intent(app, PhotosGallery.class).putExtra(IntentExtras.get("guid"), "p302"), 3000);
		List<RoboMenuItem> menu = menu(gallery);
		// Item 1 is an action view, so its own view is clicked rather than the menu item. It opens
		// Comments for this photo with type "photos".
		menu.get(1).getActionView().performClick();
		Intent comments = Shadows.shadowOf(gallery).getNextStartedActivity();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("photos", comments.getStringExtra(IntentExtras.get("comment_type")));
		assertEquals("p302", comments.getStringExtra(IntentExtras.get("guid")));

		// Item 2 opens a dialog offering Save and Share, and 300 ms lets it show.
		menu.get(2).click();
		AppHarness.run(300);
		assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("Save", "Share")));

		// Item 3 adds the favourite: a toast appears within 1500 ms, and a stored boolean is set
		// whose key joins the section name and the guid.
		menu.get(3).click();
		AppHarness.run(1500);
		assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
		assertTrue(new PreferenceManager(app).getBooleanPreference("favortie_PhotoViewController_p302"));
	}

	@Test
	public void galleryShowsTheFanWallsPhotosAndAShowsPhotos() throws Exception {
		// As the fan wall's photo click opens it.
		Intent fanWall = new Intent(app, PhotosGallery.class).putExtra(IntentExtras.get("guid"), "c202")
				.putExtra(IntentExtras.get("initiator"), "FanWall").putExtra(IntentExtras.get("sortingType"), -3);
		// The initiator and sorting extras make the gallery list the fan wall's photos, where c202
		// sits at position 1.
		Activity gallery = AppHarness.launch(PhotosGallery.class, fanWall, 3000);
		assertEquals(1, ((Gallery) gallery.findViewById(R.id.gallery)).getSelectedItemPosition());
		// No favourite for fan wall photos.
		assertFalse(menu(gallery).stream().anyMatch(item -> item.getTitle().equals(app.getString(R.string.favorite))));
		// The menu is rebuilt here. Item 1 still opens comments, now with type "fanwall" and the
		// fan wall photo's guid.
		menu(gallery).get(1).getActionView().performClick();
		Intent comments = Shadows.shadowOf(gallery).getNextStartedActivity();
		assertEquals("fanwall", comments.getStringExtra(IntentExtras.get("comment_type")));
		assertEquals("c202", comments.getStringExtra(IntentExtras.get("guid")));

		// As a show's Photos tab opens it: the show's photos, known by their id.
		Intent show = new Intent(app, PhotosGallery.class).putExtra(IntentExtras.get("initiator"), "TourPhotos")
				.putExtra(IntentExtras.get("showId"), "t501");
		// With a showId and no guid, the gallery lists that show's two photos. The comments intent
		// carries the guid of the first one, tp401.
		gallery = AppHarness.launch(PhotosGallery.class, show, 3000);
		assertEquals(2, ((Gallery) gallery.findViewById(R.id.gallery)).getCount());
		menu(gallery).get(1).getActionView().performClick();
		comments = Shadows.shadowOf(gallery).getNextStartedActivity();
		assertEquals("photos", comments.getStringExtra(IntentExtras.get("comment_type")));
		assertEquals("tp401", comments.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void theDiscographyCoverflowKeepsItsAlbumsThroughAShortPause() throws Exception {
		Activity flow = AppHarness.launch(Discography.class, new Intent(app, Discography.class).putExtra(IntentExtras.get("title"), "Discography"), 3000);
		Gallery covers = (Gallery) flow.findViewById(R.id.coverflow);
		assertEquals(2, covers.getCount());
		// After a pause with no delay and another second of looper time, the covers must still
		// number 2.
		AppHarness.pauseAndResume(flow, 0);
		AppHarness.run(1000);
		assertEquals(2, covers.getCount());
	}

	@Test
	public void discographyCoverflowAndListOpenAnAlbum() throws Exception {
		Intent intent = new Intent(app, Discography.class).putExtra(IntentExtras.get("title"), "Discography");
		Activity flow = AppHarness.launch(Discography.class, intent, 3000);
		Gallery covers = (Gallery) flow.findViewById(R.id.coverflow);
		assertEquals(2, covers.getCount());
		// The title label shows the selected cover's album, here the first one.
		assertEquals("Low Tide", ((TextView) flow.findViewById(R.id.title)).getText().toString());
		// Clicking the selected cover at position 0 opens the album preview with guid 1201.
		covers.performItemClick(covers.getSelectedView(), 0, 0);
		assertEquals("1201", opened(flow, DiscographyPreview.class).getStringExtra(IntentExtras.get("guid")));
		// A long press previews the album's full-size cover.
		longPress(covers);
		assertEquals("http://127.0.0.1:8089/images/600-600/jpg/album1201.jpg",
				opened(flow, ImagePreview.class).getStringExtra(IntentExtras.get("thumbnail")));

		// The first options item switches to the list view of the same albums.
		menu(flow).get(0).click();
		Activity list = AppHarness.follow(flow, 3000);
		assertTrue(list instanceof DiscographyList);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Row 1 is the second album, 1202.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("1202", opened(list, DiscographyPreview.class).getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void albumShowsItsInfoBuysAndListsACommentPostedFromItsMenu() throws Exception {
		Intent intent = new Intent(app, DiscographyPreview.class).putExtra(IntentExtras.get("guid"), "1201");
		AbstractFragmentTabActivity album = AppHarness.launch(DiscographyPreview.class, intent, 3000);
		assertTrue(AppHarness.texts(album).containsAll(List.of("Low Tide", "2009 Quayside Records")));
		// The thumbnail opens the same full-size cover that the long press in the flow opened.
		album.findViewById(R.id.thumb).performClick();
		assertEquals("http://127.0.0.1:8089/images/600-600/jpg/album1201.jpg",
				opened(album, ImagePreview.class).getStringExtra(IntentExtras.get("thumbnail")));
		Activity info = tab(album, app.getString(R.string.info));
		// The Info tab's action row opens the buy link. This start is recorded on the
		// application's shadow, so it is read from there.
		info.findViewById(R.id.action_row_control).performClick();
		assertEquals("http://127.0.0.1:8089/7digital/release/1201", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

		// Signed in (to Twitter), a comment posted from the menu shows in the Comments tab.
		new PreferenceManager(app).setBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER, true);
		// Menu item 0 opens the post dialog, whose EditText and positive button are used below.
		menu(album).get(0).click();
		AlertDialog post = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) post.findViewById(R.id.post_comment_text)).setText("Great album");
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Four seconds of looper time let the post complete and the tab host move to Comments, at
		// index 1.
		AppHarness.run(4000);
		assertEquals(1, ((TabHost) album.findViewById(android.R.id.tabhost)).getCurrentTab());
		// getCurrentActivity is the Comments tab's child, and its texts must now include the
		// posted comment.
		assertTrue(AppHarness.texts(album.getCurrentActivity()).contains("Great album"));
	}

	@Test
	public void rosterOpensAnAthleteWithEachStatUnderItsOwnLabel() throws Exception {
		Activity roster = section("moro://MRSRosterViewController");
		assertTrue(roster instanceof Roster);
		Gallery players = (Gallery) roster.findViewById(R.id.coverflow);
		assertEquals("Tom Reed", ((TextView) roster.findViewById(R.id.title)).getText().toString());
		// Clicking the selected player opens that player's profile.
		players.performItemClick(players.getSelectedView(), 0, 0);
		Activity athlete = AppHarness.follow(roster, 3000);
		assertTrue(athlete instanceof AthleteProfile);
		List<String> texts = AppHarness.texts(athlete);
		assertTrue(texts.containsAll(List.of("Tom", "Reed", "GUARD", "Harbour Hawks", "Harbour Town")));
		// Each value is followed by its label.
		assertEquals("Free Throw %", texts.get(texts.indexOf("0.81") + 1));
		assertEquals("Field Goal %", texts.get(texts.indexOf("0.47") + 1));
		// The comment wrapper opens Comments of type "roster" for this athlete's guid.
		athlete.findViewById(R.id.comment_wrapper).performClick();
		Intent comments = opened(athlete, Comments.class);
		assertEquals("roster", comments.getStringExtra(IntentExtras.get("comment_type")));
		assertEquals("1_1801", comments.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void biographyAndAboutShowTheBandsData() throws Exception {
		Activity bio = AppHarness.launch(Biography.class, new Intent(app, Biography.class), 2000);
		// The web view is the wrapper's first child and is found by position.
		WebView page = (WebView) ((ViewGroup) bio.findViewById(R.id.webview_wrapper)).getChildAt(0);
		// The biography HTML goes in through loadDataWithBaseURL, and the shadow keeps the last
		// data loaded.
		assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("a four-piece from the harbour town"));

		Activity about = AppHarness.launch(About.class, new Intent(app, About.class), 2000);
		assertTrue(AppHarness.texts(about).containsAll(List.of("Zalralor", "Active since 2004", "Version 1.0", "Powered by Zalralor")));
		// The powered-by block opens the server's root address with ACTION_VIEW.
		about.findViewById(R.id.app_powered_by_container).performClick();
		Intent site = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://127.0.0.1:8089/", site.getDataString());
	}

	@Test
	public void linksOpenTheirAddressThroughLaunchActionHelper() throws Exception {
		// The host's part: a browser that opens web addresses.
		ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
		// This component and its http VIEW filter let a web address resolve to an activity.
		// Without them the lookup finds none.
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

		Activity links = AppHarness.launch(Links.class, new Intent(app, Links.class), 3000);
		ListView rows = (ListView) links.findViewById(android.R.id.list);
		// Exactly three rows, in the server's order.
		assertEquals(List.of("Official site", "Fan club", "Tour blog"), AppHarness.texts(rows));
		// Row 0's address goes out through LaunchActionHelper and is recorded on the application.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("http://127.0.0.1:8089/site", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** The screen a moro:// link names, started as LaunchActionHelper starts it. */
	private Activity section(String link) throws Exception {
		// The link is started from a bare Activity, and the screen it starts is taken from that
		// activity with a 3000 ms allowance.
		Activity from = AppHarness.launch(Activity.class, new Intent(app, Activity.class), 0);
		new LaunchActionHelper(from, link, "Home");
		return AppHarness.follow(from, 3000);
	}

	private static Intent opened(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start
		// in order.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static List<RoboMenuItem> menu(Activity activity) {
		// Builds the menu by calling onCreateOptionsMenu directly on a fresh RoboMenu. The items
		// come back in the order they were added, as an unmodifiable list.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		RoboMenuItem[] items = new RoboMenuItem[menu.size()];
		for (int i = 0; i < items.length; i++) items[i] = (RoboMenuItem) menu.getItem(i);
		return List.of(items);
	}

	private static Activity tab(AbstractFragmentTabActivity parent, String tag) throws InterruptedException {
		((TabHost) parent.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// 1500 ms let the tab host start the tab's activity before it is looked up under the tab's
		// tag.
		AppHarness.run(1500);
		return parent.getLocalActivityManager().getActivity(tag);
	}

	private static void tap(Gallery gallery) throws InterruptedException {
		// A tap is a click on the selected view at its own position, followed by 500 ms of looper
		// time.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		AppHarness.run(500);
	}

	private static void longPress(Gallery gallery) throws InterruptedException {
		View cover = gallery.getSelectedView();
		// A down event lands 10 px inside the selected cover's top-left corner. onDown records the
		// pressed child first, so onLongPress has a child to act on.
		MotionEvent press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cover.getLeft() + 10, cover.getTop() + 10, 0);
		gallery.onDown(press);
		gallery.onLongPress(press);
		AppHarness.run(300);
	}

	/**
	 * A swipe. The gallery's fling re-posts itself to run at once until its scroller ends, which Robolectric's idle
	 * would run for ever at one instant: here each frame gets its own 20 ms of the clock, as on a device.
	 */
	private static void swipe(MoroGallery gallery, float velocityX) throws InterruptedException {
		// Only a horizontal velocity is given. The 40 frames of 20 ms below give the fling 800 ms
		// of clock.
		gallery.onFling(null, null, velocityX, 0);
		for (int frame = 0; frame < 40; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			long next = Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
			// A next time of 0 means nothing is queued. Otherwise at most one task runs per frame,
			// and only once it has fallen due.
			if (next != 0 && next <= SystemClock.uptimeMillis()) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		AppHarness.run(300);
	}

	/** The main looper's clock moves exactly millis on, running what falls due. */
	private static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
