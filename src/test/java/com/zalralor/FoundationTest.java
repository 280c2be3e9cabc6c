/*
 * Checks the models and helpers under Robolectric without the content server. Feeds are built in
 * memory, either as an XML plist from tracks and track or as a binary plist from dd-plist. A
 * BytesServer serves each feed at a URL, and the music and video models read from that URL. The
 * other tests call the MD5, DataRow, version and login-expiry helpers directly.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicModel;
import com.zalralor.models.VideosModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// As the app's screens do when they start.
		new AppContext(context);
	}

	/**
	 * Wraps the given track dicts in a plist whose root has a header string and a tracks array. An
	 * empty items string gives an empty array.
	 */
	private static byte[] tracks(String items) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>header</key><string>Hits</string>"
				+ "<key>tracks</key><array>" + items + "</array></dict></plist>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Builds one track dict. A null album leaves the album key out entirely, and autoplay is
	 * written as a plist integer.
	 */
	private static String track(String guid, String album, String autoplay) {
		return "<dict><key>guid</key><string>" + guid + "</string><key>title</key><string>Song " + guid + "</string>"
				+ (album == null ? "" : "<key>album</key><string>" + album + "</string>")
				+ "<key>autoplay</key><integer>" + autoplay + "</integer></dict>";
	}

	@Test
	public void xmlPlistReadsIntoRowsWithAlbumsAndStartUpTracks() throws Exception {
		// Three tracks are served: the albums are Red, Blue and none, and autoplay is 1, 0 and 1.
		// That gives the two start-up tracks and the single Blue item asserted below.
		try (BytesServer server = new BytesServer(tracks(track("1", "Red", "1") + track("2", "Blue", "0") + track("3", null, "1")))) {
			MusicModel model = new MusicModel(server.url(), context);
			assertEquals(3, model.getCount());
			assertEquals("Song 2", model.getData("2").getValue(MusicModel.TITLE));
			// A key the feed lacks reads as "".
			assertEquals("", model.getData("3").getValue(MusicModel.ALBUM));
			// The album list starts with the app's all-tracks string, then Red and Blue in feed
			// order. Track 3 has no album and adds nothing.
			assertEquals(Arrays.asList(context.getString(com.zalralor.app_1601.R.string.all_tracks), "Red", "Blue"), model.getAlbums());
			assertEquals(2, model.getStartUpMusic().size());
			assertEquals(1, model.getItemsByAlbum("Blue").size());
		}
	}

	@Test(expected = EmptyPlistException.class)
	public void anEmptyListThrows() throws Exception {
		// The tracks array is empty. The expected exception comes from the constructor, and
		// try-with-resources still closes the server.
		try (BytesServer server = new BytesServer(tracks(""))) {
			new MusicModel(server.url(), context);
		}
	}

	@Test
	public void binaryPlistKeepsOnlyStringValues() throws Exception {
		NSDictionary video = new NSDictionary();
		video.put("guid", "v1");
		video.put("title", "Live");
		// An integer value, which the row below reads as "" because only string values are kept.
		video.put("plays", 12);
		NSDictionary root = new NSDictionary();
		// The second array element is a plain string, not a dict, and is dropped, so the count
		// below is 1.
		root.put("videos", new NSArray(video, new com.dd.plist.NSString("not a dict")));
		try (BytesServer server = new BytesServer(BinaryPropertyListWriter.writeToArray(root))) {
			VideosModel model = new VideosModel(server.url(), context);
			assertEquals(1, model.getCount());
			DataRow row = model.getVideo("v1");
			assertEquals("Live", row.getValue("title"));
			assertEquals("", row.getValue("plays"));
		}
	}

	@Test
	public void md5KeepsItsLeadingZeros() {
		// The expected digest begins with two zeros. A hex conversion that dropped leading zeros
		// would give a shorter string and fail here.
		assertEquals("00b662c15941fd8661a757b78b79c6c4", StringHelper.md5("track46", "key"));
	}

	@Test
	public void dataRowLooksUpAndSortsByItsCompareKey() {
		// Keys and values are parallel lists: index 1 of the keys names index 1 of the values. Row
		// a has no count key, and getInt answers 0 for it.
		DataRow b = new DataRow(new ArrayList<>(Arrays.asList("name", "count")), new ArrayList<>(Arrays.asList("beta", "7")));
		DataRow a = new DataRow(new ArrayList<>(Arrays.asList("name")), new ArrayList<>(Arrays.asList("Alpha")));
		assertEquals(1, b.getIndex("count"));
		assertEquals(-1, b.getIndex("missing"));
		assertEquals(7, b.getInt("count"));
		assertEquals(0, a.getInt("count"));
		List<DataRow> rows = new ArrayList<>(Arrays.asList(b, a));
		// Every row gets the compare key before sorting, and compareTo orders the rows by that
		// key's value.
		for (DataRow row : rows) row.setCompareKey("name");
		Collections.sort(rows);
		assertEquals("Alpha", rows.get(0).getValue("name"));
	}

	@Test
	public void compareVersionOrdersByNumberNotText() {
		// Compared as numbers, 2 < 10, so 1.2 is lower even though "1.2" sorts after "1.10" as
		// text. The result is true only when the first version is strictly lower, as the equal
		// pair shows.
		assertTrue(Utils.compareVersion("1.2", "1.10"));
		assertFalse(Utils.compareVersion("2.0", "1.9.9"));
		assertFalse(Utils.compareVersion("1.0", "1.0"));
	}

	@Test
	public void aStoredExpiryOfZeroNeverExpires() {
		PreferenceManager prefs = new PreferenceManager(context);
		prefs.setStringPreference(PreferenceManager.PREFERENCE_WEIBO_TOKEN, "token");
		prefs.setStringPreference(PreferenceManager.PREFERENCE_WEIBO_EXP, "0");
		assertTrue(prefs.isLoggedIn(PreferenceManager.PREFERENCE_WEIBO_TOKEN, PreferenceManager.PREFERENCE_WEIBO_EXP));
		// The expiry is in milliseconds. One a minute in the past ends the login even though the
		// token is still stored.
		prefs.setStringPreference(PreferenceManager.PREFERENCE_WEIBO_EXP, String.valueOf(System.currentTimeMillis() - 60000));
		assertFalse(prefs.isLoggedIn(PreferenceManager.PREFERENCE_WEIBO_TOKEN, PreferenceManager.PREFERENCE_WEIBO_EXP));
	}
}
