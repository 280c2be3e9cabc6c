/*
 * Robolectric tests, run with a paused main looper, for music, the MediaPlayerService player, a
 * track's page, videos, playlists and the live stream, each against a ContentServer started in
 * @Before. Some tests go through Home, which binds the player and holds it in static fields, so
 * @After destroys Home before stopping the server. Other tests build MediaPlayerService directly
 * and read its playlist, current item and playing state. Some register a ShadowMediaPlayer create
 * listener to collect the players it makes. Intents that open http addresses resolve only after
 * installViewer registers a matching activity. One test swaps a value in the shared configuration
 * dictionary and restores it in a finally block.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.VideoView;

import com.android.internal.view.menu.MenuBuilder;
import com.livestream.VideoScreen;
import com.zalralor.app_1601.ImagePreview;
import com.zalralor.app_1601.Livestream;
import com.zalralor.app_1601.Music;
import com.zalralor.app_1601.MusicPreview;
import com.zalralor.app_1601.Playlist;
import com.zalralor.app_1601.R;
import com.zalralor.app_1601.Videos;
import com.zalralor.app_1601.VideosList;
import com.zalralor.app_1601.VideosListAdapterEnhanced;
import com.zalralor.app_1601.VideosPreview;
import com.zalralor.app_1601.home.AbstractHome;
import com.zalralor.app_1601.home.Home;
import com.zalralor.brightcove.BcPlayer;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.NSString;
import com.zalralor.streaming.MediaPlayerService;
import com.zalralor.stubs.server.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: music and its player, a track's page, videos, playlists and the live stream, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Issue9MediaTest {

	private ContentServer server;
	private Application app;
	private ActivityController<Home> home;

	@Before
	public void startServer() throws Exception {
		server = AppHarness.startServer();
		app = RuntimeEnvironment.getApplication();
		AppHarness.hostPlayerService();
	}

	@After
	public void stopServer() {
		// Home keeps the bound player in static fields until it is destroyed.
		if (home != null) home.pause().stop().destroy();
		server.stop();
	}

	/** Home, which binds the player service once Main has found music (its preference). */
	private MediaPlayerService openHome() throws Exception {
		// The preference is set before Home is built, because the bind check that follows relies
		// on it.
		new PreferenceManager(app).setBooleanPreference("is_player_include", true);
		home = Robolectric.buildActivity(Home.class, new Intent(app, Home.class)).setup();
		AppHarness.run(1000);
		// Fails early if Home did not bind, so later player assertions never run against a null
		// streamer.
		assertTrue(AbstractHome.isMediaStreamerBound());
		return AbstractHome.getMediaStreamer();
	}

	private MusicPreview openTrack(String guid, String initiator) throws Exception {
		// The initiator extra is optional; the locked-track test passes "unlock" here to get
		// playback.
		Intent intent = new Intent(app, MusicPreview.class).putExtra(IntentExtras.get("guid"), guid);
		if (initiator != null) intent.putExtra(IntentExtras.get("initiator"), initiator);
		return AppHarness.launch(MusicPreview.class, intent, 2000);
	}

	/** The host's part: an app that views web addresses (a browser, a video player). */
	private void installViewer() {
		ComponentName viewer = new ComponentName("org.viewer", "org.viewer.Viewer");
		// The activity is registered under a package other than the app's, standing for an outside
		// browser or player.
		Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter has only the http scheme, so only http addresses resolve to this viewer.
		web.addDataScheme("http");
		Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, web);
	}

	private static String page(WebView web) {
		// Reads the HTML most recently passed to loadDataWithBaseURL, since the shadow WebView
		// renders nothing.
		return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void musicListsAlbumsThenTheirTracksAndATrackPlays() throws Exception {
		MediaPlayerService player = openHome();
		Music music = AppHarness.launch(Music.class, new Intent(app, Music.class), 2000);
		ListView list = music.getListView();
		// The first row is "All Tracks", followed by the albums, and the header view is visible
		// above them.
		assertTrue(AppHarness.texts(list).containsAll(List.of("All Tracks", "Low Tide", "Breakwater")));
		assertEquals(View.VISIBLE, music.findViewById(R.id.music_header).getVisibility());
		// Clicking the first album swaps the list in place to its tracks, each shown as a title
		// row and an "artist - duration" row.
		list.performItemClick(list.getChildAt(1), 1, 0);
		AppHarness.run(300);
		assertEquals(List.of("Harbour Lights", "Zalralor - 3:41", "Salt and Rope", "Zalralor - 4:02"), AppHarness.texts(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity track = AppHarness.follow(music, 2000);
		assertTrue(track instanceof MusicPreview);
		AppHarness.run(1000);
		// Opening the track page makes the bound player start that track, guid 1101.
		assertEquals("1101", player.getCurrentPlayingItem().getValue("guid"));
		assertTrue(player.isPlaying());
		assertTrue(AppHarness.texts(track.findViewById(R.id.media_player)).contains("Harbour Lights"));
	}

	@Test
	public void aTrackPageBuysShowsItsImageAndItsTabs() throws Exception {
		MusicPreview track = openTrack("1101", null);
		track.findViewById(R.id.buy_button).performClick();
		// The buy button starts an ACTION_VIEW intent for the store address, recorded on the
		// application shadow.
		assertEquals("http://us.7digital.com/artist/zalralor/release/low-tide", Shadows.shadowOf(app).getNextStartedActivity().getDataString());

		TabHost tabs = (TabHost) track.findViewById(android.R.id.tabhost);
		// The tab labels must match in order, and index 1 is Notes, index 2 Lyrics.
		assertEquals(List.of("Comments", "Notes", "Lyrics"), AppHarness.texts(tabs.getTabWidget()));
		tabs.setCurrentTab(1);
		assertTrue(page(Screens.find(tabs.getCurrentView(), WebView.class)).contains("Harbour Lights, from the album Low Tide."));
		tabs.setCurrentTab(2);
		assertTrue(page(Screens.find(tabs.getCurrentView(), WebView.class)).contains("Lyrics of Harbour Lights."));

		// The thumbnail reacts to a touch down, not a click, so a single ACTION_DOWN at (5, 5) is
		// dispatched.
		track.findViewById(R.id.thumbnail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent preview = Shadows.shadowOf(app).getNextStartedActivity();
		// The image address is passed at 600-600 size from the local server.
		assertEquals("http://127.0.0.1:8089/images/600-600/jpg/track1101.jpg", preview.getStringExtra(IntentExtras.get("thumbnail")));
		ImagePreview image = AppHarness.launch(ImagePreview.class, preview, 1500);
		// A drawable is present only once the image has been fetched from the server.
		assertNotNull(((ImageView) image.findViewById(R.id.preview_image)).getDrawable());
	}

	@Test
	public void aCommentPostedOnATrackPageThatFoundNoTrackShowsTheCommentsTab() throws Exception {
		PreferenceManager prefs = new PreferenceManager(app);
		// The comment is posted as a logged-in user, and these two preferences give that state.
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		prefs.setStringPreference("twitter_username", "zalfan");
		// Guid 1199 finds no track on the server.
		MusicPreview track = openTrack("1199", null);
		// The options menu that the platform built for the screen; its first item is Comment.
		MenuBuilder menu = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(track.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(boolean.class, false)), "menu");
		// The Comment item, first in the platform's menu, is run with flags 0, and that opens the
		// post dialog.
		menu.performItemAction(menu.getItem(0), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("Before the track");
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.run(1000);
		// After posting, only the Comments tab is shown, because there is no track to give Notes
		// or Lyrics.
		assertEquals(List.of("Comments"), AppHarness.texts(((TabHost) track.findViewById(android.R.id.tabhost)).getTabWidget()));
	}

	@Test
	public void aLockedTrackDoesNotPlayUntilItIsUnlocked() throws Exception {
		MediaPlayerService player = openHome();
		// The playlist is passed as the failure message, so a failing run prints what the player
		// holds.
		assertFalse(player.getCurrentPlaylist().toString(), containsGuid(player.getCurrentPlaylist(), "1104"));
		openTrack("1104", null);
		// Opening the locked track with no initiator leaves it out of the playlist.
		assertFalse(containsGuid(player.getCurrentPlaylist(), "1104"));
		// The "unlock" initiator is what makes guid 1104 become the playing item.
		openTrack("1104", "unlock");
		assertEquals("1104", player.getCurrentPlayingItem().getValue("guid"));
		assertTrue(player.isPlaying());
	}

	private static boolean containsGuid(List<DataRow> rows, String guid) {
		// guid.equals is used, so a row whose guid value is null simply does not match.
		for (DataRow row : rows) if (guid.equals(row.getValue("guid"))) return true;
		return false;
	}

	@Test
	public void playerNextWrapsAroundThePlaylistAndPreviousStopsAtItsStart() throws Exception {
		// The service is built on its own, without Home, and after the run its playlist holds
		// three tracks loaded from the server.
		MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
		AppHarness.run(1500);
		List<DataRow> tracks = player.getCurrentPlaylist();
		assertEquals(3, tracks.size());
		// Trace: start at index 2, next wraps to 0, previous at 0 stays at 0, then next goes to 1.
		player.startStreaming(tracks.get(2));
		player.playNextItem();
		assertEquals(tracks.get(0), player.getCurrentPlayingItem());
		player.playPrevItem();
		assertEquals(tracks.get(0), player.getCurrentPlayingItem());
		player.playNextItem();
		assertEquals(tracks.get(1), player.getCurrentPlayingItem());
	}

	/** The service without start-up music, and the players it makes, in order. */
	private MediaPlayerService playerService(List<MediaPlayer> players) throws Exception {
		// The listener records every MediaPlayer in creation order, so players.get(0) is the one
		// for the first track.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		AppHarness.run(1500);
		service.startStreaming(service.getCurrentPlaylist().get(0));
		AppHarness.run(300);
		return service;
	}

	@Test
	public void aTrackThatEndsLetsItsPlayerGoAndTheNextPlays() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		MediaPlayerService service = playerService(players);
		// 230 seconds of looper time is long enough, with this data, for the first track to end
		// and the next to start.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(230));
		assertEquals(service.getCurrentPlaylist().get(1), service.getCurrentPlayingItem());
		assertTrue(service.isPlaying());
		// State END means the finished track's player was released, not left open.
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(0)).getState());
	}

	@Test
	public void resumingKeepsThePlayerAndPausingLetsTheWifiLockGo() throws Exception {
		List<MediaPlayer> players = new ArrayList<>();
		MediaPlayerService service = playerService(players);
		service.pause();
		// Resuming from a pause brings playback back; the lock captured next is the one this first
		// play took.
		service.resume();
		assertTrue(service.isPlaying());
		WifiManager.WifiLock lock = ReflectionHelpers.getField(service, "wifiLock");
		// Only the resume made while the track plays is counted.
		players.clear();
		service.resume();
		assertTrue(service.isPlaying());
		// No player was created, so a resume while already playing reuses the current one.
		assertEquals(0, players.size());
		service.pause();
		// The service's own lock, kept from the first play, is let go; locks of other objects in the host don't count.
		assertSame(lock, ReflectionHelpers.getField(service, "wifiLock"));
		assertFalse(lock.isHeld());
	}

	@Test
	public void aLiveStreamThatAnswersWithMp3PlaysDirectly() throws Exception {
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		AppHarness.run(1500);
		// A DataRow is built from parallel lists of keys and values; the streaming format with an
		// mp3 address must still play.
		service.startStreaming(new DataRow(new ArrayList<>(List.of("guid", "title", "url", "streamformat")),
				new ArrayList<>(List.of("live", "Live", "http://127.0.0.1:8089/audio/1101.mp3", "streaming"))));
		AppHarness.run(2000);
		assertTrue(service.isPlaying());
	}

	@Test
	public void theVideosListKeepsItsRowsThroughAShortPause() throws Exception {
		Videos videos = AppHarness.launch(Videos.class, new Intent(app, Videos.class), 2000);
		ListView list = ((VideosList) videos.getCurrentActivity()).getListView();
		int rows = list.getCount();
		// A non-zero count makes sure the list loaded before the pause, so the equality that
		// follows means something.
		assertTrue(rows > 0);
		// A zero-length pause is enough to check that resuming neither clears the rows nor adds
		// them twice.
		AppHarness.pauseAndResume(videos.getCurrentActivity(), 0);
		AppHarness.run(1000);
		assertEquals(rows, list.getCount());
	}

	@Test
	public void videosListRecentAndPopularAndAVideoOpensItsPreview() throws Exception {
		installViewer();
		Videos videos = AppHarness.launch(Videos.class, new Intent(app, Videos.class), 2000);
		TabHost tabs = (TabHost) videos.findViewById(android.R.id.tabhost);
		List<String> recent = AppHarness.texts(videos.getCurrentActivity());
		// Recent and popular lists order the same two videos in opposite ways, so comparing index
		// order tells the tabs apart.
		assertTrue(recent.indexOf("Backstage") < recent.indexOf("Live at the Pier"));
		tabs.setCurrentTab(1);
		AppHarness.run(1000);
		List<String> popular = AppHarness.texts(videos.getCurrentActivity());
		assertTrue(popular.indexOf("Live at the Pier") < popular.indexOf("Backstage"));

		tabs.setCurrentTab(0);
		AppHarness.run(1000);
		ListView list = ((VideosList) videos.getCurrentActivity()).getListView();
		// Position 1 in the recent tab is the video whose preview is checked next.
		list.performItemClick(list.getChildAt(1), 1, 0);
		VideosPreview preview = (VideosPreview) AppHarness.follow(videos, 2000);
		assertTrue(AppHarness.texts(preview).contains("Salt and Rope (video)"));
		((TabHost) preview.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppHarness.run(500);
		Activity description = preview.getCurrentActivity();
		// Tab index 1 of the preview is the description, whose page text comes from the server.
		assertTrue(page(Screens.find(description, WebView.class)).contains("Official video."));
		ListView rows = (ListView) description.findViewById(android.R.id.list);
		// The first row of the description opens the store address through ACTION_VIEW, which
		// installViewer made resolvable.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("http://us.7digital.com/artist/zalralor/release/salt-and-rope-video",
				Shadows.shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theFullscreenPreviewStyleListsVideosWithTheEnhancedRows() throws Exception {
		// The configuration dictionary is private, so reflection gets it; the preview style is
		// changed in place in that shared dictionary.
		NSDictionary config = ReflectionHelpers.getField(ConfigurationManager.getConfig(app), "config");
		NSObject style = config.objectForKey("MRMoviePreviewStyle");
		config.put("MRMoviePreviewStyle", new NSString("MRMoviePreviewStyleFullscreen"));
		try {
			Videos videos = AppHarness.launch(Videos.class, new Intent(app, Videos.class), 2000);
			ListView list = ((VideosList) videos.getCurrentActivity()).getListView();
			assertTrue(list.getAdapter() instanceof VideosListAdapterEnhanced);
			// Besides titles, the enhanced rows show extra numeric texts, here "100" and "7".
			assertTrue(AppHarness.texts(list).containsAll(List.of("Backstage", "100", "7")));
		} finally {
			// The old value is put back whatever happens, so the changed style does not reach
			// later tests in the same process.
			config.put("MRMoviePreviewStyle", style);
		}
	}

	@Test
	public void bcPlayerLoadsTheVideoThroughTheStandIn() throws Exception {
		Videos videos = AppHarness.launch(Videos.class, new Intent(app, Videos.class), 2000);
		ListView list = ((VideosList) videos.getCurrentActivity()).getListView();
		// Tapping the third row's avatar starts BcPlayer rather than the preview, carrying the
		// video id as a long extra.
		list.getChildAt(2).findViewById(R.id.avatar).performClick();
		Intent play = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(BcPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(1301001L, play.getLongExtra(IntentExtras.get("videoId"), 0));
		BcPlayer player = AppHarness.launch(BcPlayer.class, play, 1000);
		// The player's VideoView ends up pointed at the mp4 address served by the local server.
		assertEquals("http://127.0.0.1:8089/video/1301.mp4", Shadows.shadowOf(Screens.find(player, VideoView.class)).getVideoURIString());
	}

	@Test
	public void aPlaylistOpensVideosOfThatPlaylistOnly() throws Exception {
		installViewer();
		Playlist playlists = AppHarness.launch(Playlist.class, new Intent(app, Playlist.class), 2000);
		ListView list = (ListView) playlists.findViewById(android.R.id.list);
		assertTrue(AppHarness.texts(list).containsAll(List.of("Live", "Studio")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Videos videos = (Videos) AppHarness.follow(playlists, 2000);
		VideosList videosList = (VideosList) videos.getCurrentActivity();
		// A videos list opened from a playlist is asked to show its header.
		assertTrue(videosList.getIntent().getBooleanExtra(IntentExtras.get("displayHeader"), false));
		// Only the two videos of the first playlist are listed, each followed by a "0" text.
		assertEquals(List.of("Live at the Pier", "0", "Encore", "0"), AppHarness.texts(videosList.getListView()));

		videosList.getListView().performItemClick(videosList.getListView().getChildAt(1), 1, 0);
		Intent play = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://127.0.0.1:8089/video/yt-a2.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void livestreamOpensTheVideoScreenOfItsChannel() throws Exception {
		Livestream livestream = AppHarness.launch(Livestream.class, new Intent(app, Livestream.class), 2000);
		// Livestream finishes itself once it has started the video screen, and follow then picks
		// up that screen.
		assertTrue(livestream.isFinishing());
		Activity screen = AppHarness.follow(livestream, 1000);
		assertTrue(screen instanceof VideoScreen);
		assertTrue(AppHarness.texts(screen).contains("Zalralor live"));
		assertEquals("http://127.0.0.1:8089/live/zalralor.mp4", Shadows.shadowOf(Screens.find(screen, VideoView.class)).getVideoURIString());
	}
}
