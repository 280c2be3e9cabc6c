/*
 * Parses the property list at a url and keeps only the text under link, with no rows and no
 * exception for an empty feed.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;

import java.io.IOException;
import java.io.Serializable;

/**
 * Loads the "link" of the store, which the Store screen opens; null when the feed has none.
 */
public class StoreModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreModel.class.getName();

	public static final String LINK = "link";

	private String link;

	public StoreModel(final String url, final Context context) throws IOException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		Object value = root.getProperty(LINK, null);
		// A missing link, a value that is not text and an empty string all become null, so callers
		// need only test for null.
		link = value instanceof String && ((String) value).length() > 0 ? (String) value : null;
	}

	public String getLink() {
		return link;
	}
}
