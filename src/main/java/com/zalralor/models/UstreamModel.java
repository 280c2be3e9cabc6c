/*
 * Builds its rows at construction by passing the feed url, the context, the "channels" array name
 * and the five column keys to the inherited readRows.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "channels" array of the Ustream section.
 */
public class UstreamModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UstreamModel.class.getName();

	public static final String CHANNELS = "channels";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String URL = "url";
	public static final String THUMBNAIL = "thumbnail";

	/**
	 * Field initializers run after the implicit super() but before the constructor body, so keys
	 * is set when readRows receives it.
	 */
	private String[] keys = {ID, TITLE, DESCRIPTION, URL, THUMBNAIL};

	public UstreamModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, CHANNELS, keys);
	}
}
