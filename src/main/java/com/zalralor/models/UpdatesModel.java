/*
 * Turns the "updates" array of a fetched plist, found by a recursive search, into rows of thirteen
 * string columns. Callers can then take all rows or only those of one section. The constructor
 * fills the inherited dataRows once, and getUpdates only reads it. The section values "official"
 * and "fan" are the two filters that getUpdates recognises.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Logger;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UpdatesModel extends AbstractDataRowModel  {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesModel.class.getName();
	
	/**
	 * Column order for each row; COMMENT_TYPE holds "comment_type", and that string is the key
	 * that is looked up.
	 */
	private final String[] keys = {COMMENT_TYPE, CONTROLLER, NICKNAME, BODY, PROFILE_IMAGE, TYPE,
			TIME_AGO, GUID, COMMENT_ID, PARENT_ID, SECTION, U_DATE, IMGURL};
	
	public final static String UPDATES = "updates";
	public final static String COMMENT_TYPE = "comment_type";
	public final static String CONTROLLER = "controller";
	public final static String NICKNAME = "nickname";
	public final static String BODY = "body";
	public final static String PROFILE_IMAGE = "profile_image";
	public final static String TYPE = "type";
	public final static String TIME_AGO = "timeago";
	public final static String GUID = "guid";
	public final static String COMMENT_ID = "comment_id";
	public final static String PARENT_ID = "parent_id";
	public final static String SECTION = "section";
	public final static String U_DATE = "u_date";
	public final static String IMGURL = "imgurl";
	
	public final static String UPDATE_TYPE_MUSIC = "music";
	public final static String UPDATE_TYPE_SHOW_PHOTOS = "showphotos";
	public final static String UPDATE_TYPE_SHOWS = "shows";
	public final static String UPDATE_TYPE_NEWS = "news";
	public final static String UPDATE_TYPE_PHOTOS = "photos";
	public final static String UPDATE_TYPE_VIDEOS = "videos";
	public final static String UPDATE_TYPE_FANWALL = "fanwall";
	public final static String UPDATE_TYPE_COMMENTS = "comments";
	
	public final static String SECTION_TYPE_OFFICIAL = "official";
	public final static String SECTION_TYPE_FAN = "fan";
	
	public UpdatesModel(String plistUrl, Context context) 
			throws PlistReaderException, IOException, EmptyPlistException {
		super();
		final AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(plistUrl, context);
		Vector<PlistProperties> rows = (Vector<PlistProperties>) props.getPropertyRecursive(UPDATES);
		
		// An empty updates array throws EmptyPlistException, so a model with no rows is never
		// built.
		if(rows.isEmpty()) throw new EmptyPlistException();
		
		for(int r = 0; r < rows.size(); ++r){
			DataRow plistRowData = new DataRow();
			plistRowData.values = new String[keys.length];
			plistRowData.keys = new String[keys.length];
			// Each column is read with an empty string as the second argument to getProperty. Any
			// exception is logged and the loop moves on to the next column, so one bad field does
			// not drop the row.
			for(int k = 0; k < keys.length; ++k){
				try {
					plistRowData.values[k] =  (String) rows.get(r).getProperty(keys[k], "");
					plistRowData.keys[k] = keys[k];
				} catch (Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(plistRowData);
		}
		
	}
	
	/**
	 * A null type returns the model's own dataRows list, not a filtered copy. "official" or "fan"
	 * returns a new list of matching rows in their original order, and any other string returns an
	 * empty list.
	 */
	public List<DataRow> getUpdates(String type) {
		if (type == null) return dataRows;
		List<DataRow> updates = new ArrayList<DataRow>();
		// The two branches differ only in the section value they compare against.
		if (type.equals(SECTION_TYPE_OFFICIAL)) {
			for(DataRow row : dataRows){
				if(row.getValue(SECTION).equals(SECTION_TYPE_OFFICIAL)) {
					updates.add(row);
				}
			}
		} else if(type.equals(SECTION_TYPE_FAN)) {
			for(DataRow row : dataRows){
				if(row.getValue(SECTION).equals(SECTION_TYPE_FAN)) {
					updates.add(row);
				}
			}
		}
		return updates;
	}
	
}
