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
 * Loads the "photos" array of a photo category; photos are known by their guid.
 */
@SuppressWarnings("unchecked")
public class PhotosModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotosModel.class.getName();

	public static final String PHOTOS = "photos";
	public static final String GUID = "guid";
	public static final String CAPTION = "caption";
	public static final String FULLSIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";
	public static final String COMMENTS = "comments";
	public static final String KEY_HIDDEN = "hidden";
	public static final String KEY_UNLOCK_GROUP_ID = "unlock_group_id";
	public static final String KEY_UNLOCK_METHOD = "unlock_method";

	private String[] keys = {GUID, CAPTION, FULLSIZE, THUMBNAIL, COMMENTS, KEY_HIDDEN, KEY_UNLOCK_GROUP_ID,
			KEY_UNLOCK_METHOD};

	public PhotosModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(PHOTOS);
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

	/** The position of the photo with the guid, or null when there is none. */
	public Integer getItemIndex(String guid) {
		for (int i = 0; i < dataRows.size(); i++) {
			if (dataRows.get(i).getValue(GUID).equals(guid)) return Integer.valueOf(i);
		}
		return null;
	}
}
