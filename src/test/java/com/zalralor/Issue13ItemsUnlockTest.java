/*
 * Robolectric tests for the items coverflow, nested categories, extras, features, store link,
 * content unlock screens and a link sold in-app, each run against a ContentServer and a player
 * service that setUp starts before every test. with builds intents whose extra keys go through
 * IntentExtras.get, and click draws a row through the adapter before clicking it, so views not yet
 * laid out can be used. unlockScreen, state and submitEmail all address the same video item by
 * guid, empty group, videos section and "1", through the LockedContentManager singleton, whose
 * state is checked in shared preferences. open hands a moro link to LaunchActionHelper and
 * launches whatever screen the link starts, which lets the paid-link test open the same link
 * before and after a purchase.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.app_1601.Categories;
import com.zalralor.app_1601.ContentUnlock;
import com.zalralor.app_1601.ExtrasChildrenList;
import com.zalralor.app_1601.ExtrasPreview;
import com.zalralor.app_1601.ExtrasProxy;
import com.zalralor.app_1601.Features;
import com.zalralor.app_1601.Items;
import com.zalralor.app_1601.ItemsPreview;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.Store;
import com.zalralor.app_1601.VideosPreview;
import com.zalralor.billing.BillingService;
import com.zalralor.billing.Consts;
import com.zalralor.billing.InAppPurchase;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.stubs.server.ContentServer;
import com.zalralor.views.BeveledImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue13ItemsUnlockTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// Every test needs the content server, so it starts here rather than inside each test.
		server = AppHarness.startServer();
		AppHarness.hostPlayerService();
	}

	@After
	public void tearDown() {
		// No null check is needed, since setUp always sets the field or the test does not run.
		server.stop();
	}

	/**
	 * Reads key and value pairs; an odd final key is dropped, because i + 1 must stay inside the
	 * array, so ("title", "Crew", "x") sets only title.
	 */
	private static Intent with(Class<?> type, String... pairs) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i + 1 < pairs.length; i += 2) intent.putExtra(IntentExtras.get(pairs[i]), pairs[i + 1]);
		return intent;
	}

	private static void click(AdapterView<?> list, int position) {
		// A fresh view with a null convertView and the adapter's own item id let this work on a
		// coverflow, whose rows need not be laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void itemsOpenTheirPreviewWithInfoAndExtras() throws Exception {
		Items items = AppHarness.launch(Items.class, with(Items.class, "title", "Crew"), 3000);
		CoverFlow coverFlow = items.findViewById(R.id.coverflow);
		assertTrue(coverFlow.getAdapter().getCount() >= 2);
		click(coverFlow, 0);
		Activity preview = AppHarness.follow(items, 3000);
		assertTrue(preview instanceof ItemsPreview);
		// The preview's current tab activity is the one showing when the preview opens.
		Activity info = ((ItemsPreview) preview).getCurrentActivity();
		assertNotNull(info);
		assertTrue(AppHarness.texts(info).toString(), AppHarness.texts(info).contains("Interview with Kari"));
	}

	@Test
	public void theItemsCoverflowKeepsItsItemsThroughAShortPause() throws Exception {
		Items items = AppHarness.launch(Items.class, with(Items.class, "title", "Crew"), 3000);
		CoverFlow coverFlow = items.findViewById(R.id.coverflow);
		int count = coverFlow.getCount();
		assertTrue(count > 0);
		// A pause of 0 ms followed by a resume must not reload the coverflow into a different item
		// count.
		AppHarness.pauseAndResume(items, 0);
		AppHarness.run(1000);
		assertEquals(count, coverFlow.getCount());
	}

	@Test
	public void categoriesNestAndARowOpensItsSection() throws Exception {
		// The tab type is the "Categories_" prefix joined with the news section.
		Categories categories = AppHarness.launch(Categories.class, with(Categories.class, "tabType", "Categories_" + AppSections.NEWS, "title", "News"), 3000);
		ListView list = categories.getListView();
		int rows = list.getAdapter().getCount();
		assertTrue(rows > 1);
		// Rows are tried in turn, passing over those that start nothing, and the test ends at the
		// first row that starts an activity.
		for (int i = 0; i < rows; i++) {
			click(list, i);
			Intent next = Shadows.shadowOf(categories).getNextStartedActivity();
			if (next != null) {
				assertNotNull(next.getComponent());
				return;
			}
		}
		throw new AssertionError("no row opened anything");
	}

	@Test
	public void anExtraOpensItsPage() throws Exception {
		ExtrasChildrenList extras = AppHarness.launch(ExtrasChildrenList.class, with(ExtrasChildrenList.class, "extraId", "e800", "title", "More"), 3000);
		assertTrue(AppHarness.texts(extras).toString(), AppHarness.texts(extras).contains("Interview with Kari"));
		// An extra without children lists none.
		extras = AppHarness.launch(ExtrasChildrenList.class, with(ExtrasChildrenList.class, "extraId", "e801", "title", "Interview with Kari"), 3000);
		assertEquals(0, extras.getListView().getCount());
		// As ItemsInfoListAdapter opens an extra: the proxy loads it and shows its page.
		Activity proxy = AppHarness.launch(ExtrasProxy.class, with(ExtrasProxy.class, "extraId", "e801", "title", "Interview with Kari"), 3000);
		Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The page intent may be started through the application or through the proxy activity, so
		// both queues are checked.
		if (page == null) page = Shadows.shadowOf(proxy).getNextStartedActivity();
		assertEquals(ExtrasPreview.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getExtras().toString(), page.getExtras().toString().contains("Interview with Kari"));
	}

	@Test
	public void featuresListTheServersFeatures() throws Exception {
		Features features = AppHarness.launch(Features.class, with(Features.class), 3000);
		assertTrue(AppHarness.texts(features).toString(), AppHarness.texts(features).contains("Tour diary"));
	}

	@Test
	public void theStoreOpensItsLinkAndCloses() throws Exception {
		Store store = AppHarness.launch(Store.class, with(Store.class), 3000);
		// Store starts a view intent for its link as soon as it launches.
		Intent view = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().endsWith("/store/zalralor"));
		// After starting the link the screen finishes itself.
		assertTrue(store.isFinishing());
	}

	private static ContentUnlock unlockScreen(String guid, String lockType) throws Exception {
		// The empty group and the videos section must match what state queries, or the two would
		// refer to different items.
		return AppHarness.launch(ContentUnlock.class, with(ContentUnlock.class, "guid", guid, "groupId", "", "lockType", lockType,
				"section", AppSections.VIDEOS, "title", "Locked"), 1000);
	}

	private static int state(String guid) {
		return LockedContentManager.getInstance().getItemState(guid, "", AppSections.VIDEOS, "1");
	}

	private static void submitEmail(ContentUnlock screen, String email) throws Exception {
		// The button triggers an email dialog that holds an email_edit field.
		BeveledImageButton button = screen.findViewById(R.id.submit_email_button);
		button.performClick();
		AppHarness.run(300);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.email_edit)).setText(email);
		// The email is sent by the neutral button, not the positive one, and 2000 ms are run for
		// the server round trip.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHarness.run(2000);
	}

	@Test
	public void theEmailUnlockRefusesAMalformedAddressAndAcceptsAGoodOne() throws Exception {
		ContentUnlock screen = unlockScreen("v-email", "e4m");
		// A malformed address leaves the item locked and the screen open, so the same screen can
		// take a second attempt.
		submitEmail(screen, "not an address");
		assertEquals(LockedContentManager.ITEM_LOCKED, state("v-email"));
		submitEmail(screen, "fan@example.com");
		assertEquals(LockedContentManager.ITEM_UNLOCKED, state("v-email"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aShareUnlocks() throws Exception {
		ContentUnlock screen = unlockScreen("v-share", "share");
		assertEquals(LockedContentManager.ITEM_LOCKED, state("v-share"));
		// onItemShared is called directly, as the share step's completion would call it.
		screen.onItemShared();
		assertEquals(LockedContentManager.ITEM_UNLOCKED, state("v-share"));
	}

	@Test
	public void aLinkSoldInAppOpensThePurchaseUntilItIsPaidThenItsOwnScreen() throws Exception {
		String url = "moro://VideoDetailViewController?guid=v-paid";
		InAppPurchase screen = (InAppPurchase) open(url);
		screen.findViewById(R.id.buy).performClick();
		AppHarness.run(1000);
		// With no test purchase state set, the first buy stores nothing in the lock preferences.
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences(LockedContentManager.PREFERENCES, 0).getAll().size());
		screen = (InAppPurchase) open(url);
		// Sets the result the billing service reports for the next purchase.
		BillingService.setTestPurchase(Consts.PurchaseState.PURCHASED);
		screen.findViewById(R.id.buy).performClick();
		AppHarness.run(1000);
		// The stored preferences must now hold a key or value containing "video_pass".
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(LockedContentManager.PREFERENCES, 0).getAll().toString().contains("video_pass"));
		// The screen closes and opens the bought link, as the link itself does from now on.
		assertTrue(screen.isFinishing());
		Activity video = AppHarness.follow(screen, 1000);
		assertTrue(video instanceof VideosPreview);
		assertEquals("v-paid", video.getIntent().getStringExtra(IntentExtras.get("guid")));
		// Once paid, the same link opens the video screen directly, with no purchase screen in
		// between.
		assertTrue(open(url) instanceof VideosPreview);
	}

	/** Opens a moro:// link as content does, and the screen that it starts. */
	private static Activity open(String url) throws Exception {
		// Building the helper is enough to act on the link and start its screen through the
		// application context.
		new LaunchActionHelper(RuntimeEnvironment.getApplication(), url, "");
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return AppHarness.launch(type, next, 1000);
	}
}
