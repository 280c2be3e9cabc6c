/*
 * Checks the app's account and social screens against a local ContentServer, under Robolectric's
 * paused looper, with a new server for each test. The tests open screens through AppHarness and
 * step through them as a user would. They check texts, toasts, result codes and the sign-in
 * preferences in the login_preference file. The helpers build intents from extra pairs and switch
 * tabs to reach the child activity a tab runs. They build the options menu the way the window
 * does, and they finish web sign-ins by following the server's redirect by hand. until here gives
 * up quietly at its limit, so the assertion that follows decides the outcome.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_1601.BadgesPreview;
import com.zalralor.app_1601.DirectMessaging;
import com.zalralor.app_1601.Friends;
import com.zalralor.app_1601.FriendsInvite;
import com.zalralor.app_1601.FriendsInviteList;
import com.zalralor.app_1601.Photos;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.RecentActivity;
import com.zalralor.app_1601.RecentActivityHelp;
import com.zalralor.app_1601.SocialAccounts;
import com.zalralor.app_1601.SocialProfile;
import com.zalralor.app_1601.TopUsers;
import com.zalralor.app_1601.TopUsersHelp;
import com.zalralor.app_1601.UserAccount;
import com.zalralor.app_1601.UserProfile;
import com.zalralor.app_1601.WeiboLogin;
import com.zalralor.app_1601.fragments.TopUsersFragmentList;
import com.zalralor.app_1601.home.Home;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.stubs.server.ContentServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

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

/** Issue 15: accounts and sign-in, profiles, friends, top users, recent activity and messages, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue15SocialTest {

	/**
	 * The server for the current test, which tearDown stops.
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

	private static Intent intent(Class<?> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras are given as name and value pairs. A trailing name with no value is ignored,
		// since the loop needs i + 1 to be in range.
		for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(IntentExtras.get(extras[i]), extras[i + 1]);
		return intent;
	}

	private static SharedPreferences prefs() {
		// The shared preferences file the sign-in state is kept in. Mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_preference", 0);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static void tap(ListView list, int position) {
		// The row view is built fresh from the adapter, so positions that are not laid out can be
		// tapped too. Its id is its position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(Activity activity) {
		// The list's toString gives the "[a, b, ...]" form that the startsWith and contains checks
		// match.
		return AppHarness.texts(activity).toString();
	}

	/** The summary and message of each row of a recent activity list. */
	private static String rows(Activity list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list(list).getAdapter().getCount(); i++) {
			// Each recent-activity item is a map, and its summary and message values are joined as
			// "summary: message" on a line of its own.
			java.util.Map<?, ?> row = (java.util.Map<?, ?>) list(list).getAdapter().getItem(i);
			rows.append(row.get("summary")).append(": ").append(row.get("message")).append("\n");
		}
		return rows.toString();
	}

	/** Shows the tab tagged tag, as a tap on it does, and answers the activity it runs. */
	private static Activity tab(Activity parent, String tag, long millis) throws Exception {
		((TabHost) parent.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		AppHarness.run(millis);
		// Tab hosts are either ActivityGroups or AbstractFragmentTabActivity. Any other parent
		// fails the cast.
		LocalActivityManager children = parent instanceof ActivityGroup ? ((ActivityGroup) parent).getLocalActivityManager()
				: ((AbstractFragmentTabActivity) parent).getLocalActivityManager();
		// Each tab runs its child activity under its own tag, so the tag finds it.
		return children.getActivity(tag);
	}

	/** The host's part of the options menu: builds it as the window does and taps the item titled title. */
	private static void menu(Activity activity, String title) throws Exception {
		// PopupMenu provides an empty platform Menu for the activity to fill, as the window would
		// for the options panel.
		android.view.Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (!title.contentEquals(item.getTitle())) continue;
			// invoke runs the item's own handling, such as an intent or a click listener, and
			// returns whether that took the tap. Only when it did not is onOptionsItemSelected
			// called. It is called by reflection because the item's class is not public API. Every
			// item with the title is tapped.
			if (!(Boolean) item.getClass().getMethod("invoke").invoke(item)) activity.onOptionsItemSelected(item);
		}
		AppHarness.run(500);
	}

	/** Runs the app until done holds, for at most millis. */
	private static void until(java.util.function.BooleanSupplier done, long millis) throws Exception {
		// Each pass runs 200 ms of the app. At the limit it simply returns.
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) AppHarness.run(200);
	}

	/** Types text into the open post dialog and taps Send. */
	private static void send(String text) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two seconds lets the request finish and its toast or finish() happen before callers
		// check them.
		AppHarness.run(2000);
	}

	/** The address the server's sign-in page redirects to, as the web view would be sent there. */
	private static String redirect(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Without following redirects, the 302 and its Location header can be read, and they are
		// what the web view would be sent to.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) return (WebView) view;
		// Searches depth first and returns the first WebView found, or null when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The host's part of a web sign-in: the web view goes where the server's page redirects, and its client sees it. */
	private static void navigate(Activity login, String to) {
		WebView web = webView(login.getWindow().getDecorView());
		// When the client does not take the URL itself, the web view would load it, so
		// onPageStarted is called as the page begins.
		if (!Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to))
			Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, to, null);
	}

	private static void signInTwitter(Activity form, String username, String password) throws Exception {
		((EditText) form.findViewById(R.id.username_edit)).setText(username);
		((EditText) form.findViewById(R.id.password_edit)).setText(password);
		form.findViewById(R.id.submit_button).performClick();
		// 1500 ms lets the server check the credentials and the form react.
		AppHarness.run(1500);
	}

	private static int icon(Activity hub, int position) {
		View row = list(hub).getAdapter().getView(position, null, list(hub));
		// getCreatedFromResId gives the resource the icon was loaded from, so enabled and disabled
		// icons can be told apart.
		return Shadows.shadowOf(((ImageView) row.findViewById(R.id.action_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theAccountsHubFromHomesMenuListsTheServicesAndTwitterSignInIsCheckedByTheServer() throws Exception {
		AppHarness.hostPlayerService();
		Activity home = AppHarness.launch(Home.class, intent(Home.class), 1000);
		menu(home, "Accounts");
		Activity hub = AppHarness.follow(home, 2000);
		assertTrue(hub instanceof UserAccount);
		List<String> rows = AppHarness.texts(hub);
		// Row 0 is the account header, which shows a guest name and 0 points until a service is
		// signed in. Rows 1 to 3 are the services.
		assertTrue(rows.toString(), rows.get(0).startsWith("Guest ") && rows.get(0).endsWith("0 points"));
		assertEquals(List.of("Facebook", "Twitter", "Foursquare"), rows.subList(1, 4));
		// Unsigned services show their disabled icons.
		assertEquals(R.drawable.twitter_disabled, icon(hub, 2));
		assertEquals(R.drawable.foursquare_disabled, icon(hub, 3));

		tap(list(hub), 2);
		Activity form = AppHarness.follow(hub, 500);
		signInTwitter(form, "zalfan", "wrong");
		// Credentials the server rejects keep the form open, show the error toast and leave the
		// sign-in flag false.
		assertFalse(form.isFinishing());
		assertEquals(form.getString(R.string.error_msg_incorrect_username_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("isLoggedInTwitter", false));
		signInTwitter(form, "zalfan", "bergen2024");
		// Accepted credentials set result code 103 and store the username.
		assertEquals(103, Shadows.shadowOf(form).getResultCode());
		assertEquals("zalfan", prefs().getString("twitter_username", ""));

		hub = AppHarness.launch(UserAccount.class, intent(UserAccount.class), 2000);
		// A fresh hub shows the signed-in username in the header with 0 points, and the service's
		// enabled icon.
		assertEquals("zalfan  0 points", AppHarness.texts(hub).get(0));
		assertEquals(R.drawable.twitter, icon(hub, 2));
	}

	@Test
	public void eachWebSignInIsCompletedByTheServersRedirectAndSignOutClearsIt() throws Exception {
		// Each row gives the service, its sign-in result code, its sign-out result code and the
		// preference key its token is stored under.
		String[][] services = {{"weibo", "111", "112", "weibo_token"}, {"renren", "114", "115", "renren_token"},
				{"foursquare", "106", "110", "token"}, {"facebook", "109", "107", "fbsession"}};
		for (String[] service : services) {
			Activity start = AppHarness.launch(SocialAccounts.class, intent(SocialAccounts.class, "accountType", service[0]), 300);
			Activity login = AppHarness.follow(start, 300);
			// The sign-in page the web view first loaded redirects with a token, and navigate
			// hands that redirect to the web view's client.
			navigate(login, redirect(Shadows.shadowOf(webView(login.getWindow().getDecorView())).getLastLoadedUrl()));
			AppHarness.run(1500);
			assertEquals(service[0], Integer.parseInt(service[1]), Shadows.shadowOf(login).getResultCode());
			String token = prefs().getString(service[3], "");
			// The server issues 32-character tokens, so anything else means no token or a wrong
			// one was stored.
			assertEquals(32, token.length());

			Activity out = AppHarness.launch(SocialAccounts.class, intent(SocialAccounts.class, "accountType", service[0]), 300);
			// Opening the same service while signed in shows a submit button that signs out and
			// finishes the screen.
			out.findViewById(R.id.submit_button).performClick();
			until(out::isFinishing, 10000);
			assertEquals(service[0], Integer.parseInt(service[2]), Shadows.shadowOf(out).getResultCode());
			assertEquals("", prefs().getString(service[3], ""));
		}
		// After all four services are signed out, no sign-in remains.
		assertFalse(new PreferenceManager(RuntimeEnvironment.getApplication()).isLoggedIn());
	}

	@Test
	public void aTokenTheServerDidNotIssueIsRefused() throws Exception {
		Activity login = AppHarness.launch(WeiboLogin.class, intent(WeiboLogin.class, "accountType", "weibo"), 300);
		navigate(login, "http://127.0.0.1:8089/signin/done?service=weibo&expires_in=86400&access_token=forged");
		AppHarness.run(1500);
		// A token the server did not issue must leave the screen open, with result code 0.
		assertFalse(login.isFinishing());
		assertEquals(0, Shadows.shadowOf(login).getResultCode());
	}

	@Test
	public void isLoggedInHoldsForAnExpiryOfZeroButNotForAPastOne() {
		PreferenceManager prefMan = new PreferenceManager(RuntimeEnvironment.getApplication());
		// An expiry of "0" counts as a token that never expires.
		prefs().edit().putString("weibo_token", "t").putString("weibo_exp", "0").commit();
		assertTrue(prefMan.isLoggedIn("weibo_token", "weibo_exp"));
		assertTrue(prefMan.isLoggedIn());
		// A time one second in the past counts as expired. With no other service set, isLoggedIn()
		// then turns false as well.
		prefs().edit().putString("weibo_exp", String.valueOf(System.currentTimeMillis() - 1000)).commit();
		assertFalse(prefMan.isLoggedIn("weibo_token", "weibo_exp"));
		assertFalse(prefMan.isLoggedIn());
	}

	@Test
	public void aTopUserOpensTheirProfileWithTheirBadgesAndABadgeShowsWhoEarnedIt() throws Exception {
		Activity topUsers = AppHarness.launch(TopUsers.class, intent(TopUsers.class), 300);
		Activity allTime = tab(topUsers, "All Time", 2000);
		// The All Time tab lists rank, name and points for each user, top score first.
		assertTrue(text(allTime), text(allTime).startsWith("[1, Anna, 400 points, 2, Ben, 250 points, 3, Cleo, 120 points"));
		tap(list(allTime), 0);
		Activity profile = AppHarness.follow(allTime, 2500);
		assertTrue(profile instanceof UserProfile);
		assertTrue(text(profile), text(profile).startsWith("[Anna, 400 points, Post Message, Badges, First show, Anna]"));
		// The points line has a backing of its own, so it reads over any background image.
		int backing = ((ColorDrawable) profile.findViewById(R.id.header).getBackground()).getColor();
		// The header backing is fully opaque, so no background image shows through it.
		assertEquals(255, Color.alpha(backing));
		// 4.5 to 1 is the WCAG contrast minimum for normal-size text.
		assertTrue(AppHarness.contrast(((TextView) profile.findViewById(R.id.total)).getCurrentTextColor(), backing) >= 4.5);
		tap(list(profile), 0);
		Activity badge = AppHarness.follow(profile, 2000);
		assertTrue(badge instanceof BadgesPreview);
		// The badge screen lists how many friends earned the badge and who they are.
		assertTrue(text(badge), text(badge).contains("2 friends earned this badge, Anna, Ben"));
		// Going back to the host and picking another tab shows that tab's scores.
		assertTrue(text(tab(topUsers, "Daily", 2000)).startsWith("[1, Anna, 40 points"));

		menu(topUsers, "Info");
		Activity help = AppHarness.follow(topUsers, 300);
		assertTrue(help instanceof TopUsersHelp);
		assertTrue(text(help).contains("Earn badges by checking in, commenting and sharing."));
	}

	@Test
	public void topUsersKeepTheirRowsThroughAShortPause() throws Exception {
		Activity topUsers = AppHarness.launch(TopUsers.class, intent(TopUsers.class), 300);
		Activity allTime = tab(topUsers, "All Time", 2000);
		// A pause followed at once by a resume must not clear the rows already loaded.
		AppHarness.pauseAndResume(allTime, 0);
		AppHarness.run(1000);
		assertTrue(text(allTime), text(allTime).startsWith("[1, Anna, 400 points"));
	}

	@Test
	public void theTopUsersFragmentListsAFilterAndRefreshesFromItsMenu() throws Exception {
		TopUsers topUsers = AppHarness.launch(TopUsers.class, intent(TopUsers.class), 300);
		TopUsersFragmentList fragment = new TopUsersFragmentList();
		Bundle arguments = new Bundle();
		arguments.putString(IntentExtras.get("filter"), "weekly");
		fragment.setArguments(arguments);
		// The fragment is added straight into the tab content with a weekly filter. commitNow
		// attaches it before its list is read.
		topUsers.getFragmentManager().beginTransaction().add(android.R.id.tabcontent, fragment).commitNow();
		until(() -> fragment.getListView().getCount() == 3, 5000);
		assertEquals("[1, Anna, 40 points, 2, Ben, 25 points, 3, Cleo, 12 points]", AppHarness.texts(fragment.getView()).toString());
		// One comment posted as the third user raises that user's weekly points from 12 to 13.
		HttpClient.getInstance(topUsers).postRequest("http://127.0.0.1:8089/commentspost?device_id=dev-cleo&type=news&item_id=n1",
				List.of(new org.apache.http.message.BasicNameValuePair("body", "Great show")));
		// A refresh shows the copy on disk while it fetches the new one, which the next refresh shows.
		menu(topUsers, "Refresh");
		// The first refresh shows the 12 still on disk while it fetches. The second shows the
		// fetched 13.
		AppHarness.run(1500);
		menu(topUsers, "Refresh");
		until(() -> AppHarness.texts(fragment.getView()).contains("13 points"), 5000);
		assertTrue(AppHarness.texts(fragment.getView()).toString().endsWith("Cleo, 13 points]"));
	}

	@Test
	public void aMemberIsSeenOnTheirSocialProfile() throws Exception {
		Activity social = AppHarness.launch(SocialProfile.class, intent(SocialProfile.class, "username", "Anna"), 300);
		String url = Shadows.shadowOf(webView(social.getWindow().getDecorView())).getLastLoadedUrl();
		// Fetches the same page the web view loaded, to read its HTML directly.
		String page = HttpClient.getInstance(social).makeHttpGetRequestGetString(url);
		assertTrue(page, page.contains("<h2>Anna</h2>") && page.contains("Points: 400"));
	}

	@Test
	public void friendsOfAnAccountAreListedOnceSignedInAndInvited() throws Exception {
		// The Friends cell starts the section's screen by its controller.
		new OnLauncherClickListener(RuntimeEnvironment.getApplication(), "FriendsViewController", "Friends", null, null).execute();
		Intent section = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Friends.class.getName(), section.getComponent().getClassName());
		Activity types = AppHarness.launch(Friends.class, section, 300);
		Activity accounts = tab(types, "Find Friends", 300);
		// The first 18 characters cover the opening bracket and the first two service names.
		assertEquals("[Facebook, Twitter", text(accounts).substring(0, 18));
		tap(list(accounts), 1);
		Activity invite = AppHarness.follow(accounts, 300);
		// Inviting through a service that is not signed in leads to its sign-in form.
		tap(list(invite), 1);
		Activity form = AppHarness.follow(invite, 300);
		assertTrue(form instanceof SocialAccounts);
		signInTwitter(form, "anna", "grieghallen");

		invite = AppHarness.launch(FriendsInvite.class, intent(FriendsInvite.class), 300);
		// Once signed in, the same row opens that account's friends list.
		tap(list(invite), 1);
		Activity friends = AppHarness.follow(invite, 2000);
		assertTrue(friends instanceof FriendsInviteList);
		assertTrue(text(friends).startsWith("[Ben, Cleo"));
		tap(list(friends), 0);
		AppHarness.run(1500);
		// Tapping a friend sends the invite, and the app confirms it with the shared toast.
		assertEquals(friends.getString(R.string.shared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentActivityShowsOfficialAndMembersPostsAndItsHelpLeadsOn() throws Exception {
		AppHarness.hostPlayerService();
		Activity home = AppHarness.launch(Home.class, intent(Home.class), 1000);
		// The left icon on Home opens recent activity.
		home.findViewById(R.id.left_icon).performClick();
		Activity recent = AppHarness.follow(home, 2500);
		assertTrue(recent instanceof RecentActivity);
		Activity official = tab(recent, "Official", 500);
		assertTrue(text(official), text(official).startsWith("[Zalralor posted a new photo"));
		tap(list(official), 0);
		// The tap only queues the Photos intent, which the test reads without starting it.
		Intent photo = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Photos.class.getName(), photo.getComponent().getClassName());
		assertEquals("p301", photo.getStringExtra(IntentExtras.get("guid")));
		// Members' rows join each summary and message, newest first.
		assertTrue(rows(tab(recent, "Users", 500)).startsWith("Anna checked in at Grieghallen: Can't wait!\n"));

		menu(recent, "Info");
		Activity help = AppHarness.follow(recent, 300);
		assertTrue(help instanceof RecentActivityHelp);
		// While no account is signed in, the invite button leads to the accounts hub instead of
		// the invite screen.
		help.findViewById(R.id.invite_button).performClick();
		assertTrue(AppHarness.follow(help, 300) instanceof UserAccount);
		prefs().edit().putBoolean("isLoggedInTwitter", true).commit();
		help.findViewById(R.id.invite_button).performClick();
		// With the sign-in flag set, the same button opens the invite screen.
		assertTrue(AppHarness.follow(help, 300) instanceof FriendsInvite);
	}

	@Test
	public void aMessageThatCannotReachTheServerSaysSo() throws Exception {
		Activity message = AppHarness.launch(DirectMessaging.class, intent(DirectMessaging.class, "userId", "dev-anna"), 300);
		// The server stops after the screen opens, so only the send fails.
		server.stop();
		send("Hello Anna");
		assertEquals(message.getString(R.string.error_sending_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageToAMemberReachesTheServerAndTheRepliesAreReadInRecentActivity() throws Exception {
		Activity profile = AppHarness.launch(UserProfile.class, intent(UserProfile.class, "userId", "dev-anna"), 2000);
		profile.findViewById(R.id.message_button).performClick();
		Activity message = AppHarness.follow(profile, 300);
		send("Hello Anna");
		// A message the server accepts closes the screen and shows the sent toast.
		assertTrue(message.isFinishing());
		assertEquals(message.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());

		Activity members = tab(AppHarness.launch(RecentActivity.class, intent(RecentActivity.class), 2500), "Users", 500);
		// The guest's new message is first, (?s).* spans any rows between, and the list ends with
		// the two messages the server already holds.
		assertTrue(rows(members), rows(members).matches("Guest \\w+ sent a message: Hello Anna\n(?s).*"
				+ "Anna replied to a message: Yes, see you there!\nBen sent a message: Are you going to the Oslo show\\?\n"));
		tap(list(members), 0);
		Intent reply = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DirectMessaging.class.getName(), reply.getComponent().getClassName());
		// The reply intent carries the message being replied to as its parent.
		assertNotNull(reply.getStringExtra(IntentExtras.get("parentId")));
		AppHarness.launch(DirectMessaging.class, reply, 300);
		send("See you in Oslo");

		members = tab(AppHarness.launch(RecentActivity.class, intent(RecentActivity.class), 2500), "Users", 500);
		// The reply now leads the list, just above the message it answers.
		assertTrue(rows(members), rows(members).matches("Guest \\w+ replied to a message: See you in Oslo\nGuest \\w+ sent a message: Hello Anna\n(?s).*"));
		// A message's label ends before its Reply button begins.
		View row = list(members).getChildAt(0);
		TextView label = (TextView) row.findViewById(R.id.title);
		// The right edge of the label's first line is its left plus getLineRight(0), and it must
		// stay left of where the Reply button starts.
		assertTrue(label.getLeft() + label.getLayout().getLineRight(0) < row.findViewById(R.id.buy_btn).getLeft());
	}
}
