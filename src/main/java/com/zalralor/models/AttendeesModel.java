/*
 * Loads attendee records from a plist at a URL into DataRows, one per entry of the attendees list.
 * The plist key names are resolved from string resources through Keys.get and ctx.getString rather
 * than written as literals. Each row has one column per key, in the order of the keys array.
 */
package com.zalralor.models;

import android.content.Context;

import com.actionbarsherlock.R;
import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Keys;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

public class AttendeesModel extends AbstractDataRowModel {

	public static final int   ATTENDEES 	= R.string.K_ATTENDEES;
	public static final int  	FIRST_NAME 		= R.string.K_FIRST_NAME;
	public static final int		LAST_NAME 		= R.string.K_LAST_NAME;
	public static final int		ID 						= R.string.K_ID;
	public static final int		COMPANY 			= R.string.K_COMPANY;
	public static final int		COUNTRY 			= R.string.K_COUNTRY;
	public static final int		TWITTER				= R.string.K_TWITTER;
	public static final int		THUMBNAIL 		= R.string.K_THUMBNAIL;
	public static final int		URL 					= R.string.K_URL;

	private static final long serialVersionUID = 1L;

	public static final String TAG = AttendeesModel.class.getName();

	/**
	 * Column order of every row; each name comes from Keys.get on a resource id, so changing a
	 * resource string changes which plist key is read.
	 */
	private final String[] keys = {
			Keys.get(ID), 
			Keys.get(FIRST_NAME), 
			Keys.get(LAST_NAME),
			Keys.get(COUNTRY),
			Keys.get(COMPANY),
			Keys.get(TWITTER),
			Keys.get(THUMBNAIL),
			Keys.get(URL)
	};

	public AttendeesModel(String url, Context ctx) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = null;
		PlistProperties plistProp = null;

		//Creating reader
		reader = PlistFactory.createReader();
		plistProp = reader.parse(url, ctx);
		Vector<PlistProperties> vectorProperties;
		// The list key name is read from resources, and the unchecked cast assumes the value is a
		// vector of property sets.
		vectorProperties = (Vector<PlistProperties>) plistProp.getPropertyRecursive( ctx.getString(ATTENDEES));
		// An empty attendee list throws instead of producing a model with no rows.
		if(vectorProperties.isEmpty()) {
			throw new EmptyPlistException();
		}
		else {
			//Get properties from vector
			for (int i=0; i<vectorProperties.size(); i++) {
				DataRow data = new DataRow();
				data.keys = new String[keys.length];
				data.values = new String[keys.length];
				for(int k=0;k < keys.length; k++) {
					try {
						// The key is set before the lookup, so it is filled even when the lookup
						// fails.
						data.keys[k] = keys[k];
						data.values[k] = (String) vectorProperties.get(i).getProperty(keys[k]);

					} catch (PlistReaderException e) {
						// A failing lookup leaves the value "" rather than null.
						data.values[k] = "";
					}
				}
				dataRows.add(data);
			}
		}


	}

}
