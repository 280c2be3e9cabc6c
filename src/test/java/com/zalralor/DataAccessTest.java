/*
 * Exercises the cache layer against a stub content server on port 8089 that serves the files under
 * stubs/data. Each test gets a fresh server from setUp, and tearDown stops it. A test that stops
 * the server part way through starts it again on the same port and folder. fetch turns
 * DataAccess's callback API into a blocking call. The tests check that answers come from disk once
 * the server is gone and that a failed image download is tried again.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.NewsModel;
import com.zalralor.stubs.server.ContentServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

	/**
	 * Replaced whenever a test restarts the server, so tearDown stops the latest one.
	 */
	private ContentServer server;
	private ConfigurationManager confMan;

	@Before
	public void setUp() throws Exception {
		new AppContext(RuntimeEnvironment.getApplication());
		confMan = ConfigurationManager.getConfig(RuntimeEnvironment.getApplication());
		server = ContentServer.start(8089, new File("stubs/data"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Asks DataAccess for url and waits for the first answer: the model, or the error. */
	static Object fetch(String url, boolean disableDiskCache, String type) throws InterruptedException {
		return fetch(DataAccess.getInstance(), url, disableDiskCache, type);
	}

	/**
	 * The answer goes into a one-slot array because the anonymous listener can only capture
	 * effectively final locals. The latch is released by whichever callback fires first, so a
	 * model and an exception both end the wait.
	 */
	static Object fetch(DataAccess access, String url, boolean disableDiskCache, String type) throws InterruptedException {
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		access.getData(url, disableDiskCache, type, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object entity) {
				result[0] = entity;
				done.countDown();
			}

			@Override
			public void onDataError(Exception e) {
				result[0] = e;
				done.countDown();
			}
		});
		// await returns false after 20 s with no callback, and that fails the test instead of
		// returning a null answer.
		assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void aSectionGetsItsModelFromTheServerAndThenFromDisk() throws Exception {
		String url = confMan.getNewsUrl(1, "0");
		// With disableDiskCache true, this first model has to come from the server.
		Object first = fetch(url, true, AppSections.NEWS);
		assertTrue(String.valueOf(first), first instanceof NewsModel);
		NewsModel news = (NewsModel) first;
		// The server's news: 52 official items in all, two tweets, each type counted over all pages.
		assertEquals(52, news.getOfficialCount());
		assertEquals(2, news.getTwitterCount());
		// The model was written to disk: with the server gone it is served from there.
		long deadline = System.currentTimeMillis() + 5000;
		while (!DataAccess.isOnDisk(url) && System.currentTimeMillis() < deadline) Thread.sleep(50);
		// The polling loop above gives up after 5000 ms without failing. Stopping the server here
		// means the next answer can only come from disk.
		server.stop();
		Object second = fetch(url, false, AppSections.NEWS);
		assertTrue(String.valueOf(second), second instanceof NewsModel);
		assertEquals(news.getCount(), ((NewsModel) second).getCount());
		// Restarted so that tearDown stops a running server, as it does after every other test.
		server = ContentServer.start(8089, new File("stubs/data"));
	}

	@Test
	public void aFreshRequestAfterACacheHitGetsItsAnswer() throws Exception {
		String url = confMan.getNewsUrl(1, "0");
		// One instance serves all three requests, so whatever one request leaves behind is what
		// the next one meets.
		DataAccess access = DataAccess.getInstance();
		assertTrue(fetch(access, url, true, AppSections.NEWS) instanceof NewsModel);
		// Each request ends (its listener dropped, its thread unlisted) before the next one.
		Thread.sleep(1000);
		// The cache hit also refreshes the file from the server, answering no one.
		assertTrue(fetch(access, url, false, AppSections.NEWS) instanceof NewsModel);
		// A second pause lets the background refresh started by the cache hit finish before the
		// last request.
		Thread.sleep(1000);
		// The disk cache is bypassed again, so this answer needs the server's response to reach
		// this request's listener.
		Object fresh = fetch(access, url, true, AppSections.NEWS);
		assertTrue(String.valueOf(fresh), fresh instanceof NewsModel);
	}

	@Test
	public void anImageThatFailedToDownloadIsFetchedOnTheNextTry() throws Exception {
		String url = confMan.getServerUrl() + "/images/40-30/png/later.png";
		server.stop();
		assertNull(ImageAccess.getInstance().getImagePath(url));
		server = ContentServer.start(8089, new File("stubs/data"));
		// The same URL, asked again after the restart, must be downloaded now and not answered
		// from an earlier failure.
		String path = ImageAccess.getInstance().getImagePath(url);
		assertNotNull(path);
		assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void aFailingRequestReachesOnDataError() throws Exception {
		// Only the news path is swapped, for one the test expects to fail. The answer must be the
		// exception handed to onDataError.
		Object answer = fetch(confMan.getNewsUrl(1, "0").replace("/news?", "/nothing?"), true, AppSections.NEWS);
		assertTrue(String.valueOf(answer), answer instanceof Exception);
	}

	@Test
	public void anImagePutIsReadBackFromTheCache() throws Exception {
		String url = confMan.getServerUrl() + "/images/40-30/png/probe.png";
		ImageAccess images = ImageAccess.getInstance();
		images.put(Arrays.asList(url), RuntimeEnvironment.getApplication(), false);
		// exists confirms the put stored the image before the server is stopped.
		assertTrue(images.exists(url));
		server.stop();
		// The server is stopped first, so this bitmap can only come from the cache.
		Bitmap bitmap = images.getImage(url, RuntimeEnvironment.getApplication());
		server = ContentServer.start(8089, new File("stubs/data"));
		assertNotNull(bitmap);
		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
	}
}
