/*
 * Parses a favorites plist into DataRows with seven columns each, in the order of KEYS. The
 * favorites list is found with a recursive lookup, and any failure there is reported as
 * EmptyPlistException. An empty list is not an error here and simply leaves the model with no
 * rows.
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

public class FavoritesModel extends AbstractDataRowModel {

  public static final String FAVORITES      = "favorites";
  public static final String TYPE_FANWALL      = "fanwall";
  public static final String TYPE_NEWS      = "news";
  public static final String TYPE_SHOWS      = "shows";
  public static final String TYPE_VIDEOS      = "videos";
  public static final String TYPE_SHOW_PHOTOS      = "showphotos";
  public static final String TYPE_COMMENTS      = "comments";

  public static final String TYPE_DISC      = "albums";
  public static final String TYPE_ITEMS      = "items";
  public static final String TYPE_PHOTOS      = "photos";
  public static final String TYPE_MUSIC      = "music";

  public static final String CONTENT_GUID    = "content_guid";
  public static final String CONTROLLER    = "controller";
  public static final String IMGURL    = "imgurl";
  public static final String TYPE		= "type";
  public static final String CREATED		 = "created";
  public static final String ID	  	 = "id";

  public static final String BODY  	 = "body";

  private static final long serialVersionUID = 1L;

  public static final String TAG = FavoritesModel.class.getName();

  /**
   * Column order of every row; the TYPE value read here is one of the constants above only if the
   * feed uses them.
   */
  private final String[] KEYS = {
      CONTENT_GUID,
      ID,
      CREATED,
      CONTROLLER,
      TYPE,
      IMGURL,
      BODY
  };

  public FavoritesModel(String feedURL, Context ctx) throws IOException, EmptyPlistException {

    AbstractReader reader = null;
    PlistProperties  plistProp = null;
    Vector<PlistProperties> vectorProperties = null;

    //Creating reader
    reader = PlistFactory.createReader();
    plistProp = reader.parse(feedURL, ctx);
    // A missing favorites entry, or one that is not a vector, is reported as EmptyPlistException.
    try {
      vectorProperties = (Vector<PlistProperties>) plistProp.getPropertyRecursive(FAVORITES);
    } catch (Exception e) {
      throw new EmptyPlistException();
    }

    //Get properties from vector
    for (int i=0; i<vectorProperties.size(); i++) {
        DataRow data = new DataRow();
        data.values = new String[KEYS.length];
        data.keys = new String[KEYS.length];
        for(int k=0; k < KEYS.length; k++) {
          try {
            // The value is read before the key is stored, so a PlistReaderException leaves both
            // slots at index k null.
            data.values[k] = (String) vectorProperties.get(i).getProperty(KEYS[k]);
            data.keys[k] = KEYS[k];
          } catch (PlistReaderException e) {
            // The error is logged and the remaining keys are still read, so a row with some failed
            // fields is still added.
            Logger.loge(TAG, e.getMessage());
          }
        }
        dataRows.add(data);
    }
  }
}
