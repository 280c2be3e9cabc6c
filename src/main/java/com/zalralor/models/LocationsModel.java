package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads the "locations" array. The model is handed to the map and list tabs as an extra, so it is
 * Serializable; filtering narrows its rows in place, always from all the locations loaded.
 */
public class LocationsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LocationsModel.class.getName();

	public static final String LOCATIONS = "locations";
	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String POSTAL_CODE = "postal_code";
	public static final String IMGURL = "imgurl";
	public static final String OPENTABLE = "opentable";
	public static final String URL = "url";
	public static final String PHONE = "phone";
	public static final String STORE_HOURS = "store_hours";
	public static final String DESCRIPTION = "description";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private String[] keys = {GUID, NAME, ADDRESS, CITY, STATE, COUNTRY, POSTAL_CODE, IMGURL, OPENTABLE, URL, PHONE,
			STORE_HOURS, DESCRIPTION, LAT, LON};

	/** The text a filter is matched against. */
	private String[] filterKeys = {NAME, ADDRESS, CITY, STATE, COUNTRY, POSTAL_CODE};

	/**
	 * Every location loaded, unfiltered; dataRows is the filtered view, and getLocation searches
	 * here.
	 */
	private ArrayList<DataRow> allRows = new ArrayList<DataRow>();

	public LocationsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, LOCATIONS, keys);
		// Taken once after loading so each filter starts from all locations; the rows are shared
		// with dataRows, not copied.
		allRows.addAll(dataRows);
	}

	/**
	 * Keeps the locations whose name, address, city, state, country or postal code contains the
	 * text, ignoring case; an empty text keeps them all.
	 */
	public void filterLocations(String text) {
		// dataRows is changed in place, so anyone holding that list sees the new contents.
		dataRows.clear();
		if (Utils.isEmpty(text)) {
			dataRows.addAll(allRows);
			return;
		}
		// Both sides are lowercased with the same locale so the match ignores case. Example:
		// "york" keeps a location whose city is "New York".
		String wanted = text.toLowerCase(Locale.getDefault());
		for (DataRow row : allRows) {
			for (String key : filterKeys) {
				if (row.getValue(key).toLowerCase(Locale.getDefault()).contains(wanted)) {
					dataRows.add(row);
					// break keeps a row that matches several keys from being added more than once.
					break;
				}
			}
		}
	}

	/** The location with the guid, or null when there is none. */
	public DataRow getLocation(String guid) {
		// Searches allRows so a location hidden by the current filter is still found.
		for (DataRow row : allRows) {
			if (row.getValue(GUID).equals(guid)) return row;
		}
		return null;
	}
}
