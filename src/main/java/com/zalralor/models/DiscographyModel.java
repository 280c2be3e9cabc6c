/*
 * Builds album rows from a plist feed: the feed is parsed, the "albums" vector is read, and each
 * album becomes a DataRow with fifteen columns in the order of keys. A nested property set inside
 * an album is flattened into one string made from its width and height. getItem then finds a row
 * by its guid.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

public class DiscographyModel extends AbstractDataRowModel {

	public final static String KEY_ALBUMS = "albums";
	public final static String KEY_BAND_ID = "band_id";
	public final static String KEY_GUID = "guid";
	public final static String KEY_ID = "id";
	public final static String KEY_DESCRIPTION = "description";
	public final static String KEY_RECORD_LABEL = "record_label";
	public final static String KEY_RELEASE_YEAR = "release_year";
	public final static String KEY_CREATED = "created";
	public final static String KEY_TITLE = "title";
	public final static String KEY_URL = "url";
	public final static String KEY_URL_LINKSHARE = "url_linkshare";
	public final static String KEY_THUMBNAIL = "thumbnail";
	public final static String KEY_FULLSIZE = "fullsize";
	public final static String KEY_SEVEN_DIGITAL_URL = "7digital_url";
	public final static String KEY_CFIMAGE = "cfimage";
	public final static String KEY_THUMBNAIL_IMG = "thumbnail_img";
	public final static String KEY_HEIGHT = "height";
	public final static String KEY_WIDTH = "width";
	
	private static final long serialVersionUID = 1L;

	public static final String TAG = DiscographyModel.class.getName();

	private final String[] keys = {
			KEY_BAND_ID, 
			KEY_GUID, 
			KEY_ID, 
			KEY_DESCRIPTION, 
			KEY_RECORD_LABEL, 
			KEY_RELEASE_YEAR,
			KEY_CREATED,
			KEY_TITLE,
			KEY_URL,
			KEY_URL_LINKSHARE,
			KEY_THUMBNAIL,
			KEY_FULLSIZE,
			KEY_SEVEN_DIGITAL_URL,
			KEY_CFIMAGE,
			KEY_THUMBNAIL_IMG
	};

	public DiscographyModel(String feedURL, Context ctx) throws IOException, EmptyPlistException {

		AbstractReader 		reader = null;
		PlistProperties  plistProp = null;
		Vector<PlistProperties> vectorProperties = null;

		//Creating reader
		reader = PlistFactory.createReader();
		plistProp = reader.parse(feedURL, ctx);

		// A missing "albums" entry, or one that is not a vector, is reported as
		// EmptyPlistException, the same as an empty list.
		try {
			vectorProperties = (Vector<PlistProperties>) plistProp.getProperty(KEY_ALBUMS);
		} catch (Exception e) {
			//No albums.
			throw new EmptyPlistException();
		}
		// albums present but empty
		if(vectorProperties.isEmpty()) {
			throw new EmptyPlistException();
		}
		else {
			//Get properties from vector
			for (int i=0; i<vectorProperties.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[keys.length];
				data.keys = new String[keys.length];
				for(int k=0; k < keys.length; k++) {
					try {
						PlistProperties plst = null;
						// A nested property set, such as an image entry, is reduced to its width
						// and height joined by StringHelper.build with "-".
						if(vectorProperties.get(i).getProperty(keys[k]) instanceof PlistProperties) {
							plst = (PlistProperties) vectorProperties.get(i).getProperty(keys[k]);

							String width = (String) plst.getProperty("width");
							String height = (String) plst.getProperty("height");
							data.keys[k] = keys[k];
							data.values[k] = StringHelper.build(width, "-", height);
						} else {
							// In both branches the value is read before the key is stored, so a
							// PlistReaderException leaves both slots at this index null.
							data.values[k] = (String) vectorProperties.get(i).getProperty(keys[k]);
							data.keys[k] = keys[k];
						}
					} catch (PlistReaderException e) {
						// The failure is only logged; the loop moves on to the next key and the
						// row is still added.
						Logger.loge(TAG, e.getMessage());
					}
				}
				dataRows.add(data);
			}
		}
	}

	/**
	 * Linear scan over all rows; returns the first row whose guid value equals id, or null when
	 * none matches.
	 */
	public DataRow getItem(String id) {
		for(DataRow dataRow : this.dataRows) {
			if(dataRow.getValue(KEY_GUID).equals(id))
				return dataRow;
		}
		return null;
	}

}
