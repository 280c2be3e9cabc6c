package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

/**
 * Loads the "users" array of the people going to a show: id, nickname and profile image.
 */
@SuppressWarnings("unchecked")
public class TourGoingUsersModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TourGoingUsersModel.class.getName();

	public static final String USERS = "users";
	public static final String ID = "id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";

	private String[] keys = {ID, NICKNAME, PROFILE_IMAGE};

	public TourGoingUsersModel(final String url, final Context context) throws PlistReaderException, IOException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(USERS);
		// Nobody going yet is a list of none; the screen shows the count.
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
