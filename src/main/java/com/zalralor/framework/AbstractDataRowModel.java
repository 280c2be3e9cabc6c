package com.zalralor.framework;

import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A model whose feed reads into rows. DataThreadNetwork writes models to disk, so it is Serializable. */
public abstract class AbstractDataRowModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ArrayList<DataRow> dataRows = new ArrayList<DataRow>();

	public List<DataRow> getData() {
		return dataRows;
	}

	public int getCount() {
		return dataRows.size();
	}
}
