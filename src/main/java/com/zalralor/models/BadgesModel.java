package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "badges" array: the badges a user can earn, each with whether it was earned. The
 * "description" of a badge is a dictionary that only its detail (BadgesPreviewModel) reads.
 */
public class BadgesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = BadgesModel.class.getName();

	public static final String BADGES = "badges";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String EARNED = "earned";
	public static final String THUMBNAIL = "thumbnail";

	/**
	 * Only these keys are copied into the rows; "description" is a dictionary and is left out.
	 */
	private String[] keys = {ID, TITLE, EARNED, THUMBNAIL};

	public BadgesModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		// The reader's exceptions reach the caller, so no partly built model is returned.
		readRows(url, context, BADGES, keys);
	}
}
