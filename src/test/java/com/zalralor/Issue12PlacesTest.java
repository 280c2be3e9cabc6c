package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TabHost;

import com.zalralor.app_1601.CommentsExtension;
import com.zalralor.app_1601.Locations;
import com.zalralor.app_1601.LocationsInfo;
import com.zalralor.app_1601.LocationsList;
import com.zalralor.app_1601.LocationsMap;
import com.zalralor.app_1601.LocationsPreview;
import com.zalralor.app_1601.Menus;
import com.zalralor.app_1601.MenusItemInfo;
import com.zalralor.app_1601.MenusItemPreview;
import com.zalralor.app_1601.MenusSection;
import com.zalralor.app_1601.PhotosGallery;
import com.zalralor.app_1601.QRHelp;
import com.zalralor.app_1601.QRLaunch;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.TipCalculator;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.models.LocationsModel;
import com.zalralor.stubs.server.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12: locations, menus, QR codes and the tip calculator. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue12PlacesTest {

	/**
	 * Set only by tests that call AppHarness.startServer; JUnit makes a new instance for each
	 * test, so it stays null in the QR and tip tests.
	 */
	private ContentServer server;

	@After
	public void stopServer() {
		// The null check lets tests that never start a server reach teardown without a
		// NullPointerException.
		if (server != null) server.stop();
	}

	/** Shows the tab as a user's tap would, and returns the activity it runs, a child of parent. */
	private static <T extends Activity> T tab(AbstractFragmentTabActivity parent, String tag, Class<T> type) throws Exception {
		((TabHost) parent.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Under the paused looper, switching tabs only queues the child activity's start, so time
		// must be run before the current activity is read.
		AppHarness.run(1500);
		Activity child = parent.getCurrentActivity();
		// Checks that the screen is embedded in the tab host as a child rather than started as a
		// separate activity.
		assertSame(parent, child.getParent());
		return type.cast(child);
	}

	/**
	 * Fills a fresh RoboMenu through the activity's own onCreateOptionsMenu, clicks the first item
	 * whose title matches and runs 300 ms so the click's work happens; a title that matches no
	 * item fails the test with an AssertionError.
	 */
	private static void clickMenu(Activity activity, String title) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// The comparison ignores case, so "Info" also matches an item titled "INFO".
			if (title.equalsIgnoreCase(item.getTitle().toString())) {
				((RoboMenuItem) item).click();
				AppHarness.run(300);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static void clickRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// getChildAt counts only the rows laid out now, so position must be a visible row; the
		// position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Each row of the list as its adapter draws it, scrolled into view or not. */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A null convertView makes the adapter build a new view, so rows below the visible part
		// can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static Intent nextStarted() {
		// Each call takes one intent off the queue, so calling it once after each click pairs
		// every click with the intent it started.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The host's part: another program answers intents of this action (and scheme). */
	private static void installAnswering(String pkg, String action, String scheme) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// With a null scheme the filter matches on action alone, as the scan intent needs.
		if (scheme != null) filter.addDataScheme(scheme);
		Application app = RuntimeEnvironment.getApplication();
		// Both the activity and its filter must be registered for intent resolution to find this
		// component.
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static void filter(Locations locations, String text) throws Exception {
		clickMenu(locations, "Info");
		// Relies on the Info item showing an alert dialog that holds the location_text field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.location_text)).setText(text);
		// The positive button applies the typed text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void locationsFromTheServerOpenWithTheirInfoRowsAndComments() throws Exception {
		server = AppHarness.startServer();
		installAnswering("com.browser", Intent.ACTION_VIEW, "http");
		installAnswering("com.dialer", Intent.ACTION_VIEW, "tel");
		Locations locations = AppHarness.launch(Locations.class, new Intent(), 3000);
		List<String> names = Arrays.asList("Zalralor Store Bergen", "Zalralor Bar Oslo", "Zalralor Pop-up Stockholm");
		assertTrue(AppHarness.texts(tab(locations, "Map", LocationsMap.class)).containsAll(names));
		LocationsList list = tab(locations, "List", LocationsList.class);
		assertTrue(AppHarness.texts(list).containsAll(Arrays.asList("Zalralor Bar Oslo", "Karl Johans gate 22, Oslo")));

		// Row 1 is the second location, which the preview must open with guid l602.
		clickRow(list, 1);
		LocationsPreview preview = (LocationsPreview) AppHarness.follow(list, 3000);
		assertEquals("l602", preview.getIntent().getStringExtra(IntentExtras.get("guid")));
		LocationsInfo info = tab(preview, "Info", LocationsInfo.class);
		List<String> rows = new ArrayList<String>();
		// The texts of rows 0 to 6 are joined in order, so the comparison checks the order of the
		// rows and of the texts inside each row; the seven rows give nine strings.
		for (int i = 0; i < 7; i++) rows.addAll(AppHarness.texts(row(info, i)));
		assertEquals(Arrays.asList("Description", "Live music every Thursday.", "Information", "Reserve a Table", "Check In",
				"Karl Johans gate 22\nOslo, Oslo, 0159  \nNorway", "+47 22 00 00 02", "Daily 16-01", "http://127.0.0.1:8089/stores/l602"), rows);
		List<String> opened = new ArrayList<String>();
		// Rows 1, 3, 4 and 6 each start a view intent: in turn the reservation link, a map query
		// built from the address and coordinates, the phone number as a tel URI and the location's
		// web page.
		for (int row : new int[] {1, 3, 4, 6}) {
			clickRow(info, row);
			opened.add(nextStarted().getDataString());
		}
		assertEquals(Arrays.asList("http://127.0.0.1:8089/opentable/l602",
				"http://maps.google.com/maps?q=Karl+Johans+gate+22+Oslo,+Oslo,+0159+++Norway@59.9133,10.7389",
				"tel:+47 22 00 00 02", "http://127.0.0.1:8089/stores/l602"), opened);
		// Check in without a signed-in service asks to log in to one.
		row(info, 2).performClick();
		AppHarness.run(300);
		// The service name is searched for anywhere in the dialog's decor view.
		assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Foursquare"));

		assertTrue(AppHarness.texts(tab(preview, "Comments", CommentsExtension.class)).contains("Great sound on Thursdays."));
	}

	@Test
	public void aRowDrawnIntoTheCheckInRowsViewLeavesItsTapToTheListAndShowsItsOwnArrow() throws Exception {
		server = AppHarness.startServer();
		Locations locations = AppHarness.launch(Locations.class, new Intent(), 3000);
		LocationsList list = tab(locations, "List", LocationsList.class);
		clickRow(list, 1);
		LocationsPreview preview = (LocationsPreview) AppHarness.follow(list, 3000);
		LocationsInfo info = tab(preview, "Info", LocationsInfo.class);
		ListView rows = (ListView) info.findViewById(android.R.id.list);
		// As a scrolling list hands the check-in row's view to the opening hours, then to the phone number.
		View view = rows.getAdapter().getView(5, row(info, 2), rows);
		view = rows.getAdapter().getView(4, view, rows);
		assertEquals(Arrays.asList("+47 22 00 00 02"), AppHarness.texts(view));
		// performClick returns false when no OnClickListener is set, so the phone row's tap falls
		// to the list's item click and not to a handler left over from check-in.
		assertFalse(view.performClick());
		assertEquals(View.VISIBLE, view.findViewById(R.id.right_arrow).getVisibility());
	}

	@Test
	public void theListOpenedOnItsOwnShowsTheLocationsItIsGiven() throws Exception {
		server = AppHarness.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The locations URL is built with all three arguments null and handed to the list
		// directly, so no Locations parent or tab host is involved.
		LocationsModel model = new LocationsModel(ConfigurationManager.getConfig(app).getLocationsUrl(null, null, null), app);
		Intent intent = new Intent(app, LocationsList.class).putExtra(IntentExtras.get("object"), model);
		assertTrue(AppHarness.texts(AppHarness.launch(LocationsList.class, intent, 500)).contains("Zalralor Bar Oslo"));
	}

	@Test
	public void theFilterNarrowsTheList() throws Exception {
		server = AppHarness.startServer();
		Locations locations = AppHarness.launch(Locations.class, new Intent(), 3000);
		// Leading and trailing spaces and lower case: the filter matches only if the screen trims
		// the text and ignores case.
		filter(locations, " oslo ");
		AppHarness.run(500);
		List<String> texts = AppHarness.texts(tab(locations, "List", LocationsList.class));
		assertTrue(texts.contains("Zalralor Bar Oslo"));
		assertTrue(!texts.contains("Zalralor Store Bergen") && !texts.contains("Zalralor Pop-up Stockholm"));
	}

	@Test
	public void filteringWithNoLocationsLoadedLooksThePlaceUp() throws Exception {
		server = AppHarness.startServer();
		Intent intent = new Intent();
		// The test relies on category 77 returning no locations, so the filter text is looked up
		// as a place and the screen's coordinates take the result.
		intent.putExtra(IntentExtras.get("categoryId"), "77");
		Locations locations = AppHarness.launch(Locations.class, intent, 3000);
		filter(locations, "Oslo");
		// The place lookup needs a longer run than a plain filter.
		AppHarness.run(2000);
		assertEquals("59.9139", locations.getLat());
		assertEquals("10.7522", locations.getLon());
	}

	@Test
	public void menusLeadToADishWithItsPrice() throws Exception {
		server = AppHarness.startServer();
		Menus menus = AppHarness.launch(Menus.class, new Intent(), 3000);
		assertTrue(AppHarness.texts(menus).containsAll(Arrays.asList("Starters", "Drinks")));
		// Row 0 is the Starters section, which opens a MenusSection listing its dishes.
		clickRow(menus, 0);
		Activity section = AppHarness.follow(menus, 3000);
		assertEquals(MenusSection.class, section.getClass());
		assertTrue(AppHarness.texts(section).containsAll(Arrays.asList("Fish soup", "With rye bread", "$6.50")));
		clickRow(section, 0);
		MenusItemPreview dish = (MenusItemPreview) AppHarness.follow(section, 3000);
		// The price line has two spaces after the colon, exactly as the info screen formats it.
		assertTrue(AppHarness.texts(tab(dish, "Info", MenusItemInfo.class)).containsAll(
				Arrays.asList("Fish soup", "With rye bread", "Price:  $6.50")));
	}

	@Test
	public void aScannedLinkOpensItsScreenAndUnlocksTheHiddenItem() throws Exception {
		server = AppHarness.startServer();
		installAnswering("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN", null);
		LockedContentManager locks = LockedContentManager.getInstance();
		// Precondition: photo p303 in group g1 starts locked.
		assertEquals(LockedContentManager.ITEM_LOCKED, locks.getItemState("p303", "g1", AppSections.PHOTOS, "1"));
		QRLaunch qr = AppHarness.launch(QRLaunch.class, new Intent(), 500);
		qr.findViewById(R.id.qr_scan_button).performClick();
		ShadowActivity.IntentForResult scan = Shadows.shadowOf(qr).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// receiveResult hands this intent to the screen's onActivityResult as the scanner's
		// answer, carrying a moro link to photo p303 in category 2.
		Intent scanned = new Intent().putExtra("SCAN_RESULT", "moro://PhotoViewController?guid=p303&category_id=2");
		Shadows.shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
		AppHarness.run(3000);

		Intent opened = nextStarted();
		assertEquals(PhotosGallery.class.getName(), opened.getComponent().getClassName());
		// The gallery is opened with initiator "unlock", and only launching it changes the lock
		// state, so the state is checked after launch.
		assertEquals("unlock", opened.getStringExtra(IntentExtras.get("initiator")));
		AppHarness.launch(PhotosGallery.class, opened, 3000);
		assertEquals(LockedContentManager.ITEM_UNLOCKED, locks.getItemState("p303", "g1", AppSections.PHOTOS, "1"));
	}

	@Test
	public void theQRHelpPageListsTheSteps() throws Exception {
		// No server is started, so the help steps must come from local resources.
		QRLaunch qr = AppHarness.launch(QRLaunch.class, new Intent(), 500);
		clickMenu(qr, "Info");
		Activity help = AppHarness.follow(qr, 500);
		assertEquals(QRHelp.class, help.getClass());
		assertTrue(AppHarness.texts(help).containsAll(Arrays.asList("1", "Tap the scan button.", "5", "Some codes unlock extra content.")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theQRScreenLeavesTheCodesImageWholeForTheNextScreen() throws Exception {
		// buildActivity without setup makes the activity object but does not create it, so the
		// drawable can be fetched before the screen's own lifecycle begins.
		ActivityController<QRLaunch> qr = Robolectric.buildActivity(QRLaunch.class, new Intent());
		// While one holds the code's image, the resources hand it to every screen that asks for it.
		BitmapDrawable shared = (BitmapDrawable) qr.get().getResources().getDrawable(R.drawable.qr_code);
		qr.setup();
		// The shared bitmap must survive the screen's setup; finishing and launching a new screen
		// then shows whether the same image still draws.
		assertFalse(shared.getBitmap().isRecycled());
		qr.get().finish();
		QRLaunch next = AppHarness.launch(QRLaunch.class, new Intent(), 300);
		// The code's image stands out from the window beside it.
		View code = next.findViewById(R.id.qrcode);
		int[] at = new int[2];
		code.getLocationInWindow(at);
		Bitmap screen = AppHarness.screen(next);
		// The centre pixel of the code view is compared with x = 2 on the same row: for a view at
		// (40, 100) sized 200 by 200, y = 200 and the pixels read are (140, 200) and (2, 200),
		// which must differ by a contrast ratio of at least 3.
		int y = at[1] + code.getHeight() / 2;
		assertTrue(AppHarness.contrast(screen.getPixel(at[0] + code.getWidth() / 2, y), screen.getPixel(2, y)) >= 3);
		// Saves the rendered window to target/qr.png for viewing by eye.
		AppHarness.saveScreen(next, "target/qr.png");
	}

	/**
	 * Launches a fresh TipCalculator, picks split position splitPosition and types amount; in
	 * these tests position 1 splits two ways and position 2 splits three ways.
	 */
	private static TipCalculator tipFor(String amount, int splitPosition) throws Exception {
		// On a device each run is a new process; here the mail helper would keep an earlier test's application, or, loaded
		// first here, none: the shared context is made first, as the screen makes it before the helper loads.
		new AppContext(RuntimeEnvironment.getApplication());
		// The name "context" must match the helper's static field, or ReflectionHelpers fails
		// before the screen launches.
		ReflectionHelpers.setStaticField(ShareActionHelper.class, "context", RuntimeEnvironment.getApplication());
		TipCalculator tip = AppHarness.launch(TipCalculator.class, new Intent(), 500);
		((Spinner) tip.findViewById(R.id.split_amount)).setSelection(splitPosition);
		((EditText) tip.findViewById(R.id.check_amount)).setText(amount);
		// Gives the text and spinner listeners time to recompute the figures.
		AppHarness.run(300);
		return tip;
	}

	/** Tip, total, then each person's share, as the screen shows them. */
	private static List<String> figures(TipCalculator tip) {
		// Always tip first, then total, then one share per table row, so the list holds two more
		// entries than the split count.
		List<String> figures = new ArrayList<String>();
		figures.add(((TextView) tip.findViewById(R.id.tip_amount)).getText().toString());
		figures.add(((TextView) tip.findViewById(R.id.total_amount)).getText().toString());
		TableLayout shares = (TableLayout) tip.findViewById(R.id.item_table);
		for (int i = 0; i < shares.getChildCount(); i++) {
			// Column 2 of each table row holds that person's amount.
			figures.add(((TextView) ((TableRow) shares.getChildAt(i)).getChildAt(2)).getText().toString());
		}
		return figures;
	}

	@Test
	public void theTipCalculatorWorksOutTipTotalAndSplit() throws Exception {
		// 15% is preselected: a tip of 6.00 on 40.00, and 46.00 split two ways.
		TipCalculator tip = tipFor("40.00", 1);
		// Tip 40.00 × 0.15 = 6.00, total 46.00, and 46.00 / 2 = 23.00 for each of the two rows.
		assertEquals(Arrays.asList("$6.00", "$46.00", "$23.00", "$23.00"), figures(tip));
		// Each figure has its word.
		assertTrue(AppHarness.texts(tip).containsAll(Arrays.asList("Check Amount", "Tip", "Split", "Total")));
		// The spinners show their chosen values in the colour of the amount typed.
		int typed = ((TextView) tip.findViewById(R.id.check_amount)).getCurrentTextColor();
		// getSelectedView is the view each spinner draws for its chosen value.
		assertEquals(typed, ((TextView) ((Spinner) tip.findViewById(R.id.tip_percentage)).getSelectedView()).getCurrentTextColor());
		assertEquals(typed, ((TextView) ((Spinner) tip.findViewById(R.id.split_amount)).getSelectedView()).getCurrentTextColor());
	}

	@Test
	public void anUnevenSplitGivesALeftoverCentToEachOfTheFirstRowsAndTheReceiptListsEveryRow() throws Exception {
		// Amount 20 at 15% gives a 3.00 tip and a 23.00 total.
		TipCalculator tip = tipFor("20", 2);
		// 23.00 three ways: 7.66 each and two cents left over.
		assertEquals(Arrays.asList("$3.00", "$23.00", "$7.67", "$7.67", "$7.66"), figures(tip));
		clickMenu(tip, "Share");
		// The first choice in the share dialog is mail; the intent it starts wraps the send intent
		// in EXTRA_INTENT, as a chooser intent does.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppHarness.run(300);
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String receipt = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The receipt must list every split row and the total, in that order, each on its own
		// line.
		assertTrue(receipt, receipt.contains("Split 1 - $7.67\nSplit 2 - $7.67\nSplit 3 - $7.66\nTOTAL: $23.00"));
	}

	@Test
	public void anEmptyAmountCostsNothing() throws Exception {
		// An empty amount counts as zero, giving the two-way split four figures of $0.00.
		assertEquals(Arrays.asList("$0.00", "$0.00", "$0.00", "$0.00"), figures(tipFor("", 1)));
	}
}
