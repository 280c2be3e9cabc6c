/*
 * Builds user rows holding device id, total, nickname and profile image from a "users" array found
 * anywhere in a fetched plist, and lists four period filter names that callers can choose from.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class TopUsersModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = TopUsersModel.class.getName();
	
	public static final String USERS = "users";
	public static final String TOTAL = "total";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String DEVICE_ID = "device_id";
	
	public static final String ALL_TIME = "all";
	public static final String MONTHLY = "monthly";
	public static final String WEEKLY = "weekly";
	public static final String DAILY = "daily";
	
	private final String[] KEYS = {DEVICE_ID, TOTAL, NICKNAME, PROFILE_IMAGE};
	
	/**
	 * Arrays.asList gives a fixed-size list, so callers cannot add filters to it or remove them.
	 */
	public static List<String> getFilters(){
		return Arrays.asList(ALL_TIME, MONTHLY, WEEKLY, DAILY);
	}
	
	public TopUsersModel(String plistUrl, Context context) 
			throws PlistReaderException, IOException, EmptyPlistException {
		final AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(plistUrl, context);
		Vector<PlistProperties> rows = (Vector<PlistProperties>) props.getPropertyRecursive(USERS);
		
		// No users yields EmptyPlistException instead of an empty model.
		if(rows.size() == 0) throw new EmptyPlistException();

		for(int r = 0; r < rows.size(); r++){
			DataRow plistRowData = new DataRow();
			plistRowData.values = new String[KEYS.length];
			plistRowData.keys = new String[KEYS.length];
			for(int k = 0; k < KEYS.length; k++){
				// The key is stored before the read, so when getProperty throws, the column still
				// has its name and gets an empty string as its value.
				try {
					plistRowData.keys[k] = KEYS[k];
					plistRowData.values[k] = (String) rows.get(r).getProperty(KEYS[k]);
				} catch (PlistReaderException e) {
					plistRowData.values[k] = "";
				}
			}
			dataRows.add(plistRowData);
		}
		
	}

}
