package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Loads the "categories" array: a flat list in which each category names its parent by
 * "parent_id" ("0" for the top level). "children" is worked out here as the number of categories
 * under it. A category marked "featured" shows its featured_image in the flipper of its parent; one
 * marked "all" is the entry for everything of its parent, left out when the caller asks without
 * it.
 */
public class CategoriesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = CategoriesModel.class.getName();

	public static final String CATEGORIES = "categories";
	public static final String ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String CHILDREN = "children";
	public static final String FEATURED = "featured";
	public static final String FEATURED_IMAGE = "featured_image";
	public static final String ROW_IMAGE = "row_image";
	public static final String ALL = "all";

	/**
	 * CHILDREN has to stay in keys; the search in the constructor has no bound and relies on
	 * finding it.
	 */
	private String[] keys = {ID, PARENT_ID, NAME, URL, CHILDREN, FEATURED, FEATURED_IMAGE, ROW_IMAGE, ALL};

	public CategoriesModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, CATEGORIES, keys);

		int childrenIdx = 0;
		while (!keys[childrenIdx].equals(CHILDREN)) childrenIdx++;
		for (DataRow row : dataRows) {
			// The feed's value is overwritten with the count of direct children only. For example,
			// with 2 and 3 under 1 and 4 under 2, category 1 gets "2".
			row.values[childrenIdx] = String.valueOf(getChildren(row.getValue(ID)).size());
		}
	}

	private ArrayList<DataRow> getChildren(String catId) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : dataRows) {
			// Parent ids compare as text, so "01" does not match "1".
			if (row.getValue(PARENT_ID).equals(catId)) rows.add(row);
		}
		return rows;
	}

	/** The categories under catId, in feed order; addAll keeps the entry for all of them. */
	public Collection<DataRow> getCategories(String catId, boolean addAll) {
		// A new list is built on every call, so callers may change it.
		ArrayList<DataRow> rows = getChildren(catId);
		if (!addAll) {
			ArrayList<DataRow> all = new ArrayList<DataRow>();
			for (DataRow row : rows) {
				// Only a value of 1 marks the entry for all; text such as "true" reads as 0 and is
				// kept.
				if (row.getInt(ALL) == 1) all.add(row);
			}
			// DataRow keeps Object equality, so exactly these row objects are removed.
			rows.removeAll(all);
		}
		return rows;
	}

	/** The featured categories under catId. */
	public Collection<DataRow> getFeatured(String catId) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : getChildren(catId)) {
			if (row.getInt(FEATURED) == 1) rows.add(row);
		}
		return rows;
	}
}
