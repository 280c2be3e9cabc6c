/*
 * Follows the app from start-up through the home screen against the stub server. It covers Main's
 * splash into Home, HomePro's launcher, every row of More, links in the home gallery and
 * slideshow, and push registration and delivery. It also covers the search activity, the player
 * widget, a phone call during playback, the mailing list and offline batch caching. Shared state
 * lives in two places. The configuration dictionary inside the ConfigurationManager singleton is
 * edited by reflection in configure and restored in tearDown from changed. Home activities built
 * through home are kept in homes so tearDown can destroy them. Time moves only through
 * AppHarness.run, since the looper is paused.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.app_1601.C2DMReceiver;
import com.zalralor.app_1601.Categories;
import com.zalralor.app_1601.DiscographyPreview;
import com.zalralor.app_1601.MailingList;
import com.zalralor.app_1601.Main;
import com.zalralor.app_1601.More;
import com.zalralor.app_1601.News;
import com.zalralor.app_1601.NotificationServicePopup;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.SearchResults;
import com.zalralor.app_1601.Tour;
import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.app_1601.home.Home;
import com.zalralor.app_1601.home.HomePro;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.NSString;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.stubs.server.ContentServer;
import com.zalralor.views.PageControl;
import com.zalralor.widget.MoroWidgetProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the start (Main into Home or HomePro), the home screen's links, prompts and player, the push round trip, the mailing list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue7StartTest {

	private ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Maps each edited key to its value before the first edit in this test; later edits of the
	 * same key keep that first value.
	 */
	private final Map<String, NSObject> changed = new HashMap<String, NSObject>();
	/**
	 * Controllers built by home, kept so tearDown can take each through pause, stop and destroy.
	 */
	private final List<ActivityController<?>> homes = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// Home keeps the bound player in static fields until it is destroyed.
		for (ActivityController<?> home : homes) home.pause().stop().destroy();
		// Puts back every edited key after the homes are gone, so the next test starts from the
		// configuration asset's values.
		for (Map.Entry<String, NSObject> e : changed.entrySet()) config().put(e.getKey(), e.getValue());
		server.stop();
	}

	/** Sets a value of the configuration that ConfigurationManager reads, until the test ends. */
	private void configure(String key, String value) throws Exception {
		// Only the first edit of a key saves the previous value; saving on every edit would lose
		// the value to restore.
		if (!changed.containsKey(key)) changed.put(key, config().objectForKey(key));
		config().put(key, new NSString(value));
	}

	private NSDictionary config() throws Exception {
		// Reads the private config field of the live ConfigurationManager instance, so every later
		// getConfig caller sees the edited values.
		Field field = ConfigurationManager.class.getDeclaredField("config");
		field.setAccessible(true);
		return (NSDictionary) field.get(ConfigurationManager.getConfig(app));
	}

	private <T extends Activity> T home(Class<T> type, Intent intent, long millis) throws Exception {
		// setup takes the activity through create, start and resume until it is visible; the
		// controller is recorded before time advances.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		homes.add(controller);
		// Advances time by millis, so the home's loads have run before the activity is returned.
		AppHarness.run(millis);
		return controller.get();
	}

	@Test
	public void mainRunsTheSplashIntoHomeWithTheServersPhotosTabsAndStartUpMusic() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = null;
		// Polls up to 100 times at 200 ms, at most 20 seconds, until Main starts its next screen.
		for (int i = 0; i < 100 && next == null; i++) {
			AppHarness.run(200);
			next = Shadows.shadowOf(main).getNextStartedActivity();
		}
		// Under the default configuration Main hands off to Home, not HomePro, and finishes
		// itself.
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The player service is hosted before Home is built from Main's intent, since Home's
		// player uses it.
		AppHarness.hostPlayerService();
		Activity home = home(Home.class, next, 4000);
		List<String> texts = AppHarness.texts(home);
		for (String shown : new String[] {"On the pier", "New album out", "News", "Tour", "Videos", "Discography", "More"})
			assertTrue(shown + " in " + texts, texts.contains(shown));
		// The music has an autoplay track, so it plays at start in the home screen's player.
		assertTrue(texts.toString(), texts.contains("Harbour Lights"));
		// The autoplay track is playing as soon as the home screen has loaded.
		assertTrue(AbstractHome.getMediaStreamer().isPlaying());

		// The first child of the media_player view is the control bar; per the inline notes, child
		// 2 is next and child 1 is pause.
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.media_player)).getChildAt(0);
		bar.getChildAt(2).performClick(); // next
		AppHarness.run(1000);
		// Next moves from Harbour Lights to Salt and Rope, and the bar shows the new title.
		assertTrue(AppHarness.texts(bar).contains("Salt and Rope"));
		bar.getChildAt(1).performClick(); // pause
		AppHarness.run(300);
		assertFalse(AbstractHome.getMediaStreamer().isPlaying());
	}

	@Test
	public void homeProsLauncherOpensTheSectionOfItsButton() throws Exception {
		// configure saves the previous tier, so tearDown restores it after HomePro has been
		// destroyed.
		configure("tier", "2");
		Activity home = home(HomePro.class, new Intent(app, HomePro.class), 3000);
		// The launcher's 30 cells span five pages, one child of the page control each.
		assertEquals(5, ((PageControl) home.findViewById(R.id.page_control)).getChildCount());
		// A cell for every one of the 30 tabs, in their order, across the pages.
		List<String> names = new ArrayList<String>();
		for (DataRow tab : ConfigurationManager.getConfig(app).getTabData()) names.add(tab.getValue("kTabDisplayName"));
		assertEquals(30, names.size());
		// The launcher's texts must equal the tab display names exactly and in the same order.
		assertEquals(names, AppHarness.texts(home.findViewById(R.id.launcher)));

		ArrayList<View> buttons = new ArrayList<View>();
		// Buttons are matched by the content description "Tour", and the first match is clicked;
		// follow waits 3000 ms and returns the screen that was started.
		home.findViewById(R.id.launcher).findViewsWithText(buttons, "Tour", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		buttons.get(0).performClick();
		Activity tour = AppHarness.follow(home, 3000);
		assertTrue(tour instanceof Tour);
		assertTrue(AppHarness.texts(tour).contains("Upcoming Shows"));
	}

	@Test
	public void everyRowOfMoreOpensItsSectionAndItemsCategoriesAreItsOwn() throws Exception {
		// Screen names in the order of More's rows. The count must equal the adapter's count, so
		// no row goes untested and none is extra.
		String[] screens = {"Biography", "Links", "Favorites", "About", "Locations", "Menus", "TipCalculator", "Music", "Photos",
				"MailingList", "Store", "FanWall", "UserAccount", "Livestream", "Items", "Sessions", "Playlist", "Speakers",
				"Directory", "ExtrasChildrenList", "TopUsers", "Friends", "QRLaunch", "Features", "Roster", "Categories"};
		More more = AppHarness.launch(More.class, new Intent(app, More.class), 500);
		ListView list = more.getListView();
		assertEquals(screens.length, list.getAdapter().getCount());
		Activity screen = null;
		for (int i = 0; i < screens.length; i++) {
			// Each row is clicked with its own view, position and id. follow returns the screen it
			// started, and screen ends as the last one.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			screen = AppHarness.follow(more, 1000);
			// R's package is the app's package, so each row must open the class of that name in
			// it.
			assertEquals(R.class.getPackage().getName() + "." + screens[i], screen.getClass().getName());
		}
		// The last row, Items' categories: its own, not News' "Live" and "Studio".
		List<String> texts = AppHarness.texts(screen);
		assertTrue(texts.toString(), texts.contains("Band and crew") && !texts.contains("Live") && !texts.contains("Studio"));
	}

	@Test
	public void aHomePhotosMoroLinkReachesItsScreen() throws Exception {
		Activity home = home(Home.class, new Intent(app, Home.class), 3000);
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.gallery);
		gallery.performItemClick(null, 1, 1); // moro://DiscDetailViewController?id=1202
		// Gallery item 1 opens DiscographyPreview, which shows the album Breakwater.
		Activity album = AppHarness.follow(home, 3000);
		assertTrue(album instanceof DiscographyPreview);
		assertTrue(AppHarness.texts(album).toString(), AppHarness.texts(album).contains("Breakwater"));
	}

	@Test
	public void theFirstSlideOfTheSlideshowOpensItsLink() throws Exception {
		// With the slideshow home style, the first slide, image1, carries a link to News.
		configure("kHomeViewStyle", "slideshow");
		Activity home = home(Home.class, new Intent(app, Home.class), 3000);
		home.findViewById(R.id.image1).performClick(); // moro://NewsViewController
		assertEquals(News.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePushPromptRegistersAndAPushOpensItsPopupAndAction() throws Exception {
		// Right after start, Home shows the push prompt as dialog 1; its positive button accepts
		// registration.
		Activity home = home(Home.class, new Intent(app, Home.class), 3000);
		((AlertDialog) Shadows.shadowOf(home).getDialogById(1)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.run(300);
		// The stand-in hands the registration id to the app's receiver, which posts it to the server.
		Intent registration = Shadows.shadowOf(app).getNextStartedService();
		// The receiver is built with the registration intent, and onHandleIntent is called
		// directly so its work runs on the test thread.
		C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class, registration).create().get();
		receiver.onHandleIntent(registration);
		AppHarness.run(1000);
		// After the receiver's work the device has a non-empty registration id.
		assertFalse(C2DMessaging.getRegistrationId(app).isEmpty());
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
		// The server knows the device's registration: removing it is granted.
		assertEquals("true", HttpClient.getInstance(app).postRequest(confMan.getPushServiceDeleteUrl(), new ArrayList<NameValuePair>()).trim());

		// A push with a message, an action link and a queue id; deliverMessage returns true once
		// it has handed the push on.
		Bundle push = new Bundle();
		push.putString("message", "Doors open at eight");
		push.putString("action", "moro://NewsViewController");
		push.putString("queue_id", "77");
		assertTrue(C2DMessaging.deliverMessage(app, push));
		// The push arrives as the next started service intent; handling it posts a notification.
		receiver.onHandleIntent(Shadows.shadowOf(app).getNextStartedService());
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = Shadows.shadowOf(notes).getAllNotifications().get(0);
		// The first notification's content intent launches the popup, whose dialog 0 shows the
		// message.
		Activity popup = AppHarness.launch(NotificationServicePopup.class, Shadows.shadowOf(note.contentIntent).getSavedIntent(), 500);
		AlertDialog dialog = (AlertDialog) Shadows.shadowOf(popup).getDialogById(0);
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("Doors open at eight"));
		// In this popup the negative button follows the push's action, which starts News.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.run(300);
		assertEquals(News.class.getName(), Shadows.shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushDismissedWithTheBackKeyClosesItsPopup() throws Exception {
		// The popup is launched directly with only a message extra, no action.
		Intent push = new Intent(app, NotificationServicePopup.class).putExtra(IntentExtras.get("message"), "Doors open at eight");
		Activity popup = AppHarness.launch(NotificationServicePopup.class, push, 300);
		// Backing out of dialog 0 finishes the popup activity.
		Shadows.shadowOf(popup).getDialogById(0).onBackPressed();
		AppHarness.run(300);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void theSearchRequestGoesToSearchResults() {
		// Asks the package manager which of the app's activities handle ACTION_SEARCH, with their
		// meta data.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(SearchResults.class.getName(), found.get(0).activityInfo.name);
		// The first match must be SearchResults, and it must declare android.app.searchable meta
		// data.
		assertNotNull(found.get(0).activityInfo.metaData.get("android.app.searchable"));
	}

	@Test
	public void theWidgetShowsThePlayerAndPlaysTheNextTrack() throws Exception {
		MediaPlayerService player = AppHarness.hostPlayerService();
		ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		// Creates one widget from the provider with the widget_player layout; its title starts as
		// Zalralor.
		int id = widgets.createWidget(MoroWidgetProvider.class, R.layout.widget_player);
		assertEquals("Zalralor", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
		// Waits up to 5 seconds in 100 ms steps until the playlist has loaded, so next has a track
		// to move to.
		for (int i = 0; i < 50 && player.getCurrentPlaylist().isEmpty(); i++) AppHarness.run(100);
		widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
		AppHarness.run(1000);
		assertEquals("Salt and Rope", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_title)).getText().toString());
		// Pauses playback before the provider is disabled below.
		player.pause();
		// The last widget goes: the provider lets the player go.
		widgets.getAppWidgetProviderFor(id).onDisabled(app);
	}

	@Test
	public void anAnsweredCallPausesThePlayerAndItPlaysAgainAfterTheCall() throws Exception {
		AppHarness.hostPlayerService();
		// The preference is set before Home is built, so Home reads it at start.
		new PreferenceManager(app).setBooleanPreference("is_player_include", true);
		home(Home.class, new Intent(app, Home.class), 1000);
		MediaPlayerService player = AbstractHome.getMediaStreamer();
		// Starts the first track of the current playlist directly.
		player.startStreaming(player.getCurrentPlaylist().get(0));
		AppHarness.run(300);
		ShadowTelephonyManager phone = Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing followed by off-hook is an answered call, and it must pause the player;
		// returning to idle must resume it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AppHarness.run(200);
		assertFalse(player.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppHarness.run(200);
		assertTrue(player.isPlaying());
	}

	@Test
	public void theMailingListRefusesAnEmptyAddressAndKeepsAnAcceptedOne() throws Exception {
		Intent intent = new Intent(app, MailingList.class);
		MailingList list = (MailingList) AppHarness.launch(MailingList.class, intent, 300);
		// An empty address returns false and shows error_invalid_email in a toast.
		assertFalse(list.submit(""));
		assertEquals(app.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

		((TextView) list.findViewById(R.id.email_edit)).setText("fan@example.com");
		// The typed address reads on the window's colour.
		int window = ((ColorDrawable) list.findViewById(R.id.window_container).getBackground()).getColor();
		// A contrast ratio of 4.5 is the WCAG minimum for normal text.
		assertTrue(AppHarness.contrast(((TextView) list.findViewById(R.id.email_edit)).getCurrentTextColor(), window) >= 4.5);
		// After the submit click and 1500 ms the thanks toast shows and the screen finishes.
		list.findViewById(R.id.submit_button).performClick();
		AppHarness.run(1500);
		assertEquals(app.getString(R.string.mailing_list_thanks), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		// The server kept it: the same address again is refused with the server's message.
		MailingList again = (MailingList) AppHarness.launch(MailingList.class, intent, 300);
		// submit returns true for a differently cased address, but the server matches it to the
		// kept one and refuses it. Its message shows, and the screen stays open.
		assertTrue(again.submit("FAN@example.com"));
		AppHarness.run(1500);
		assertEquals("This address is already on the list.", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void theOfflinePromptsBatchCachesEveryTabsFirstPageForUseWithoutTheServer() throws Exception {
		// With kOfflineMode set to all, Home shows the offline prompt as dialog 4, whose positive
		// button starts the batch download.
		configure("kOfflineMode", "all");
		Activity home = home(Home.class, new Intent(app, Home.class), 3000);
		((AlertDialog) Shadows.shadowOf(home).getDialogById(4)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.run(300);
		// Waits up to 60 seconds in 100 ms steps until the batch manager stops running.
		for (int i = 0; i < 600 && BatchDownloadManager.getInstance().isRunning(); i++) AppHarness.run(100);
		assertTrue(new PreferenceManager(app).getBooleanPreference(PreferenceManager.BATCH_DOWNLOAD_FINISHED));
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
		// The first news page and the tours page are stored under the URLs that their screens
		// request.
		assertTrue(DataAccess.isOnDisk(confMan.getNewsUrl(1, "0")) && DataAccess.isOnDisk(confMan.getToursUrl("0")));
		// Items' categories, at the address that the Categories screen reads.
		assertTrue(DataAccess.isOnDisk(confMan.getCategoriesUrl(confMan.getSectionToControllerMap().get("Items"))));

		// With the server stopped, Categories can show Band and crew only from the disk cache; the
		// tabType Categories_Items selects Items' categories.
		server.stop();
		Intent intent = new Intent(app, Categories.class).putExtra(IntentExtras.get("tabType"), "Categories_Items");
		Activity categories = AppHarness.launch(Categories.class, intent, 1000);
		assertTrue(AppHarness.texts(categories).toString(), AppHarness.texts(categories).contains("Band and crew"));
	}
}
