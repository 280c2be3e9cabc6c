/*
 * Builds its rows at construction by handing the feed url, the context, the "users" array name and
 * the four column keys to the inherited readRows; a failed read or parse surfaces as one of the
 * constructor's checked exceptions.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "users" array of a profile feed: device id, nickname, profile image and points.
 */
public class UserProfileModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileModel.class.getName();

	public static final String USERS = "users";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String TOTAL = "total";

	/**
	 * Field initializers run after the implicit super() but before the constructor body, so keys
	 * is already set when readRows receives it.
	 */
	private String[] keys = {DEVICE_ID, NICKNAME, PROFILE_IMAGE, TOTAL};

	public UserProfileModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, USERS, keys);
	}
}
