/*
 * Reads a user's messages from the property list at a url into data rows through the inherited
 * readRows, which is given the messages array key and the eight keys below.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "messages" array of a user: direct messages with their sender.
 */
public class MessagesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = MessagesModel.class.getName();

	public static final String MESSAGES = "messages";
	public static final String ID = "id";
	/**
	 * Each message has its own id and a parent_id; the rows stay flat in feed order, as nothing
	 * here links replies to their parent.
	 */
	public static final String PARENT_ID = "parent_id";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String REPLIES = "replies";

	private String[] keys = {ID, PARENT_ID, DEVICE_ID, NICKNAME, PROFILE_IMAGE, BODY, CREATED, REPLIES};

	public MessagesModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, MESSAGES, keys);
	}
}
