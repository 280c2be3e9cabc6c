package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "geolocations" array: the places found for a searched address, best first, each with
 * its name, lat and lon.
 */
public class GeoLocationsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = GeoLocationsModel.class.getName();

	public static final String GEOLOCATIONS = "geolocations";
	public static final String NAME = "name";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private String[] keys = {NAME, LAT, LON};

	public GeoLocationsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, GEOLOCATIONS, keys);
	}

	/** The best place found. */
	public DataRow getItem() {
		// Position 0 is the best place, since the feed lists places best first; on an empty list,
		// get(0) throws IndexOutOfBoundsException.
		return dataRows.get(0);
	}
}
