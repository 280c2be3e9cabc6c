/*
 * Downloads a binary plist through the shared HttpClient, parses it, and turns each dictionary in
 * its videos array into a row of string columns keyed by names from Keys. getVideos returns the
 * rows either in feed order or by play count, highest first, using the private DataObject and
 * DataObjectSorter classes. getVideo finds one row by guid. The constructor fills the inherited
 * dataRows once, and the other methods only read it.
 */
package com.zalralor.models;

import android.content.Context;

import com.actionbarsherlock.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.NSString;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideosModel extends AbstractDataRowModel  {
	private static final long serialVersionUID = 1L;
	public static final String TAG = VideosModel.class.getName();
	
	/**
	 * Column names are resolved once per instance through Keys.get from string resource ids, and
	 * their order sets each row's column index.
	 */
	private final String[] KEYS = {Keys.get(K_VIDEOS), Keys.get(K_BAND_ID), 
			Keys.get(K_GUID), Keys.get(K_ID), Keys.get(K_CREATED), 
			Keys.get(K_LIKES), Keys.get(K_DESCRIPTION), Keys.get(K_TITLE), 
			Keys.get(K_URL), Keys.get(K_ARCHIVE), Keys.get(K_CATEGORY_ID),
			Keys.get(K_PLAYS), Keys.get(K_TYPE), Keys.get(K_TOTAL_COMMENTS),
			Keys.get(K_THUMBNAIL), Keys.get(K_FULL_SIZE), Keys.get(K_BC_VIDEO_ID),
			Keys.get(K_BC_TOKEN), Keys.get(K_BUY_URL), Keys.get(K_HIDDEN), 
			Keys.get(K_UNLOCK_GROUP_ID), Keys.get(K_UNLOCK_METHOD)
			};
	
	public static final int SORT_RECENT = 1;
	public static final int SORT_POPULAR = 2;
	public static final int K_BAND_ID = R.string.K_BAND_ID;
	public static final int K_GUID = R.string.K_GUID;
	public static final int K_ID = R.string.K_ID;
	public static final int K_CREATED = R.string.K_CREATED;
	public static final int K_LIKES = R.string.K_LIKES;
	public static final int K_DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int K_TITLE = R.string.K_TITLE;
	public static final int K_URL = R.string.K_URL;
	public static final int K_ARCHIVE = R.string.K_ARCHIVE;
	public static final int K_CATEGORY_ID = R.string.K_CATEGORY_ID;
	public static final int K_PLAYS = R.string.K_PLAYS;
	public static final int K_TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int K_TYPE = R.string.K_TYPE;
	public static final int K_THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int K_BC_TOKEN = R.string.K_BC_TOKEN;
	public static final int K_BC_VIDEO_ID = R.string.K_BC_VIDEO_ID;
	public static final int K_FULL_SIZE = R.string.K_FULL_SIZE;
	public static final int K_BUY_URL = R.string.K_BUY_URL;
	public static final int K_VIDEOS = R.string.K_VIDEOS;
	public static final int K_HIDDEN = R.string.K_HIDDEN;
	public static final int K_UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int K_UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	
	public VideosModel(String plistUrl, Context context) throws Exception {
		super();
		final HttpClient client = HttpClient.getInstance(context);
		final byte[] binaryData = client.getBinaryBytes(plistUrl);
		final NSDictionary dict = (NSDictionary) PropertyListParser.parse(binaryData);
		final NSArray videos = (NSArray) dict.objectForKey(Keys.get(K_VIDEOS));
		final NSObject[] objects = videos.getArray();
		
		for (NSObject object : objects) {
			// The exact-class check skips array entries that are not dictionaries, so such entries
			// add no row.
			if (object.getClass().equals(NSDictionary.class)) {
				DataRow plistRowData = new DataRow();
				plistRowData.values = new String[KEYS.length];
				plistRowData.keys = new String[KEYS.length];
				
				for(int k = 0; k < KEYS.length; ++k){
					NSObject obj = ((NSDictionary)object).objectForKey(KEYS[k]);
					plistRowData.keys[k] = KEYS[k];
					
					// Missing keys and values that are not plain strings both become an empty
					// string, so every column of a kept row is non-null.
					if(obj != null && obj.getClass().equals(NSString.class)) {
						plistRowData.values[k] = obj.toString();
					} else {
						plistRowData.values[k] = "";
					}
				}
				dataRows.add(plistRowData);
			}
		}
		
	}
	
	/**
	 * SORT_RECENT returns rows in the order the feed listed them, and any other value sorts them
	 * by plays.
	 */
	public List<DataRow> getVideos(int sortBy) {
		return sortVideos(sortBy);
	}
	
	/**
	 * Scans the rows in order and returns the first one whose guid matches, or null when none
	 * does.
	 */
	public DataRow getVideo(String guid) {
		for (DataRow row : dataRows) {
			if (row.getValue(K_GUID).equals(guid)) {
				return row;
			}
		}
		return null;
	}
	
	private List<DataRow> sortVideos(int sortBy) {
		List<DataRow> videos = null;
		// The recent case hands back dataRows itself, so changes to the returned list change the
		// model.
		if (sortBy == SORT_RECENT) {
			videos = dataRows;
		} else {
			DataObjectSorter sorter = new DataObjectSorter();
			for (DataRow video : dataRows) {
				sorter.addDataObject(new DataObject(video));
			}
			videos = sorter.getDataSortedByPlaysDesc();
		}
		return videos;
	}
	
	/**
	 * Collects wrappers one at a time, then produces a new list of rows ordered by plays, most
	 * first.
	 */
	private class DataObjectSorter {
		private ArrayList<DataObject> objects = new ArrayList<DataObject>();
		
		public void addDataObject(DataObject object) {
			objects.add(object);
		}
		
		public ArrayList<DataRow> getDataSortedByPlaysDesc() {
			ArrayList<DataRow> tables = new ArrayList<DataRow>();
			// A stable ascending sort followed by a reverse gives descending plays, with ties in
			// reverse feed order: rows A(5), B(9), C(5) come out as B, C, A.
			Collections.sort(objects);
			for (DataObject object : objects) {
				tables.add(object.getData());
			}
			Collections.reverse(tables);
			return tables;
		}
		
	}
	
	/**
	 * Wraps a row so it can be compared by its plays column. The column is parsed again on every
	 * comparison, not once.
	 */
	private class DataObject implements Comparable<DataObject> {
		
	    private DataRow table = new DataRow();

	    public DataObject(DataRow table) {
	        this.table = table;
	    }

	    public int getPlays() {
	    	int plays = 0;
	    	try {
		    	plays = Integer.parseInt(table.getValue(K_PLAYS));
	    	} catch(Exception e) {
	    		// missing or non-numeric play counts sort as zero
	    	}
	        return plays;
	    }

	    public DataRow getData() {
	        return table;
	    }
	    
		/**
		 * Returns a negative, zero or positive difference of the play counts; for example, 3
		 * against 10 gives -7.
		 */
		@Override
		public int compareTo(DataObject object) {
			int plays1 = this.getPlays();
			int plays2 = object.getPlays();
			return plays1 == plays2 ? 0 : plays1 - plays2;
		}
	    
	}
	
}
