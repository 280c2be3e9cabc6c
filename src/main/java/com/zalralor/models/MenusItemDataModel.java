/*
 * Parses the property list at a url and turns the one dictionary found under item into a data row,
 * which getItem then hands out.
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

/**
 * Loads the detail of one menu item: the dictionary under "item", with the keys of the items of a
 * menu section.
 */
public class MenusItemDataModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusItemDataModel.class.getName();

	public static final String ITEM = "item";
	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String CAPTION = "caption";
	public static final String PRICE = "price";
	public static final String PRICE_DETAIL = "price_detail";
	public static final String CURRENCY = "currency";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";

	/**
	 * Field initialisers run before the constructor body, so keys is ready when makeRow reads it.
	 */
	private String[] keys = {GUID, NAME, CAPTION, PRICE, PRICE_DETAIL, CURRENCY, TOTAL_COMMENTS, THUMBNAIL, FULLSIZE};

	public MenusItemDataModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		// A missing item, or one that is not a dictionary, such as an array or text, fails the
		// load with EmptyPlistException instead of a ClassCastException at the cast below.
		Object item = root.getPropertyRecursive(ITEM);
		if (!(item instanceof PlistProperties)) {
			throw new EmptyPlistException();
		}

		dataRows.add(makeRow((PlistProperties) item, keys));
	}

	/** The menu item. */
	public DataRow getItem() {
		// The constructor either adds a row or throws, so on a built model index 0 exists.
		return dataRows.get(0);
	}
}
