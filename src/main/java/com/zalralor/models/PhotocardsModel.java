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
 * Loads the "photocards" array: photos that can be sent as cards.
 */
@SuppressWarnings("unchecked")
public class PhotocardsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotocardsModel.class.getName();

	public static final String PHOTOCARDS = "photocards";
	public static final String GUID = "guid";
	public static final String CAPTION = "caption";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";

	private String[] keys = {GUID, CAPTION, THUMBNAIL, FULLSIZE};

	public PhotocardsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(PHOTOCARDS);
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
