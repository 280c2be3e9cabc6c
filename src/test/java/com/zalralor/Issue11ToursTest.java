/*
 * Tests the tour screens, a show's tabbed preview, going, show photos and uploads, sessions,
 * speakers, directory and check-in venues. They run against the stub server started before each
 * test and stopped after it, with the main looper paused. Many answers come from the server, so
 * until polls a condition for up to 10 s, running 200 ms of looper work between checks, and the
 * assertion after it reports any failure. Tabs are opened by tag, and their child activities are
 * fetched from the local activity manager. AppHarness host hooks supply a picked picture and a
 * location.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_1601.Directory;
import com.zalralor.app_1601.ItemsPreview;
import com.zalralor.app_1601.PhotosGallery;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.Sessions;
import com.zalralor.app_1601.Speakers;
import com.zalralor.app_1601.Tour;
import com.zalralor.app_1601.TourPhotoPreviewUpload;
import com.zalralor.app_1601.TourPreview;
import com.zalralor.app_1601.UserAccount;
import com.zalralor.app_1601.VenuePreview;
import com.zalralor.app_1601.Venues;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the tour, a show's tabs, going, show photos, sessions, speakers, directory and check-in venues. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue11ToursTest {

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
	public void theToursSpeakersAndDirectoryKeepTheirRowsThroughAShortPause() throws Exception {
		Tour tour = AppHarness.launch(Tour.class, titled(new Intent(app, Tour.class), "Tour"), 3000);
		// The pause and resume are applied to the tab's own activity, not to the Tour host.
		Activity upcoming = tab(tour, app.getString(R.string.upcoming_shows));
		AppHarness.pauseAndResume(upcoming, 0);
		AppHarness.run(1000);
		assertEquals(Arrays.asList("Sentrum Scene", "Blå", "Debaser"), rowTexts(upcoming, R.id.venue));
		// The same pause check runs for both screens: the coverflow count before the pause must
		// equal the count after it.
		for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(Speakers.class, Directory.class)) {
			Activity screen = AppHarness.launch(type, titled(new Intent(app, type), type.getSimpleName()), 3000);
			AdapterView<?> coverflow = (AdapterView<?>) screen.findViewById(R.id.coverflow);
			int items = coverflow.getCount();
			assertTrue(items > 0);
			AppHarness.pauseAndResume(screen, 0);
			AppHarness.run(1000);
			assertEquals(items, coverflow.getCount());
		}
	}

	@Test
	public void tourSplitsTheServersShowsIntoUpcomingAndPastByDate() throws Exception {
		Tour tour = AppHarness.launch(Tour.class, titled(new Intent(app, Tour.class), "Tour"), 3000);
		Activity upcoming = tab(tour, app.getString(R.string.upcoming_shows));
		// Three upcoming shows and one past show. The split is by date, so the upcoming dates lie
		// ahead of the clock.
		assertEquals(Arrays.asList("Sentrum Scene", "Blå", "Debaser"), rowTexts(upcoming, R.id.venue));
		Activity past = tab(tour, app.getString(R.string.past_shows));
		assertEquals(Arrays.asList("Grieghallen"), rowTexts(past, R.id.venue));

		// The single past show is t501, and clicking it opens its preview.
		click((ListView) past.findViewById(android.R.id.list), 0);
		Intent show = Shadows.shadowOf(past).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), show.getComponent().getClassName());
		assertEquals("t501", show.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void showPreviewHasItsHeaderTabsMenuAndInfoRows() throws Exception {
		TourPreview preview = preview("t502");
		// The photos tab's child runs PhotosGallery with the extras that make it list this show's
		// photos.
		Intent photos = tab(preview, app.getString(R.string.photos)).getIntent();
		// The header texts are the venue, the place name, and the show's date and time.
		assertTrue(AppHarness.texts(preview).containsAll(Arrays.asList("Sentrum Scene", "Oslo, NO", "Sunday, April 12, 2099  7:30 PM")));
		assertEquals(PhotosGallery.class.getName(), photos.getComponent().getClassName());
		assertEquals("TourPhotos", photos.getStringExtra(IntentExtras.get("initiator")));
		assertEquals("t502", photos.getStringExtra(IntentExtras.get("showId")));
		assertEquals("show", tab(preview, app.getString(R.string.comments)).getIntent().getStringExtra(IntentExtras.get("comment_type")));
		// containsAll is used, so other menu items and their order do not matter.
		assertTrue(menuTitles(preview).containsAll(Arrays.asList("Comment", "share", "Upload Photo", "Favorite", "Like")));

		// The host's part: a browser that opens web addresses.
		ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		Activity info = tab(preview, app.getString(R.string.info));
		ListView rows = (ListView) info.findViewById(android.R.id.list);
		assertTrue(AppHarness.texts(rows).containsAll(Arrays.asList("Buy Tickets", "View Map", "Check In")));
		// Row 3 is a WebView, and its loaded data must hold the show's text.
		String body = Shadows.shadowOf((WebView) rows.getChildAt(3)).getLastLoadDataWithBaseURL().data;
		assertTrue(body.contains("Doors at 6:30 PM."));
		click(rows, 0);
		assertEquals("http://127.0.0.1:8089/tickets/t502", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
		click(rows, 1);
		// The map link carries the venue name, address and city joined by plus signs, then the
		// coordinates after "@".
		assertEquals("http://maps.google.com/maps?q=Sentrum+Scene+Arbeidersamfunnets+plass+1+Oslo@59.9150,10.7512",
				Shadows.shadowOf(app).getNextStartedActivity().getDataString());
		// Check in without a check-in account offers to sign in to the configured services.
		click(rows, 2);
		assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Log In", "Foursquare")));
		// Once signed in to Foursquare, the same row opens the Venues list for that service
		// instead.
		new PreferenceManager(app).setBooleanPreference("isLoggedInFoursquare", true);
		click(rows, 2);
		Intent venues = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Venues.class.getName(), venues.getComponent().getClassName());
		assertEquals("foursquare", venues.getStringExtra(IntentExtras.get("type")));
	}

	@Test
	public void imGoingAsksToSignInThenIsCountedByTheServerAndOffersTheCalendar() throws Exception {
		Activity going = tab(preview("t502"), app.getString(R.string.going));
		final TextView count = (TextView) going.findViewById(R.id.tour_text);
		// The count is loaded from the server, so the test waits for it before comparing the full
		// text.
		until(() -> count.getText().toString().startsWith("2"));
		assertEquals("2  people going", count.getText().toString());
		View button = going.findViewById(R.id.tour_button);
		button.performClick();
		// Without a sign-in, the button opens the account screen instead.
		assertEquals(UserAccount.class.getName(), Shadows.shadowOf(going).getNextStartedActivity().getComponent().getClassName());

		// Signed in to Twitter, the second click goes to the server, and the count rises to 3.
		new PreferenceManager(app).setBooleanPreference("isLoggedInTwitter", true);
		button.performClick();
		until(() -> "3  people going".equals(count.getText().toString()));
		assertEquals("3  people going", count.getText().toString());
		// The button is disabled after going, and a dialog offers to add the show to the calendar.
		assertFalse(button.isEnabled());
		assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Add to Calendar", "Yes")));
	}

	@Test
	public void uploadedPhotoIsListedAmongTheShowsPhotos() throws Exception {
		// The pick is registered before the preview asks the host for a picture.
		hostPickedShowPhoto();
		TourPreview preview = preview("t501");
		final AdapterView<?> shown = (AdapterView<?>) tab(preview, app.getString(R.string.photos)).findViewById(R.id.gallery);
		until(() -> shown.getCount() > 0);
		// The show starts with two photos.
		assertEquals(2, shown.getCount());

		for (RoboMenuItem item : menu(preview)) {
			// The upload item is found by its title, so a change in menu order does not affect the
			// test.
			if (item.getTitle().toString().equals("Upload Photo")) item.click();
		}
		IntentForResult pick = Shadows.shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The preview receives a content URI as the picked picture, then starts the uploader for
		// result.
		Shadows.shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult upload = Shadows.shadowOf(preview).getNextStartedActivityForResult();
		// The test launches the uploader itself from the intent the preview sent, with 500 ms to
		// settle.
		final Activity uploader = AppHarness.launch(TourPhotoPreviewUpload.class, upload.intent, 500);
		((TextView) uploader.findViewById(R.id.caption)).setText("Front row");
		uploader.findViewById(R.id.upload_button).performClick();
		// The uploader finishes itself after the upload, with RESULT_OK.
		until(uploader::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(uploader).getResultCode());

		// The uploader's result is handed back to the preview, as the platform does when the
		// uploader returns.
		Shadows.shadowOf(preview).receiveResult(upload.intent, Activity.RESULT_OK, Shadows.shadowOf(uploader).getResultIntent());
		AppHarness.run(2000);
		final AdapterView<?> gallery = (AdapterView<?>) tab(preview, app.getString(R.string.photos)).findViewById(R.id.gallery);
		until(() -> gallery.getCount() > 0);
		// Three photos now, with the uploaded one last and carrying the caption typed above.
		assertEquals(3, gallery.getCount());
		assertEquals("Front row", ((DataRow) gallery.getItemAtPosition(2)).getValue("caption"));
	}

	/** The host's gallery answers a pick with a small PNG file. */
	private static void hostPickedShowPhoto() throws Exception {
		// A temp file holding just the first four bytes of the PNG signature.
		File photo = File.createTempFile("show", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		AppHarness.hostPickedPicture(photo);
	}

	@Test
	public void photoUploadThatFailsKeepsTheUploaderOpen() throws Exception {
		hostPickedShowPhoto();
		Intent intent = new Intent(app, TourPhotoPreviewUpload.class);
		intent.putExtra(IntentExtras.get("id"), "t501");
		intent.putExtra(IntentExtras.get("imageUri"), "content://media/external/images/media/1");
		// The uploader is launched straight from an intent with the show id and the picked image
		// URI, without the preview.
		Activity uploader = AppHarness.launch(TourPhotoPreviewUpload.class, intent, 500);
		// The server is stopped before the click, so the upload cannot succeed.
		server.stop();
		uploader.findViewById(R.id.upload_button).performClick();
		until(() -> app.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload shows the retry toast and leaves the uploader open.
		assertFalse(uploader.isFinishing());
	}

	@Test
	public void sessionsAreGroupedByDateAndOpenTheShow() throws Exception {
		Activity sessions = AppHarness.launch(Sessions.class, titled(new Intent(app, Sessions.class), "Sessions"), 3000);
		final ExpandableListView list = (ExpandableListView) sessions.findViewById(android.R.id.list);
		// Waits until the adapter has groups, since the sessions load from the server.
		until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// Groups are dates, and group 1 holds two sessions.
		assertEquals("Sunday, April 12, 2099", list.getExpandableListAdapter().getGroup(1));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertTrue(AppHarness.texts(list).containsAll(Arrays.asList("7:30 PM", "11:00 PM", "Oslo")));

		// The packed position of child 1 in group 1 is turned into a flat list position, which is
		// what performItemClick takes.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		Intent show = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), show.getComponent().getClassName());
		assertEquals("t503", show.getStringExtra(IntentExtras.get("guid")));
		// The show intent names Sessions as its initiator.
		assertEquals(Sessions.TAG, show.getStringExtra(IntentExtras.get("initiator")));
	}

	@Test
	public void speakersAndDirectoryPageByGroupAndOpenAnItem() throws Exception {
		for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(Speakers.class, Directory.class)) {
			Activity screen = AppHarness.launch(type, titled(new Intent(app, type), type.getSimpleName()), 3000);
			final AdapterView<?> groups = (AdapterView<?>) screen.findViewById(R.id.gallery);
			// Once loaded, the group strip has three entries: All, Band and Crew.
			until(() -> groups.getChildCount() == 3);
			assertEquals(Arrays.asList("All", "Band", "Crew"), AppHarness.texts(groups));
			// Picking group 2, Crew, moves the coverflow to that group's items, and its title then
			// reads Per Hansen.
			groups.performItemClick(null, 2, 2);
			AppHarness.run(500);
			assertEquals("Per Hansen", ((TextView) screen.findViewById(R.id.title)).getText().toString());

			AdapterView<?> coverflow = (AdapterView<?>) screen.findViewById(R.id.coverflow);
			coverflow.performItemClick(null, 0, 0);
			Intent item = Shadows.shadowOf(screen).getNextStartedActivity();
			assertEquals(ItemsPreview.class.getName(), item.getComponent().getClassName());
			assertEquals("i701", item.getStringExtra(IntentExtras.get("guid")));
			// The itemType extra differs between the two screens: 5 for Speakers and 6 for
			// Directory.
			assertEquals(type == Speakers.class ? 5 : 6, item.getIntExtra(IntentExtras.get("itemType"), 0));
			// The preview launched from that intent shows the item's text.
			assertTrue(AppHarness.texts(AppHarness.launch(ItemsPreview.class, item, 2000)).contains("Kari Nordmann"));
		}
	}

	@Test
	public void venuesNearThePositionAreListedAndACheckInIsPosted() throws Exception {
		// A GPS fix in Bergen.
		AppHarness.hostLocation(60.39, 5.32);

		// The venues list is asked for the Foursquare service.
		Intent intent = new Intent(app, Venues.class).putExtra(IntentExtras.get("type"), "foursquare");
		Activity venues = AppHarness.launch(Venues.class, intent, 3000);
		final ListView list = (ListView) venues.findViewById(android.R.id.list);
		until(() -> list.getChildCount() == 3);
		// Three venues near the given position, in the order the list shows them.
		assertEquals(Arrays.asList("Apotekergaarden Cafe", "Bryggen", "Grieghallen"), rowTexts(venues, R.id.title));
		// Each subtitle joins the address and the city, then gives the distance in brackets.
		assertEquals("Edvard Griegs plass 1, Bergen (520 m)", ((TextView) list.getChildAt(2).findViewById(R.id.sub_title)).getText().toString());

		click(list, 1);
		final Activity venue = AppHarness.follow(venues, 500);
		assertTrue(venue instanceof VenuePreview);
		// Checking in sets RESULT_OK and shows the "Posted" toast.
		venue.findViewById(R.id.checkin_button).performClick();
		until(() -> Shadows.shadowOf(venue).getResultCode() == Activity.RESULT_OK);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(venue).getResultCode());
		assertEquals("Posted", ShadowToast.getTextOfLatestToast());
	}

	// ===== helpers =====

	private static Intent titled(Intent intent, String title) {
		return intent.putExtra(IntentExtras.get("title"), title);
	}

	private TourPreview preview(String guid) throws Exception {
		Intent intent = titled(new Intent(app, TourPreview.class), "Tour").putExtra(IntentExtras.get("guid"), guid);
		return AppHarness.launch(TourPreview.class, intent, 3000);
	}

	/** Opens the tab as a user's tap would and gives the activity the tab host runs for it. */
	private static Activity tab(Activity parent, final String tag) throws InterruptedException {
		final TabHost host = (TabHost) parent.findViewById(android.R.id.tabhost);
		// setCurrentTabByTag is retried inside until because the tab may not exist yet. The loop
		// ends once it is the current tab or 10 s have passed.
		until(() -> {
			host.setCurrentTabByTag(tag);
			return tag.equals(host.getCurrentTabTag());
		});
		AppHarness.run(1500);
		// The tab host runs each tab's activity under its tag, so the tag finds it in the local
		// activity manager.
		return ((AbstractFragmentTabActivity) parent).getLocalActivityManager().getActivity(tag);
	}

	private static List<String> rowTexts(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Only laid-out children are read, so rows scrolled out of view are missing from the list.
		String[] texts = new String[list.getChildCount()];
		for (int i = 0; i < texts.length; i++) texts[i] = ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
		return Arrays.asList(texts);
	}

	private static void click(ListView list, int position) throws InterruptedException {
		// The position doubles as the row id, and 300 ms follow for whatever the click posts.
		list.performItemClick(list.getChildAt(position), position, position);
		AppHarness.run(300);
	}

	private static List<RoboMenuItem> menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		RoboMenuItem[] items = new RoboMenuItem[menu.size()];
		for (int i = 0; i < items.length; i++) items[i] = (RoboMenuItem) menu.getItem(i);
		// Arrays.asList over the filled array: fixed size, in menu order.
		return Arrays.asList(items);
	}

	private static List<String> menuTitles(Activity activity) {
		List<String> titles = new java.util.ArrayList<String>();
		for (RoboMenuItem item : menu(activity)) titles.add(item.getTitle().toString());
		return titles;
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Checks first, and runs 200 ms of looper work only while the check is false. On timeout
		// it returns silently, and the caller's assertion reports the failure.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) AppHarness.run(200);
	}
}
