package com.zalralor.framework;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.models.DataRow;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** A model whose feed reads into rows. DataThreadNetwork writes models to disk, so it is Serializable. */
public abstract class AbstractDataRowModel implements Serializable {

	/**
	 * Fixed, so models already on disk keep reading back. An incompatible field change still fails
	 * the read, and DataThreadDisk then reports a cache error.
	 */
	private static final long serialVersionUID = 1L;

	protected ArrayList<DataRow> dataRows = new ArrayList<DataRow>();

	public List<DataRow> getData() {
		// The model's own list, not a copy: changing it changes the model.
		return dataRows;
	}

	public int getCount() {
		return dataRows.size();
	}

	/** A row of the values of dict under keys, "" for those it lacks. */
	protected static DataRow makeRow(PlistProperties dict, String[] keys) {
		DataRow data = new DataRow(keys.length);
		for (int k = 0; k < keys.length; k++) {
			data.keys[k] = keys[k];
			// The cast throws when the value under a key is not a string.
			data.values[k] = (String) dict.getProperty(keys[k], "");
		}
		return data;
	}

	/** Adds a row of keys for each dictionary of dicts. */
	protected void addRows(Vector<PlistProperties> dicts, String[] keys) {
		for (int i = 0; i < dicts.size(); i++) {
			dataRows.add(makeRow(dicts.get(i), keys));
		}
	}

	/**
	 * Reads the feed at url and adds a row of keys for each dictionary of the array under arrayKey,
	 * which must not be empty. Returns the root, for models that read more of it.
	 */
	@SuppressWarnings("unchecked")
	protected PlistProperties readRows(String url, Context context, String arrayKey, String[] keys) throws IOException, EmptyPlistException {
		PlistProperties root = PlistFactory.createReader().parse(url, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(arrayKey);
		// Thrown before any row is added, so dataRows is left unchanged.
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		// Appends to the rows already held; earlier rows are not cleared.
		addRows(dicts, keys);
		return root;
	}
}
