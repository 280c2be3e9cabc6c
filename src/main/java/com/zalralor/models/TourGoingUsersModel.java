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

	/**
	 * Unlike most list models, this one does not declare EmptyPlistException, so an empty list is
	 * a valid result.
	 */
	public TourGoingUsersModel(final String url, final Context context) throws PlistReaderException, IOException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(USERS);
		// Nobody going yet is a list of none; the screen shows the count.
		addRows(dicts, keys);
	}
}
