/*
 * Builds search-result rows from a plist fetched by URL, one row per entry in the "search" array,
 * each holding the seven columns in KEYS. The constructor fills the inherited dataRows once, and
 * getGroups and getChildren then only read it. Passing the output of getGroups into getChildren
 * buckets the rows by their u_date value.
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
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SearchModel extends AbstractDataRowModel  {
	private static final long serialVersionUID = 1L;
	public static final String TAG = SearchModel.class.getName();
	
	/**
	 * Fixes the column order of every row: index 0 is body and index 6 is u_date.
	 */
	private final String[] KEYS = {BODY, IMGURL, CREATED, TYPE, GUID, CONTROLLER, U_DATE};
	
	public final static String SEARCH = "search";
	public final static String BODY = "body";
	public final static String IMGURL = "imgurl";
	public final static String CREATED = "created";
	public final static String TYPE = "type";
	public final static String GUID = "guid";
	public final static String CONTROLLER = "controller";
	public final static String U_DATE = "u_date";
	
	public final static String SEARCH_TYPE_MUSIC = "music";
	public final static String SEARCH_TYPE_SHOW_PHOTOS = "showphotos";
	public final static String SEARCH_TYPE_SHOWS = "shows";
	public final static String SEARCH_TYPE_NEWS = "news";
	public final static String SEARCH_TYPE_PHOTOS = "photos";
	public final static String SEARCH_TYPE_VIDEOS = "videos";
	public final static String SEARCH_TYPE_FANWALL = "fanwall";
	public final static String SEARCH_TYPE_COMMENTS = "comments";
	
	public SearchModel(String plistUrl, Context context) 
			throws PlistReaderException, IOException, EmptyPlistException {
		super();
		final AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(plistUrl, context);
		Vector<PlistProperties> rows = (Vector<PlistProperties>) props.getProperty(SEARCH);
		// An empty "search" array is reported as EmptyPlistException rather than producing a model
		// with no rows.
		if(rows.isEmpty()) throw new EmptyPlistException();
		
		for(int r = 0; r < rows.size(); r++){
			DataRow plistRowData = new DataRow();
			plistRowData.values = new String[KEYS.length];
			plistRowData.keys = new String[KEYS.length];
			for(int k = 0; k < KEYS.length; k++){
				// A key that fails to read is logged and skipped, so the loop goes on and the row
				// is still added with its other columns filled.
				try {
					plistRowData.values[k] =  (String) rows.get(r).getProperty(KEYS[k]);
					plistRowData.keys[k] = KEYS[k];
				} catch (PlistReaderException e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(plistRowData);
		}
		
	}
	
	/**
	 * Returns each distinct u_date value in the order it first appears, so rows dated A, B, A give
	 * [A, B]. A row whose lookup throws is logged and skipped.
	 */
	public List<String> getGroups() {
		List<String> groups = new ArrayList<String>();
		for(DataRow row : dataRows){
			try {
				String group = row.getValue(U_DATE);
				if (!groups.contains(group)) {
					groups.add(group);
				}
			} catch(Exception e) {
				Logger.loge(TAG, e.getMessage());
			}
		}
		return groups;
	}

	/**
	 * For each group, scans every row and collects those whose u_date equals it, keeping dataRows
	 * order. A lookup that throws, including a null u_date reaching equals, is logged and that row
	 * is left out.
	 */
	public Hashtable<String, List<DataRow>> getChildren(List<String> groups) {
		Hashtable<String, List<DataRow>> children = new Hashtable<String, List<DataRow>>();
		for(String group : groups) {
			List<DataRow> child = new ArrayList<DataRow>();
			for(DataRow row : dataRows){
				try {
					if(row.getValue(U_DATE).equals(group)) {
						child.add(row);
					}
				} catch(Exception e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			children.put(group, child);
		}
		return children;
	}
	
}
