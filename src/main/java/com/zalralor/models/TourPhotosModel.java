package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

/**
 * Loads the "photos" array of a show; tour photos are known by their id.
 */
public class TourPhotosModel extends PhotosModel {

	/**
	 * ID names the key that tells tour photos apart; PhotosModel does the reading with it.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TAG = TourPhotosModel.class.getName();

	public static final String ID = "id";

	public TourPhotosModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		super(url, context, ID);
	}
}
