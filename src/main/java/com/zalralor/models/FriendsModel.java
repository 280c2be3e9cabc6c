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
 * Loads the "friends" array of a user: device id, nickname, profile image and points.
 */
@SuppressWarnings("unchecked")
public class FriendsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = FriendsModel.class.getName();

	public static final String FRIENDS = "friends";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String TOTAL = "total";

	private String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE, TOTAL};

	public FriendsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(FRIENDS);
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
