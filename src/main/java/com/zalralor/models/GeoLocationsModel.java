package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

/**
 * Loads the "geolocations" array: the places found for a searched address, best first, each with
 * its name, lat and lon.
 */
@SuppressWarnings("unchecked")
public class GeoLocationsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = GeoLocationsModel.class.getName();

	public static final String GEOLOCATIONS = "geolocations";
	public static final String NAME = "name";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private String[] keys = {NAME, LAT, LON};

	public GeoLocationsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(GEOLOCATIONS);
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}

		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int k = 0; k < keys.length; k++) {
				data.keys[k] = keys[k];
				data.values[k] = (String) dicts.get(i).getProperty(keys[k], "");
			}
			dataRows.add(data);
		}
	}

	/** The best place found. */
	public DataRow getItem() {
		return dataRows.get(0);
	}
}
