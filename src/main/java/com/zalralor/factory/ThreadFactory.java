package com.zalralor.factory;

import com.zalralor.cache.DataThreadDisk;
import com.zalralor.cache.DataThreadNetwork;
import com.zalralor.events.OnDiskDataReadyListener;
import com.zalralor.events.OnNetworkDataReadyListener;

/**
 * Makes the app's threads; none is started here, the caller starts it.
 */
public class ThreadFactory {

	/** A thread that runs runnable, named name for logs and thread dumps. */
	public static Thread newThread(Runnable runnable, String name) {
		// Daemon status and priority come from the calling thread, as for any new Thread.
		return new Thread(runnable, name);
	}

	/** A thread that reads the cached model of url from disk and reports to callback. */
	public static DataThreadDisk newThreadDisk(String url, String type,
			OnDiskDataReadyListener callback, Integer key, Object transactionId) {
		return new DataThreadDisk(url, type, callback, key, transactionId);
	}

	/** A thread that fetches url into the model for type, caches it on disk and reports to callback. */
	public static DataThreadNetwork newThreadNetwork(String url, String type,
			OnNetworkDataReadyListener callback, Integer key, boolean submitCallback, Object transactionId) {
		// Give this the same key as the matching newThreadDisk, so the disk read finds the file
		// this thread wrote.
		return new DataThreadNetwork(url, type, callback, key, submitCallback, transactionId);
	}
}
