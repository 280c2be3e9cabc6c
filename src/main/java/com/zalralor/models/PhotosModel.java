package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "photos" array of a photo category; photos are known by their guid.
 */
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

	/**
	 * The key that identifies a photo: GUID here, or the one a subclass passes in; getItemIndex
	 * matches on it.
	 */
	private String idKey;
	private String[] keys;

	public PhotosModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		this(url, context, GUID);
	}

	/** Photos known by idKey, as TourPhotosModel's are. */
	protected PhotosModel(final String url, final Context context, final String idKey) throws PlistReaderException, IOException, EmptyPlistException {
		this.idKey = idKey;
		// idKey takes the place of GUID among the keys read, so rows hold the id under idKey.
		keys = new String[] {idKey, CAPTION, FULLSIZE, THUMBNAIL, COMMENTS, KEY_HIDDEN, KEY_UNLOCK_GROUP_ID,
				KEY_UNLOCK_METHOD};
		readRows(url, context, PHOTOS, keys);
	}

	/** The position of the photo with the id, or null when there is none. */
	public Integer getItemIndex(String id) {
		for (int i = 0; i < dataRows.size(); i++) {
			// First match wins; an Integer is returned so that null can mean no match.
			if (dataRows.get(i).getValue(idKey).equals(id)) return Integer.valueOf(i);
		}
		return null;
	}
}
