/*
 * Caches images as files in the app's cache directory, each named by the decimal hashCode of its
 * URL. getImage reads that file and otherwise downloads through HttpClient, decodes the bytes and
 * writes them back as PNG. The put methods prefetch one or many URLs, either inline or on a new
 * thread, and can mark an app-init process complete. getImagePath, exists and getImageByCachePath
 * work on the same file names, and the two clear methods delete cached files. The single shared
 * instance holds a main-thread Handler and a retry counter that every getImage call reads and
 * resets.
 */
package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.app_1601.Main;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * For any and all image related caching for this app.
 */
public class ImageAccess {
	public static final String TAG = ImageAccess.class.getName();
	/**
	 * Created on the first getInstance() call and reused after that.
	 */
	private static ImageAccess instance;
	/**
	 * Bound to the main looper, so runnables posted by put() run on the UI thread.
	 */
	private Handler handler;
	private final int maxAttempts = 2;
	/**
	 * Shared by all callers. Starting at 1 with maxAttempts 2, the loop in getImage downloads at
	 * most twice (1→2, then 2→3, then it stops).
	 */
	private volatile int attempts = 1;

	private ImageAccess() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static ImageAccess getInstance() {
		if (instance == null) {
			instance = new ImageAccess();
		}
		return instance;
	}

	/**
	 * Bottom line method for image Bitmap retrieval. Attempts to
	 * 1. Read cache file 2. Retrieve image from the network, up to
	 * maxAttempts times
	 */
	public Bitmap getImage(String url, Context context) {
		Bitmap ret = null;
		try {
			// An empty URL returns null without touching disk or network.
			if (Utils.isEmpty(url)) {
				attempts = 1;
			} else {
				// hashCode can be negative, so a name such as "-12345" is possible.
				// retrieveAndWriteFile, getImagePath and exists build the same name, so all of
				// them find the same file.
				String filename = String.valueOf(url.hashCode());
				String path = context.getCacheDir().getAbsolutePath();
				String fullPath = StringHelper.build(path, "/", filename);
				// decodeFile returns null both for a missing file and for one that cannot be
				// decoded; either case triggers the download loop.
				ret = BitmapFactory.decodeFile(fullPath);
				while (attempts <= maxAttempts && ret == null) {
					attempts++;
					ret = retrieveAndWriteFile(url, context);
				}
				// Reset so the next call, on any thread, starts again with the full number of
				// attempts.
				attempts = 1;
			}

		} catch (OutOfMemoryError e) {
			Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());

		}
		return ret;
	}

	/**
	 * Single place for image retrieval and stream writing
	 */
	private Bitmap retrieveAndWriteFile(String url, Context ctx) {
		Bitmap ret;
		if (Utils.isEmpty(url)) {
			ret = null;
		} else {
			try {
				HttpClient httpClient = HttpClient.getInstance(ctx);
				byte[] data = httpClient.getBytes(url);
				// decodeByteArray returns null for data it cannot decode; then no cache file is
				// written, and the method returns null.
				ret = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (ret == null) {
					return null;
				}

				// Uses the same naming as getImage so a later decodeFile finds this file.
				String filename = String.valueOf(url.hashCode());
				String path = ctx.getCacheDir().getAbsolutePath();
				String fullPath = StringHelper.build(path, "/", filename);

				File bitmapFp = new File(fullPath);

				// Creates the file or truncates an existing one with the same name.
				FileOutputStream fOut = new FileOutputStream(bitmapFp);
				// PNG is lossless, so the quality value 0 has no effect here.
				ret.compress(Bitmap.CompressFormat.PNG, 0, fOut);
				fOut.close();

			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
				ret = null;
			} catch (OutOfMemoryError e) {
				Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Simply retrieve bitmaps from the given URLs and store them for fast,
	 * future retrieval.
	 */
	public void put(final List<String> urls, Context ctx, boolean fork) {
		try {
			// Passes no bucket or process, so no init step is marked complete.
			put(urls, ctx, fork, null, null);

		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		} catch (OutOfMemoryError e) {
			Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());

		}
	}

	/**
	 * Retrieve a single image URL
	 */
	public void put(final String url, final Context ctx, boolean fork,
			final Runnable imageRetrieved) {
		// In both branches imageRetrieved is posted after the download attempt, even when it
		// failed, because writeURLs ignores per-URL results.
		if (fork) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					writeURLs(Arrays.asList(url), ctx, null, null);
					handler.post(imageRetrieved);
				}
			};
			String threadName = StringHelper.build(TAG, "->", "put()",
					" for url: ", url);
			new Thread(r, threadName).start();

		} else {
			writeURLs(Arrays.asList(url), ctx, null, null);
			handler.post(imageRetrieved);
		}
	}

	public void put(final List<String> urls, final Context ctx, boolean fork,
			final Main.InitBucket bucket, final Main.InitProcesses process) {
		// Returns before writeURLs, so for an empty list the bucket's process is never marked
		// complete.
		if (Utils.isEmpty(urls)) {
			return;
		}
		if (fork) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					writeURLs(urls, ctx, bucket, process);
				}
			};
			String threadName = StringHelper.build(TAG, "->", "put()");
			// The thread is named differently only when both init arguments are present, the same
			// condition writeURLs uses.
			if (bucket != null && process != null) {
				threadName = StringHelper.build(TAG, "->", "put()",
						" for app init");
			}
			new Thread(r, threadName).start();

		} else {
			writeURLs(urls, ctx, bucket, process);
		}
	}

	/**
	 * Write the given set of URLs to App cache
	 */
	private void writeURLs(List<String> urls, Context ctx, Main.InitBucket bucket,
			Main.InitProcesses process) {
		// URLs are fetched one after another; a failed URL is logged in retrieveAndWriteFile and
		// the loop continues.
		for (String url : urls) {
			retrieveAndWriteFile(url, ctx);
		}
		// Marked after every URL has been attempted, whether or not any download succeeded.
		if (bucket != null && process != null) {
			bucket.markComplete(process);
		}
	}

	/**
	 * Returns the cache file path for the URL, downloading the image first if
	 * it isn't cached yet. Returns null if the image can't be stored or read.
	 */
	public String getImagePath(String url) {
		FileOutputStream fOut;
		String fullPath;
		Bitmap img;
		HttpClient httpClient = HttpClient.getInstance(AppContext.get());
		String path;

		try {
			// A null url throws NullPointerException here, which the outer handler turns into a
			// null result.
			String filename = String.valueOf(url.hashCode());
			path = AppContext.get().getCacheDir().getAbsolutePath();
			fullPath = StringHelper.build(path, "/", filename);

			File bitmapFp = new File(fullPath);
			try {
				// Only the file's presence decides whether to download; an existing file is
				// decoded just to confirm it is readable, and the bitmap is discarded.
				if (!bitmapFp.exists()) {
					img = httpClient.getImageBitmap(url);
					if (img == null) {
						return null;
					}
					fOut = new FileOutputStream(bitmapFp);
					boolean written = img.compress(Bitmap.CompressFormat.PNG, 0, fOut);
					fOut.close();
					if (!written) {
						return null;
					}
				} else {
					Bitmap bm = BitmapFactory.decodeFile(fullPath);
					if (bm == null) {
						return null;
					}
				}
			} catch (OutOfMemoryError e) {
				Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
			}

		} catch (IOException e) {
			return null;

		} catch (NullPointerException e) {
			return null;
		}
		return fullPath;
	}

	/**
	 * Only checks that the file is present, not that it decodes.
	 */
	public boolean exists(String url) {
		String filename = String.valueOf(url.hashCode());
		String path = AppContext.get().getCacheDir().getAbsolutePath();
		String fullPath = StringHelper.build(path, "/", filename);
		File bitmapFp = new File(fullPath);
		return bitmapFp.exists();
	}

	/**
	 * Expects a full file path such as one returned by getImagePath; returns null if decoding
	 * fails or memory runs out.
	 */
	public Bitmap getImageByCachePath(String path) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(path);

		} catch (OutOfMemoryError e) {
			Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
		}
		return b;
	}

	/**
	 * Deletes each entry of the livestream folder inside the cache directory, then the folder
	 * itself; File.delete fails on a non-empty directory, so the folder remains if any entry could
	 * not be removed.
	 */
	public void clearLivestreamCache(Context context) {
		String path = context.getCacheDir() + "/livestream";
		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null && children.length > 0) {
				for (String element : children) {
					File file = new File(path + "/" + element);
					file.delete();
				}
			}
			dir.delete();
		}
	}

	/**
	 * Entries that are non-empty directories, and then the cache directory itself, are not removed
	 * when File.delete fails on a non-empty directory.
	 */
	public void clearCache(Context context) {
		String path = context.getCacheDir().getAbsolutePath();
		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null && children.length > 0) {
				for (String element : children) {
					File file = new File(path + "/" + element);
					file.delete();
				}
			}
			dir.delete();
		}
		// Only asks the JVM to collect garbage; it does not force a collection.
		System.gc();
	}

}
