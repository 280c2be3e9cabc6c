/*
 * Parses a video plist from a URL into one DataRow per entry, with ten columns taken in the order
 * of the keys array. An empty list throws EmptyPlistException. getPlaylist filters rows by
 * playlist id. getPlaylistGroups keeps one row for each distinct playlist id, in the order in
 * which the ids first appear.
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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class PlaylistModel extends AbstractDataRowModel{

	public static final String TAG = PlaylistModel.class.getName();
	public static final String PLAYLISTS="playlists";
	
	public static final String DESCRIPTION="description";
	public static final String GUID="guid";
	public static final String YOUTUBE_ID="youtube_id";
	public static final String PLAYLIST_TITLE="playlist_title";
	public static final String PLAYLIST_ID="playlist_id";
	public static final String TITLE="title";
	public static final String URL="url";
	public static final String THUMBNAIL="thumbnail";
	public static final String TYPE="type";
	public static final String TOTAL_COMMENTS="total_comments";
		
	private final String [] keys = {PlaylistModel.DESCRIPTION, PlaylistModel.GUID, PlaylistModel.YOUTUBE_ID, PlaylistModel.PLAYLIST_TITLE, 
			PlaylistModel.PLAYLIST_ID, PlaylistModel.TITLE, PlaylistModel.URL, PlaylistModel.THUMBNAIL, PlaylistModel.TYPE, PlaylistModel.TOTAL_COMMENTS};
	
	
	private static final long serialVersionUID = 1L;

	public PlaylistModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		AbstractReader reader=PlistFactory.createReader();
		PlistProperties root=reader.parse(url, context);
		
		// Entries are found with getPropertyRecursive under "playlists".
		Vector<PlistProperties> dicts=(Vector<PlistProperties>) root.getPropertyRecursive(PLAYLISTS);
		if (dicts.size()==0) {
			throw new EmptyPlistException();
		}
		for(int i=0; i<dicts.size(); i++){
			DataRow data = new DataRow();
			data.values=new String[keys.length];
			data.keys = new String[keys.length];
			for(int k=0; k<keys.length; k++){
				try {
					// The key is stored before the lookup, so a PlistReaderException leaves only
					// the value null and the row is still added.
					data.keys[k] = keys[k];
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
				} catch(PlistReaderException e) {
					Logger.loge(TAG, e.getMessage());
				}
			}
			dataRows.add(data);
		}
	}
	
	public ArrayList<DataRow> getPlaylist(final String playlistId) {
		ArrayList<DataRow> playlist = new ArrayList<DataRow>();
		for(DataRow item : dataRows) {
			try {
				// A row whose playlist id is null makes equals throw; the catch logs it and skips
				// that row instead of ending the search.
				if(item.getValue(PlaylistModel.PLAYLIST_ID).equals(playlistId)) playlist.add(item);
			} catch(Exception e) {
				Logger.loge(TAG, e.getMessage());
			}
		}
		return playlist;
	}

	
	public ArrayList<DataRow> getPlaylistGroups() {
		ArrayList<DataRow> groups = new ArrayList<DataRow>();
		// The table is only used to remember ids already seen; each group is represented by the
		// first row with that id. For ids p1, p2, p1, p3, the result is rows 1, 2 and 4.
		Hashtable<String, DataRow> ids = new Hashtable<String, DataRow>();
		for(DataRow item : dataRows) {
			String key = item.getValue(PlaylistModel.PLAYLIST_ID);
			// Rows with no playlist id form no group.
			if(key == null) continue;
			if(!ids.containsKey(key)) { ids.put(key, item); groups.add(item); }
		}
		return groups;
	}
	
}
