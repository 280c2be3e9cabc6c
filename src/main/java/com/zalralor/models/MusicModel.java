/*
 * Parses a music plist from a URL into one DataRow per track, with the 22 columns listed in keys.
 * It also keeps an optional header string. Lookups then work over the rows: by guid, by autoplay
 * flag, by album, and a list of album names. A localized "all tracks" label acts as an extra album
 * name that stands for every track.
 */
package com.zalralor.models;

import android.content.Context;

import com.actionbarsherlock.R;
import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class MusicModel extends AbstractDataRowModel {
	
	public static final String TAG = MusicModel.class.getName();
	public static final String HEADER = "header";
	public static final String TRACKS = "tracks";
	
	public static final String DESCRIPTION = "description";
	public static final String TITLE = "title";
	public static final String LYRICS = "lyrics";
	public static final String LIKES = "likes";
	public static final String LINK = "link";
	public static final String LABEL = "label";
	public static final String ALBUM = "album";
	public static final String DURATION = "duration";
	public static final String ARTIST = "artist";
	public static final String NAME = "name";
	public static final String PLAYS = "plays";
	public static final String GUID = "guid";
	public static final String URL = "url";
	public static final String FULL_SIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";
	public static final String AUTOPLAY = "autoplay";
	public static final String KEY_HIDDEN = "hidden";
	public static final String KEY_UNLOCK_GROUP_ID = "unlock_group_id";
	public static final String KEY_UNLOCK_METHOD = "unlock_method";
	public static final String STREAMFORMAT = "streamformat";
	
	// commerce strings
	public static final String AMAZON_URL = "amazon_url";
	public static final String SEVEN_DIGITAL_URL = "7digital_url";
	
	private static final long serialVersionUID = 1L;
	
	private String header;
	
	private String[] keys = {TITLE, NAME, DESCRIPTION, AUTOPLAY, LYRICS, LIKES, LINK, LABEL, ALBUM, DURATION, ARTIST,
			PLAYS, GUID, URL, FULL_SIZE, THUMBNAIL, AMAZON_URL, SEVEN_DIGITAL_URL,
			STREAMFORMAT, KEY_HIDDEN, KEY_UNLOCK_GROUP_ID, KEY_UNLOCK_METHOD};
	
	/**
	 * Loaded from resources in the constructor; getAlbums lists it first, and getItemsByAlbum
	 * treats it as meaning every track.
	 */
	private String ALL_ALBUMS; 
	
	public MusicModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		ALL_ALBUMS = context.getString(R.string.all_tracks);
		AbstractReader reader=PlistFactory.createReader();
		
		PlistProperties root=reader.parse(url, context);
		
		// The header is optional: if it is missing, the error is only logged at debug level and
		// header stays null.
		try{
			header = (String) root.getProperty(HEADER);
		}catch(PlistReaderException e){
			Logger.logd(TAG, e.getMessage());
		}
		
		// Unlike the header, the tracks list is required, and an empty list throws
		// EmptyPlistException.
		Vector<PlistProperties> dicts=(Vector<PlistProperties>) root.getProperty(TRACKS);
		
		if (dicts.isEmpty()) {
			throw new EmptyPlistException();
		}
		
		for(int i=0; i<dicts.size(); i++){
			DataRow data=new DataRow();
			data.values=new String[keys.length];
			data.keys = new String[keys.length];
			for(int m=0; m<keys.length;m++){
				// The "" default means a key missing from a track gives an empty string rather
				// than an exception, so no try block is needed here.
				data.values[m] = (String) dicts.get(i).getProperty(keys[m], "");
				data.keys[m] = keys[m];
			}
			dataRows.add(data);
		}
	}
	
	public DataRow getData(String guid) {
		// Linear search that returns the first row whose guid matches, or null if none does.
		for(DataRow item : dataRows) { if(item.getValue(GUID).equals(guid)) return item; }
		return null;	
	}
	
	public ArrayList<DataRow> getStartUpMusic() {
		ArrayList<DataRow> autoplayTracks = new ArrayList<DataRow>();
		for(DataRow item : dataRows) {
			// Only rows whose autoplay value reads as exactly 1 are collected, in model order.
			if(item.getInt(AUTOPLAY) == 1) autoplayTracks.add(item);
		}
		return autoplayTracks;
	}
	
	public ArrayList<String> getAlbums() {
		ArrayList<String> albums = new ArrayList<String>();
		for(DataRow item : dataRows) {
			String album = item.getValue(ALBUM);
			// The all-tracks label is added just before the first non-empty album, so it is always
			// first. With no albums at all, the list is empty. For example, albums A, B, A give
			// [all-tracks label, A, B].
			if(!Utils.isEmpty(album) && !albums.contains(album)) {
				if(!albums.contains(ALL_ALBUMS)) albums.add(ALL_ALBUMS);
				albums.add(album);
			}
		}
		return albums;
	}
	
	public List<DataRow> getItemsByAlbum(final String album) {
		// For the all-tracks label, the model's own dataRows list is returned rather than a copy,
		// so changes to it change the model; any other album gets a new list. A null album throws
		// NullPointerException.
		if(album.equals(ALL_ALBUMS)) return dataRows;
		ArrayList<DataRow> tracks = new ArrayList<DataRow>();
		for(DataRow item : dataRows) {
			String track = item.getValue(ALBUM);
			if(!Utils.isEmpty(track) && track.equals(album)) {
				tracks.add(item);
			}
		}
		return tracks;
	}
	
	
	public String getHeader() {
		return header;
	}
}
