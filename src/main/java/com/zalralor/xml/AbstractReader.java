package com.zalralor.xml;

import android.content.Context;

import java.io.IOException;

/** Reads a property list from an address into PlistProperties. */
public abstract class AbstractReader {

	/**
	 * Returns the root dictionary of the list at url.
	 */
	public abstract PlistProperties parse(String url, Context context) throws IOException;
}
