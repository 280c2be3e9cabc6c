package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

/**
 * Loads the "badges" array: the badges a user can earn, each with whether it was earned. The
 * "description" of a badge is a dictionary that only its detail (BadgesPreviewModel) reads.
 */
@SuppressWarnings("unchecked")
public class BadgesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = BadgesModel.class.getName();

	public static final String BADGES = "badges";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String EARNED = "earned";
	public static final String THUMBNAIL = "thumbnail";

	private String[] keys = {ID, TITLE, EARNED, THUMBNAIL};

	public BadgesModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(BADGES);
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}

		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int k = 0; k < keys.length; k++) {
				data.keys[k] = keys[k];
				data.values[k] = (String) dicts.get(i).getProperty(keys[k], "");
			}
			dataRows.add(data);
		}
	}
}
