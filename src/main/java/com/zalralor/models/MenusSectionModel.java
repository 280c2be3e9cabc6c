/*
 * Parses a menu-section plist from a URL and builds one DataRow per item dictionary. Each row has
 * nine columns, in the order of the keys array: guid, name, caption, price, price detail, comment
 * total, full-size image, thumbnail and currency. An empty item list throws EmptyPlistException.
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
import java.util.Vector;

@SuppressWarnings("unchecked")
public class MenusSectionModel extends AbstractDataRowModel{
	public static final String TAG = MenusSectionModel.class.getName();
	
	public static final String ITEMS="items";
	public static final String NAME="name";
	public static final String CAPTION="caption";
	public static final String GUID="guid";
	public static final String PRICE="price";
	public static final String PRICE_DETAIL="price_detail";
	
	public static final String CURRENCY = "currency";
	
	public static final String TOTAL_COMMENTS="total_comments";
	
	public static final String THUMBNAIL="thumbnail";
	public static final String FULLSIZE="fullsize";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Changing this order changes the column positions in every row.
	 */
	private String [] keys=new String[]{GUID, NAME, CAPTION, PRICE, PRICE_DETAIL, TOTAL_COMMENTS, FULLSIZE, THUMBNAIL, CURRENCY};

	public MenusSectionModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException  {
		AbstractReader reader=PlistFactory.createReader();
		PlistProperties root=reader.parse(url, context);
		
		Vector<PlistProperties> dicts=(Vector<PlistProperties>) root.getPropertyRecursive(ITEMS);
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		int cnt=dicts.size();

		for(int i=0; i<cnt; i++){
			DataRow data=new DataRow();
			data.values=new String[keys.length];
			data.keys = new String[keys.length];
			for(int k=0; k<keys.length;k++){
				try{
					// The key is stored before the lookup, so a failed read leaves only the value
					// null.
					data.keys[k] = keys[k];
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
				}catch(PlistReaderException e){
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(data);
		}
	}

}
