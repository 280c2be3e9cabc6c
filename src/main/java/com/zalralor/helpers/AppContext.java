package com.zalralor.helpers;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The first activity,
 * service or receiver to start creates it with new AppContext(getApplicationContext()); until then
 * get() returns null.
 */
public class AppContext {

	private static Context context;

	public AppContext(Context context) {
		// A later call replaces the held context for every caller of get().
		AppContext.context = context;
	}

	public static Context get() {
		// This is null until the first AppContext is constructed.
		return context;
	}
}
