/*
 * Robolectric tests, run with a paused main looper, for the news screen: each test starts a
 * ContentServer, launches News and waits for its first tab to load, and the @After method stops
 * whichever server instance the field holds. Tests act as a user would, switching tabs, clicking
 * rows and the More footer, pausing and resuming, and opening menus, then call AppHarness.run so
 * posted work finishes before asserting. They check the row counts and texts shown, the intents
 * recorded by the activity shadows, and the toasts. The Twitter tab is a nested host, so its list
 * is reached through two getCurrentActivity calls.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalralor.app_1601.Comments;
import com.zalralor.app_1601.CommentsReplies;
import com.zalralor.app_1601.News;
import com.zalralor.app_1601.NewsList;
import com.zalralor.app_1601.NewsPreview;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.SocialProfile;
import com.zalralor.app_1601.Twitter;
import com.zalralor.app_1601.TwitterList;
import com.zalralor.app_1601.TwitterPreview;
import com.zalralor.constants.IntentExtras;
import com.zalralor.stubs.server.ContentServer;

import java.util.Arrays;
import java.util.Collections;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the news tabs and lists, a news item, the Twitter tab, a tweet and its replies, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue8NewsTest {

	private ContentServer server;
	private News news;

	@Before
	public void openNews() throws Exception {
		server = AppHarness.startServer();
		// Each test starts on the first tab, whose rows are already loaded; test one finds its
		// headline without switching tabs.
		news = AppHarness.launch(News.class, new Intent(RuntimeEnvironment.getApplication(), News.class), 3000);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Extra keys are mapped through IntentExtras.get, so tests pass the short names and read what
	 * the app actually stored.
	 */
	private static String extra(Intent intent, String name) {
		return intent.getStringExtra(IntentExtras.get(name));
	}

	@Test
	public void newsShowsATabPerKindWithItsRows() throws Exception {
		TabHost tabs = (TabHost) news.findViewById(android.R.id.tabhost);
		// Exactly three tab indicators are expected, and their labels are checked as a set, not in
		// order.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(AppHarness.texts(tabs.getTabWidget()).containsAll(Arrays.asList("Official", "Twitter", "Buzz")));
		assertTrue(AppHarness.texts(news.getCurrentActivity()).contains("Spring tour announced"));
		// Index 2 is the third tab, and its own list has to load before the review headline can
		// appear.
		tabs.setCurrentTab(2);
		AppHarness.run(1000);
		assertTrue(AppHarness.texts(news.getCurrentActivity()).contains("Review: a band at its best"));
	}

	@Test
	public void moreFooterShowsOnlyWhileFewerRowsAreLoadedThanCounted() throws Exception {
		ListView list = ((NewsList) news.getCurrentActivity()).getListView();
		// 52 official items: page 1 holds 50 of them, under the featured image, with the footer.
		assertEquals(1 + 50 + 1, list.getCount());
		// The footer is only a child view once it is scrolled into view, so selecting the last
		// position comes before looking for it.
		list.setSelection(list.getCount() - 1);
		AppHarness.run(300);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.footer_button).performClick();
		AppHarness.run(2000);
		// All 52 items plus the header, with the footer removed because the loaded count now
		// matches the counted total.
		assertEquals(1 + 52, list.getCount());
		assertEquals(0, list.getFooterViewsCount());
		// Refresh drops back to the first page, so the footer comes back: 1 + 50 + 1 rows.
		Screens.clickMenu(news, news.getString(R.string.refresh));
		AppHarness.run(2000);
		assertEquals(1 + 50 + 1, list.getCount());
	}

	/** Scrolls the list to its More footer and clicks it. */
	private static void more(ListView list) throws InterruptedException {
		// The last child, not a fixed position, is used because only visible rows are children of
		// the ListView.
		list.setSelection(list.getCount() - 1);
		AppHarness.run(300);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.footer_button).performClick();
		AppHarness.run(2000);
	}

	@Test
	public void bothPagesStayListedOnceThroughAShortAndALongPause() throws Exception {
		NewsList official = (NewsList) news.getCurrentActivity();
		ListView list = official.getListView();
		more(list);
		// A pause of 0 and of 1000 is each followed by a check for 53 rows, so neither resume adds
		// page 1 or page 2 a second time.
		for (long paused : new long[] {0, 1000}) {
			AppHarness.pauseAndResume(official, paused);
			AppHarness.run(1000);
			assertEquals(1 + 52, list.getCount());
		}
	}

	@Test
	public void morePastAPageThatFailedToLoadAsksForItAgain() throws Exception {
		ListView list = ((NewsList) news.getCurrentActivity()).getListView();
		// With no server, the More request fails; the list keeps page 1 and its footer (52 rows)
		// so the page can be asked for again.
		server.stop();
		more(list);
		assertEquals(1 + 50 + 1, list.getCount());
		// A new server is stored back in the field so @After stops it.
		server = AppHarness.startServer();
		more(list);
		assertEquals(1 + 52, list.getCount());
	}

	@Test
	public void aRowOpensThePreviewWithItsCommentsAndMenu() throws Exception {
		ListView list = ((NewsList) news.getCurrentActivity()).getListView();
		// Position 1 is the first news item, because position 0 is the featured image header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity preview = AppHarness.follow(news, 2000);
		assertTrue(preview instanceof NewsPreview);
		assertTrue(AppHarness.texts(preview).contains("Spring tour announced"));
		// The WebView draws nothing here, so the body is checked in the data its shadow recorded
		// from loadDataWithBaseURL.
		assertTrue(Shadows.shadowOf(Screens.find(preview, android.webkit.WebView.class)).getLastLoadDataWithBaseURL().data
				.contains("Tickets go on sale Friday."));

		preview.findViewById(R.id.comment_wrapper).performClick();
		// The shadow only records the started intent, so Comments never runs and only its extras
		// are checked.
		Intent comments = Shadows.shadowOf(preview).getNextStartedActivity();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("official", extra(comments, "comment_type"));
		assertEquals("n101", extra(comments, "guid"));

		// The titles must match exactly, including the lowercase "share".
		assertTrue(Screens.menuTitles(preview).containsAll(Arrays.asList("Comment", "share", "Favorite", "Like")));
		Screens.clickMenu(preview, preview.getString(R.string.favorite));
		AppHarness.run(1000);
		assertEquals(preview.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewsItemLeftWhileItsDataIsArrivingClosesQuietly() throws Exception {
		ListView list = ((NewsList) news.getCurrentActivity()).getListView();
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The preview is built straight from the recorded intent, so the test drives every
		// lifecycle step itself.
		ActivityController<NewsPreview> preview = Robolectric.buildActivity(NewsPreview.class, Shadows.shadowOf(news).getNextStartedActivity())
				.create().start().resume();
		// The host builds the action bar, the item arrives, and the user goes back before the screen has run what that posted.
		preview.get().onCreateOptionsMenu(new RoboMenu(preview.get()));
		// Thread.sleep lets real time pass, and the paused looper does not run it; the work the
		// item's arrival posts is still queued when the screen is destroyed.
		Thread.sleep(1500);
		preview.pause().stop().destroy();
		// Running the looper after destroy lets that queued work run; the test passes if nothing
		// throws and the activity reports destroyed.
		AppHarness.run(500);
		assertTrue(preview.get().isDestroyed());
	}

	@Test
	public void tweetsStayListedOnceThroughAShortAndALongPause() throws Exception {
		((TabHost) news.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppHarness.run(1500);
		// The tab's activity is Twitter, itself a host, and its current activity is the tweet
		// list.
		TwitterList tweets = (TwitterList) ((Twitter) news.getCurrentActivity()).getCurrentActivity();
		for (long paused : new long[] {0, 1000}) {
			AppHarness.pauseAndResume(tweets, paused);
			AppHarness.run(1000);
			// Counting occurrences catches a resume that appends the same tweets again, which a
			// contains check would miss.
			assertEquals(1, Collections.frequency(AppHarness.texts(tweets), "Soundcheck done, see you tonight!"));
		}
	}

	@Test
	public void twitterListsTweetsAndATweetItsReplies() throws Exception {
		((TabHost) news.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppHarness.run(1500);
		TwitterList tweets = (TwitterList) ((Twitter) news.getCurrentActivity()).getCurrentActivity();
		assertTrue(AppHarness.texts(tweets).contains("Soundcheck done, see you tonight!"));
		// The tweet list has no header, so position 0 is the first tweet.
		tweets.getListView().performItemClick(tweets.getListView().getChildAt(0), 0, 0);
		Activity tweet = AppHarness.follow(news, 3000);
		assertTrue(tweet instanceof TwitterPreview);
		assertTrue(AppHarness.texts(tweet).contains("Have a great show tonight!"));

		// Tapping the header opens SocialProfile for the tweet's author, and the username is
		// passed as an extra.
		tweet.findViewById(R.id.header_wrapper).performClick();
		Intent profile = Shadows.shadowOf(tweet).getNextStartedActivity();
		assertEquals(SocialProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("zalralor", extra(profile, "username"));

		ListView replies = (ListView) tweet.findViewById(android.R.id.list);
		// The first reply opens CommentsReplies with its id, and the comment type is set to
		// twitter.
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		Intent reply = Shadows.shadowOf(tweet).getNextStartedActivity();
		assertEquals(CommentsReplies.class.getName(), reply.getComponent().getClassName());
		assertEquals("c208", extra(reply, "commentId"));
		assertEquals("twitter", extra(reply, "comment_type"));
	}
}
