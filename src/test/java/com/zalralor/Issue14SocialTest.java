/*
 * Drives the app's social screens end to end under Robolectric's paused looper, against a local
 * ContentServer that is started before each test and stopped after it. Each test opens a screen
 * through AppHarness and acts as a user would, by tapping menus, typing into dialogs, clicking
 * rows and filling sign-in forms. It then runs the main looper until an expected toast, row or
 * count shows up. Many tests also read the server's comment listing over HTTP with fetch, to check
 * what was stored. The private helpers at the end share these steps: opening screens, giving a
 * signed-in state, tapping options and polling with until, which allows ten seconds.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.zalralor.app_1601.Comments;
import com.zalralor.app_1601.CommentsList;
import com.zalralor.app_1601.CommentsReplies;
import com.zalralor.app_1601.DiscographyPreview;
import com.zalralor.app_1601.FanWall;
import com.zalralor.app_1601.FanWallActivity;
import com.zalralor.app_1601.Favorites;
import com.zalralor.app_1601.PhotosGallery;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.SearchResults;
import com.zalralor.app_1601.SocialAccounts;
import com.zalralor.app_1601.home.Home;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.DataRow;
import com.zalralor.stubs.server.ContentServer;
import com.zalralor.views.EmptyView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 14: comments, replies, flags, the fan wall, likes, favourites, sharing and search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue14SocialTest {

	/**
	 * The server for the current test. The failed-load fan wall test stores a fresh server here,
	 * so tearDown stops the one that is running.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void commentAsksForSignInThenIsPostedAndListed() throws Exception {
		// commentsOf opens the Comments host and hands back the list activity it embeds.
		CommentsList list = commentsOf("n102");
		View post = list.findViewById(R.id.post_comment);
		assertEquals(View.VISIBLE, post.getVisibility());
		// No sign-in state has been set yet, so this tap must bring up the sign-in chooser rather
		// than the comment dialog.
		post.performClick();
		AppHarness.run(200);
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Twitter"));
		// postInDialog types into whatever dialog is latest, so the comment dialog must be open
		// once the sign-in result has been delivered to the list.
		signIn(list);
		postInDialog("First!");
		until(() -> AppHarness.texts(list).contains("First!"));
		// parent_id=0 asks the server for the item's top-level comments.
		assertTrue(fetch("comments?type=official&item_id=n102&parent_id=0").contains("First!"));
	}

	@Test
	public void emptyCommentIsNotPosted() throws Exception {
		// With the sign-in preferences already set, the Comment menu item goes straight to the
		// dialog and shows no chooser.
		signedIn();
		Comments comments = AppHarness.launch(Comments.class, commentsIntent("n102"), 1500);
		clickMenu(comments, "Comment");
		postInDialog("");
		// The toast is checked only 200 ms after the tap, so the empty text must be refused before
		// any request completes.
		assertEquals(comments.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
		AppHarness.run(500);
		// The listing must hold no body key at all, so item n102 must start this test with no
		// comments.
		assertFalse(fetch("comments?type=official&item_id=n102&parent_id=0").contains("<key>body</key>"));
	}

	@Test
	public void pickedPhotoIsUploadedWithTheComment() throws Exception {
		// The three bytes are enough to give the harness a real file to hand over as the picked
		// picture.
		File photo = File.createTempFile("picked", ".png");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		AppHarness.hostPickedPicture(photo);
		signedIn();
		Comments comments = AppHarness.launch(Comments.class, commentsIntent("n101"), 1500);
		clickMenu(comments, "Comment");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.photo).performClick();
		// getNextStartedActivity takes the picker intent off the queue, so it can be answered
		// below.
		Intent picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Delivers RESULT_OK and a content URI to the Comments host, as a gallery picker would.
		Shadows.shadowOf(comments).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		postInDialog("At the pier");
		ListView rows = ((CommentsList) comments.getCurrentActivity()).getListView();
		until(() -> AppHarness.texts(rows).contains("At the pier"));
		// The new comment is at row 0, so rows are listed newest first and the photo icon belongs
		// to this post.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.comment_photo_icon).getVisibility());
		// The stored comment must point at an uploaded image path, which shows the file went up
		// with the body.
		assertTrue(fetch("comments?type=official&item_id=n101&parent_id=0").contains("/images/uploads/"));
	}

	@Test
	public void commentThatCannotBePostedSaysSo() throws Exception {
		signedIn();
		Comments comments = AppHarness.launch(Comments.class, commentsIntent("n102"), 1500);
		clickMenu(comments, "Comment");
		server.stop();
		postInDialog("Lost in the tunnel");
		until(() -> comments.getString(R.string.could_not_post).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsAndRepliesPastTheFirstPageLoadOncePerMoreTap() throws Exception {
		// 65 comments make two full pages of 30 and a third page of 5.
		for (int i = 1; i <= 65; i++) postComment("n130", "0", "Comment " + i);
		CommentsList list = commentsOf("n130");
		ListView rows = list.getListView();
		// A single footer means more pages remain after the first 30 rows.
		until(() -> rows.getFooterViewsCount() == 1);
		// A second tap while page 2 loads asks for no other page.
		Button more = moreButton(rows);
		more.performClick();
		more.performClick();
		// getCount includes the footer: 60 rows plus 1 footer. Rows are newest first, so position
		// 59 holds Comment 65 - 59 = 6.
		until(() -> rows.getCount() == 60 + 1);
		assertEquals("Comment 6", ((DataRow) rows.getItemAtPosition(59)).getValue("body"));
		more.performClick();
		// After the third page the footer is removed and the 65 rows fill the list, with Comment 1
		// last, at position 64.
		until(() -> rows.getFooterViewsCount() == 0 && rows.getCount() == 65);
		assertEquals("Comment 1", ((DataRow) rows.getItemAtPosition(64)).getValue("body"));

		// The newest comment's id becomes the parent of the 35 replies posted next.
		String parent = ((DataRow) rows.getItemAtPosition(0)).getValue("id");
		for (int i = 1; i <= 35; i++) postComment("n130", parent, "Reply " + i);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// follow starts the activity the click queued, waiting 1500 ms, and returns it.
		ListView replies = ((CommentsReplies) AppHarness.follow(list, 1500)).getListView();
		until(() -> replies.getFooterViewsCount() == 1);
		moreButton(replies).performClick();
		// 35 replies overflow the first page, so one More tap must load the rest and drop the
		// footer. Newest first puts Reply 1 at position 34.
		until(() -> replies.getFooterViewsCount() == 0 && replies.getCount() == 35);
		assertEquals("Reply 1", ((DataRow) replies.getItemAtPosition(34)).getValue("body"));
	}

	@Test
	public void replyIsListedUnderItsComment() throws Exception {
		signedIn();
		CommentsList list = commentsOf("n101");
		ListView rows = list.getListView();
		// Row 0 of n101 is comment c204, whose replies the server already holds, including the one
		// checked below.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		CommentsReplies replies = (CommentsReplies) AppHarness.follow(list, 1500);
		assertTrue(AppHarness.texts(replies).contains("Finally!"));
		clickMenu(replies, "Comment");
		postInDialog("Me too");
		until(() -> AppHarness.texts(replies.getListView()).contains("Me too"));
		// The reply must be stored under parent c204, not at the top level.
		assertTrue(fetch("comments?type=official&item_id=n101&parent_id=c204").contains("Me too"));
	}

	@Test
	public void flaggedCommentIsRecorded() throws Exception {
		CommentsList list = commentsOf("n101");
		ListView rows = list.getListView();
		// Row 1 is comment c205. Its context menu is shown as a list dialog, which pick then taps.
		rows.showContextMenuForChild(rows.getChildAt(1));
		pick(ShadowDialog.getLatestDialog(), list.getString(R.string.flag_button_text));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> list.getString(R.string.comment_flagged).equals(ShadowToast.getTextOfLatestToast()));
		String listed = fetch("comments?type=official&item_id=n101&parent_id=0");
		// The flagged key must appear after c205's id in the listing, meaning it is recorded on or
		// after that comment's entry.
		assertTrue(listed.indexOf("<key>flagged</key>") > listed.indexOf("c205"));
	}

	@Test
	public void fanWallPostShowsInBothLists() throws Exception {
		FanWall wall = openFanWall();
		clickMenu(wall, "Comment");
		signIn(wall);
		postInDialog("Hello wall");
		until(() -> AppHarness.texts(wall).contains("Hello wall"));
		FanWallActivity lists = (FanWallActivity) wall.getCurrentActivity();
		// Tab 1 is the wall's second list, which must also pick up the new post.
		lists.getTabHost().setCurrentTab(1);
		until(() -> AppHarness.texts(lists.getCurrentActivity()).contains("Hello wall"));
	}

	@Test
	public void fanWallKeepsItsPostsThroughAShortPause() throws Exception {
		Activity list = ((FanWallActivity) openFanWall().getCurrentActivity()).getCurrentActivity();
		// A pause followed at once by a resume must not lose the rows loaded before it.
		AppHarness.pauseAndResume(list, 0);
		AppHarness.run(1000);
		assertTrue(AppHarness.texts(list).contains("Best show of the year!"));
	}

	@Test
	public void fanWallThatFailedToLoadShowsThePostsOfALaterLoad() throws Exception {
		signedIn();
		Home home = AppHarness.launch(Home.class, new Intent(), 500);
		// The server goes down before the wall opens, so its first load fails and the list shows
		// an EmptyView.
		server.stop();
		new OnLauncherClickListener(home, "FanWallViewController", "Fan Wall", null, null).execute();
		FanWall wall = (FanWall) AppHarness.follow(home, 1500);
		Activity list = ((FanWallActivity) wall.getCurrentActivity()).getCurrentActivity();
		until(() -> Screens.find(list, EmptyView.class) != null);
		// A fresh server takes the field so tearDown stops it. The EmptyView looked up here is the
		// one whose later visibility is checked.
		server = AppHarness.startServer();
		EmptyView empty = Screens.find(list, EmptyView.class);
		// With the sign-in state set, the EmptyView's button opens the post dialog that
		// postInDialog fills.
		Screens.find(empty, Button.class).performClick();
		AppHarness.run(200);
		postInDialog("Back online");
		until(() -> AppHarness.texts(wall).contains("Back online"));
		// Once a later load brings posts, the empty view must be hidden.
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void fanWallsNearestListLeadsWithThePostNearestTheDevice() throws Exception {
		postOnWall("By the fish market", 60.39, 5.32);
		postOnWall("Oslo tonight", 59.91, 10.75);
		// The device sits about 0.01 degrees from the first post and about 5.4 degrees of
		// longitude from the second.
		AppHarness.hostLocation(60.40, 5.33);
		FanWall wall = openFanWall();
		FanWallActivity lists = (FanWallActivity) wall.getCurrentActivity();
		java.util.List<String> recent = AppHarness.texts(lists.getCurrentActivity());
		// The recent list puts the later post first, whatever its place.
		assertTrue(recent.indexOf("Oslo tonight") < recent.indexOf("By the fish market"));
		lists.getTabHost().setCurrentTab(1);
		until(() -> AppHarness.texts(lists.getCurrentActivity()).contains("Oslo tonight"));
		java.util.List<String> nearest = AppHarness.texts(lists.getCurrentActivity());
		// The nearest list reverses that order, because the first post is much closer to the
		// device.
		assertTrue(nearest.toString(), nearest.indexOf("By the fish market") < nearest.indexOf("Oslo tonight"));
	}

	@Test
	public void fanWallPhotoOpensAtTheTappedPhoto() throws Exception {
		FanWall wall = openFanWall();
		Activity list = ((FanWallActivity) wall.getCurrentActivity()).getCurrentActivity();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// getView builds row 2 straight from the adapter, so it does not depend on which rows are
		// laid out.
		View row = rows.getAdapter().getView(2, null, rows);
		assertTrue(AppHarness.texts(row).contains("Sunset at the harbour before the gig"));
		row.findViewById(R.id.detail_avatar).performClick();
		PhotosGallery gallery = (PhotosGallery) AppHarness.follow(list, 1500);
		AdapterView<?> photos = (AdapterView<?>) gallery.findViewById(R.id.gallery);
		// The gallery must open selected at the tapped row's index, 2, whose photo guid is c206.
		until(() -> photos.getSelectedItemPosition() == 2);
		assertEquals("c206", ((DataRow) photos.getSelectedItem()).getValue("guid"));
	}

	@Test
	public void likeIsCounted() throws Exception {
		DiscographyPreview album = album();
		View like = menuItem(album, "Like").getActionView();
		TextView count = (TextView) like.findViewById(R.id.count);
		// The server reports 2 likes for album 1201. The count must be shown before the tap, and
		// one tap must raise it to 3.
		until(() -> "2".contentEquals(count.getText()) && count.getVisibility() == View.VISIBLE);
		like.performClick();
		until(() -> "3".contentEquals(count.getText()));
	}

	@Test
	public void likeWhileOfflineShowsTheCountAgain() throws Exception {
		DiscographyPreview album = album();
		View like = menuItem(album, "Like").getActionView();
		TextView count = (TextView) like.findViewById(R.id.count);
		until(() -> count.getVisibility() == View.VISIBLE);
		// A null active network makes the app see itself as offline.
		Shadows.shadowOf((ConnectivityManager) album.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		like.performClick();
		// The toast is read right after the tap, with no looper run, so the offline check happens
		// during the click itself.
		assertEquals(album.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, count.getVisibility());
		// The count is shown again and the progress bar is hidden, so the control is left as it
		// was.
		assertEquals(View.GONE, like.findViewById(R.id.count_progress_bar).getVisibility());
	}

	@Test
	public void favouriteIsListedOpenedAndDeleted() throws Exception {
		DiscographyPreview album = album();
		clickMenu(album, "Favorite");
		// The preference key the app writes for this album's favourite state. It is read until it
		// turns true and again after the delete.
		String key = "favortie_DiscDetailViewController_1201";
		PreferenceManager prefs = new PreferenceManager(album);
		until(() -> prefs.getBooleanPreference(key));
		Favorites favorites = AppHarness.launch(Favorites.class, new Intent(album, Favorites.class), 1500);
		ListView rows = favorites.getListView();
		until(() -> AppHarness.texts(rows).contains("Low Tide"));
		// Row 0 is the only favourite, so it opens album 1201.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity opened = AppHarness.follow(favorites, 1500);
		assertEquals("1201", opened.getIntent().getStringExtra(IntentExtras.get("guid")));
		assertTrue(AppHarness.texts(opened).contains("Low Tide"));
		rows.showContextMenuForChild(rows.getChildAt(0));
		// Deleting from the context menu must remove the row and also clear the preference.
		pick(ShadowDialog.getLatestDialog(), favorites.getString(R.string.delete));
		until(() -> !AppHarness.texts(rows).contains("Low Tide"));
		assertFalse(prefs.getBooleanPreference(key));
	}

	@Test
	public void shareSignsInThenPostsTheShare() throws Exception {
		DiscographyPreview album = album();
		clickMenu(album, album.getString(R.string.share));
		pick(ShadowDialog.getLatestDialog(), "Twitter");
		// peekNextStartedActivity leaves the sign-in intent queued, so follow can still start it
		// while the test keeps it to answer with.
		Intent login = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), login.getComponent().getClassName());
		Activity accounts = AppHarness.follow(album, 1000);
		submitTwitter(accounts);
		// Hands the form's result code and intent back to the album, as the platform would when
		// the form finishes.
		Shadows.shadowOf(album).receiveResult(login, Shadows.shadowOf(accounts).getResultCode(), Shadows.shadowOf(accounts).getResultIntent());
		until(() -> album.getString(R.string.shared).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareThatFailsOnTheServerSaysSo() throws Exception {
		signedIn();
		DiscographyPreview album = album();
		clickMenu(album, album.getString(R.string.share));
		// The server stops after the chooser opens but before a service is picked, so only the
		// share request itself fails.
		server.stop();
		pick(ShadowDialog.getLatestDialog(), "Twitter");
		until(() -> album.getString(R.string.error_could_not_share).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchResultOpensItsScreen() throws Exception {
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchResults.class);
		search.putExtra(android.app.SearchManager.QUERY, "tide");
		SearchResults results = AppHarness.launch(SearchResults.class, search, 1500);
		ListView rows = results.getExpandableListView();
		// The query matches the album, and the assertion after it shows that a non-matching title
		// is filtered out.
		until(() -> AppHarness.texts(rows).contains("Low Tide (album)"));
		assertFalse(AppHarness.texts(rows).contains("Harbour Lights"));
		// Position 1 of the expandable list is the row that opens the album screen.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Activity opened = AppHarness.follow(results, 1500);
		assertTrue(opened instanceof DiscographyPreview);
		assertTrue(AppHarness.texts(opened).contains("Low Tide"));
	}

	// ----- the user's steps

	private static Intent commentsIntent(String newsGuid) {
		// IntentExtras.get turns each short name into the extra key the app reads. The type is
		// official and the guid names the news item.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comments.class);
		intent.putExtra(IntentExtras.get("comment_type"), "official");
		intent.putExtra(IntentExtras.get("guid"), newsGuid);
		return intent;
	}

	private static CommentsList commentsOf(String newsGuid) throws Exception {
		Comments comments = AppHarness.launch(Comments.class, commentsIntent(newsGuid), 1500);
		// Comments hosts the list as its current child activity.
		return (CommentsList) comments.getCurrentActivity();
	}

	private static FanWall openFanWall() throws Exception {
		Home home = AppHarness.launch(Home.class, new Intent(), 500);
		// Starts the Fan Wall section through the launcher's controller name, as a home tap would.
		new OnLauncherClickListener(home, "FanWallViewController", "Fan Wall", null, null).execute();
		FanWall wall = (FanWall) AppHarness.follow(home, 1500);
		// Waits for a post the server already holds, so callers get a wall that has loaded.
		until(() -> AppHarness.texts(wall).contains("Best show of the year!"));
		return wall;
	}

	private static DiscographyPreview album() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscographyPreview.class);
		// Album 1201 is given both as guid and as id.
		intent.putExtra(IntentExtras.get("guid"), "1201");
		intent.putExtra(IntentExtras.get("id"), "1201");
		return AppHarness.launch(DiscographyPreview.class, intent, 1500);
	}

	/** As SocialAccounts leaves it after a Twitter sign-in. */
	private static void signedIn() {
		PreferenceManager prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		prefs.setStringPreference("twitter_username", "zalfan");
	}

	/** Picks Twitter in the sign-in chooser the requester shows, signs in and hands the result back to the requester. */
	private static void signIn(Activity requester) throws Exception {
		pick(ShadowDialog.getLatestDialog(), "Twitter");
		// The intent is peeked rather than taken, so follow can start it. The test keeps it to
		// deliver the result against.
		Intent login = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity accounts = AppHarness.follow(requester, 1000);
		submitTwitter(accounts);
		// The form must finish with result code 103 before that result is passed back to the
		// requester.
		assertEquals(103, Shadows.shadowOf(accounts).getResultCode());
		Shadows.shadowOf(requester).receiveResult(login, Shadows.shadowOf(accounts).getResultCode(), Shadows.shadowOf(accounts).getResultIntent());
	}

	private static void submitTwitter(Activity accounts) throws Exception {
		((EditText) accounts.findViewById(R.id.username_edit)).setText("zalfan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("bergen2024");
		accounts.findViewById(R.id.submit_button).performClick();
		// The form closes itself only after the server accepts the details, so the wait lasts
		// until it is finishing.
		until(accounts::isFinishing);
	}

	private static void postInDialog(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs just long enough for the click's posted work to start. Callers use until to wait
		// for the server's reply.
		AppHarness.run(200);
	}

	/** Taps the row of an option list (choosers, context menus) that shows caption. */
	private static void pick(Dialog dialog, String caption) throws Exception {
		ListView options = ((AlertDialog) dialog).getListView();
		// Rows are built from the adapter instead of read from visible children, so options that
		// are not laid out are found too.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (AppHarness.texts(row).contains(caption)) {
				// Position and id are both i, which is the pair the dialog's click listener gets
				// for a row.
				options.performItemClick(row, i, i);
				AppHarness.run(200);
				return;
			}
		}
		// On no match the failure lists every text in the dialog, which helps when a caption
		// changes.
		throw new AssertionError("No option " + caption + " in " + texts(dialog));
	}

	/** The options menu (action bar) that the platform built for the activity. */
	private static MenuBuilder menu(Activity activity) {
		// Reads the window's options panel state by reflection, because the built menu has no
		// public accessor. Feature id 0 is the options panel.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private static MenuItem menuItem(Activity activity, String title) {
		MenuBuilder menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			// Titles are CharSequence, so contentEquals compares their text whatever class they
			// use.
			if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
		}
		throw new AssertionError("No menu item " + title);
	}

	private static void clickMenu(Activity activity, String title) throws Exception {
		MenuItem item = menuItem(activity, title);
		// performItemAction with no flags runs the item as a tap would, including any intent or
		// listener it carries.
		menu(activity).performItemAction(item, 0);
		AppHarness.run(200);
	}

	private static java.util.List<String> texts(Dialog dialog) {
		return AppHarness.texts(dialog.getWindow().getDecorView());
	}

	private static void until(BooleanSupplier condition) throws Exception {
		// The condition is tested before the deadline, so one that already holds returns without
		// running the looper. Each pass runs 100 ms of the app, and after ten seconds of wall time
		// the test fails.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
			AppHarness.run(100);
		}
	}

	/** A comment (or, under a parent, a reply) on an official item, as the comment dialog sends it. */
	private static void postComment(String item, String parent, String body) {
		ConfigurationManager confMan = ConfigurationManager.getConfig(RuntimeEnvironment.getApplication());
		// Sends the same request the dialog would, with no UI. A parent of "0" makes a top-level
		// comment, and a comment id makes a reply.
		HttpClient.getInstance(RuntimeEnvironment.getApplication()).postRequest(confMan.getCommentsPostUrl("official", item, parent),
				java.util.List.of(new BasicNameValuePair("body", body)));
	}

	/** The More button of a list's footer. */
	private static Button moreButton(ListView rows) {
		// The last adapter position is the footer row, since a footer added to a ListView is
		// counted by its adapter.
		return (Button) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.footer_button);
	}

	/** A post on the fan wall made at lat/lon, as the comment dialog sends it. */
	private static void postOnWall(String body, double lat, double lon) throws Exception {
		ConfigurationManager confMan = ConfigurationManager.getConfig(RuntimeEnvironment.getApplication());
		// Fan wall posts are keyed by the band id, with parent 0. The coordinates are sent as
		// decimal strings for the nearest-first list.
		HttpClient.getInstance(RuntimeEnvironment.getApplication()).postRequest(confMan.getCommentsPostUrl("fanwall", confMan.getBandId(), "0"),
				java.util.List.of(new BasicNameValuePair("body", body), new BasicNameValuePair("lat", String.valueOf(lat)), new BasicNameValuePair("lon", String.valueOf(lon))));
	}

	private static String fetch(String path) throws Exception {
		// Reads the server directly rather than through the app, so it shows what was stored.
		try (java.io.InputStream in = new URL("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
