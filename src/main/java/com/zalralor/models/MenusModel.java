/*
 * Parses a menu plist from a URL and builds one DataRow per section dictionary, with guid, title
 * and subtitle columns. It also keeps the top-level header image, which getMenuHeader returns. An
 * empty section list throws EmptyPlistException before the header image is read.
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
public class MenusModel extends AbstractDataRowModel{
	public static final String TAG = MenusModel.class.getName();
	
	public static final String SECTIONS="menusections";
	public static final String TITLE="title";
	public static final String SUBTITLE="subtitle";
	public static final String GUID="guid";	
	public static final String HEADER_IMAGE="header_image";	
	
	private static final long serialVersionUID = 1L;
	
	private String headerImage;
	
	private String [] keys = {GUID, TITLE, SUBTITLE};

	public MenusModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		
		// Sections are found with getPropertyRecursive, while the header image below is read with
		// getProperty.
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(SECTIONS);
		
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		
		headerImage = (String) root.getProperty(HEADER_IMAGE);
		
		for(int i=0; i<dicts.size(); i++){
			DataRow data=new DataRow();
			data.values=new String[keys.length];
			data.keys = new String[keys.length];
			for(int k=0; k<keys.length;k++){
				try{
					// The key is stored before the lookup, so the key column stays filled even
					// when reading the value fails.
					data.keys[k] = keys[k];
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
				}catch(Exception e){
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(data);
		}
	}
	
	public String getMenuHeader() {
		return headerImage;
	}

}
