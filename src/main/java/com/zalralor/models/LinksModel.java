/*
 * Reads a plist from the given URL through the reader from PlistFactory, then takes the vector of
 * dictionaries under "profiles". Each entry becomes one DataRow holding guid, pubDate, title and
 * link in that column order. An empty vector makes the constructor throw EmptyPlistException.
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
public class LinksModel extends AbstractDataRowModel{
	public static final String TAG = LinksModel.class.getName();
	
	public static final String PROFILES = "profiles";
	public static final String GUID = "guid";
	public static final String PUB_DATE = "pubDate";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	private final String [] keys;
	
	private static final long serialVersionUID = 1L;

	public LinksModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		// The order of this array fixes the column order of every row built below.
		keys = new String[]{GUID, PUB_DATE, TITLE, LINK};
		
		AbstractReader reader=PlistFactory.createReader();
		PlistProperties root=reader.parse(url, context);
		
		Vector<PlistProperties> dicts=(Vector<PlistProperties>) root.getProperty(PROFILES);
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		int cnt=dicts.size();

		for(int i=0; i<cnt; i++){
			DataRow data=new DataRow();
			data.values=new String[keys.length];
			data.keys = new String[keys.length];
			for(int m=0; m<keys.length;m++){
				try{
					// If the lookup throws PlistReaderException, the error is logged and both this
					// key slot and its value stay null, because the key is only set after the
					// lookup succeeds.
					data.values[m] = (String) dicts.get(i).getProperty(keys[m]);
					data.keys[m] = keys[m];
				}catch(PlistReaderException e){
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(data);
		}
	}
	
}
