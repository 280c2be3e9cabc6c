/*
 * Reads the photocards array of the property list at a url into data rows through the inherited
 * readRows, keeping each card's guid, caption, thumbnail and fullsize.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "photocards" array: photos that can be sent as cards.
 */
public class PhotocardsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotocardsModel.class.getName();

	public static final String PHOTOCARDS = "photocards";
	public static final String GUID = "guid";
	public static final String CAPTION = "caption";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";

	/**
	 * Field initialisers run before the constructor body, so this array is set when readRows gets
	 * it.
	 */
	private String[] keys = {GUID, CAPTION, THUMBNAIL, FULLSIZE};

	public PhotocardsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, PHOTOCARDS, keys);
	}
}
