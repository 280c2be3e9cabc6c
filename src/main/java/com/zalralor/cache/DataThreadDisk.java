package com.zalralor.cache;

import android.content.Context;

import com.zalralor.events.OnDiskDataReadyListener;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;

/**
 * Reads back the model that DataThreadNetwork wrote to disk under the same key (the file named
 * String.valueOf(key) in the files folder) and reports it through the callback, on this thread.
 * A missing, unreadable or empty file is reported through onCacheError.
 */
public class DataThreadDisk extends Thread {

	public static final String TAG = DataThreadDisk.class.getName();

	private String url;
	private String type;
	private OnDiskDataReadyListener callback;
	private Integer key;
	private Object transactionId;

	public DataThreadDisk(String url, String type, OnDiskDataReadyListener callback,
			Integer key, Object transactionId) {
		// The type in the name tells the disk threads apart in logs.
		super(StringHelper.build(TAG, "->", type));
		this.url = url;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.transactionId = transactionId;
	}

	@Override
	public void run() {
		Object data;
		try {
			Context context = AppContext.get();
			// The file name is the key in decimal, e.g. key -42 reads the file "-42".
			data = FileSystemAccessor.getInstance().getObjectFromFile(context, String.valueOf(key));
			// Treated as an error, so onCacheReady never receives null.
			if (data == null) throw new Exception(StringHelper.build("empty cache for type -> ", type));
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.build("cache read failed for ", url, ": ", String.valueOf(e)));
			// With no callback, a failed read is only logged.
			if (callback != null) callback.onCacheError(e, url, type, key, transactionId);
			// Returns so a failed read does not also reach onCacheReady.
			return;
		}
		// Outside the try, so an exception thrown by onCacheReady is not reported as a cache
		// error.
		if (callback != null) callback.onCacheReady(data, url, type, key, transactionId);
	}
}
