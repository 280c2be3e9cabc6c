package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.Vector;

/**
 * Loads one page of the "comments" array, the "total" number of comments over all pages and, for a
 * page of replies, the "parent" comment they answer. A page without comments is not an error: the
 * screens show their empty view, and replies still show their parent.
 */
@SuppressWarnings("unchecked")
public class CommentsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = CommentsModel.class.getName();

	public static final String COMMENTS = "comments";
	public static final String TOTAL = "total";
	public static final String PARENT = "parent";

	public static final String ID = "id";
	public static final String ITEM_ID = "item_id";
	public static final String GUID = "guid";
	public static final String USER_ID = "user_id";
	public static final String DEVICE_ID = "device_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String REPLIES = "replies";
	public static final String THUMBNAIL = "thumbnail";
	public static final String IMGPATH = "imgpath";
	public static final String FULLSIZE = "fullsize";

	/**
	 * "comments" is also copied into each row, for the count on a fan wall photo.
	 */
	private String[] keys = {ID, ITEM_ID, GUID, USER_ID, DEVICE_ID, NICKNAME, PROFILE_IMAGE, BODY, CREATED,
			REPLIES, THUMBNAIL, IMGPATH, FULLSIZE, COMMENTS};

	private int total;
	/**
	 * The default is an empty row whose getValue returns "", so getParentComment never returns
	 * null.
	 */
	private DataRow parentComment = new DataRow();

	public CommentsModel(final String url, final Context context) throws PlistReaderException, IOException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);

		// A feed without the array gives no rows, not an exception.
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getProperty(COMMENTS, new Vector<PlistProperties>());
		for (int i = 0; i < dicts.size(); i++) {
			dataRows.add(makeRow(dicts.get(i)));
		}

		String totalValue = (String) root.getProperty(TOTAL, "");
		// For example, "total" of "42" on a page of 20 rows gives 42; a missing or non-numeric
		// total gives 20.
		total = Utils.isNumeric(totalValue) ? Integer.parseInt(totalValue) : dataRows.size();

		Object parent = root.getProperty(PARENT, null);
		// A parent that is not a dictionary is ignored, and the empty row stays.
		if (parent instanceof PlistProperties) {
			parentComment = makeRow((PlistProperties) parent);
		}
	}

	private DataRow makeRow(PlistProperties dict) {
		DataRow data = new DataRow();
		// Every row holds every key, with "" where the feed has none, so getValue never returns
		// null for these keys.
		data.values = new String[keys.length];
		data.keys = new String[keys.length];
		for (int k = 0; k < keys.length; k++) {
			data.keys[k] = keys[k];
			Object value = dict.getProperty(keys[k], "");
			// "comments" is a count on a fan wall photo; anything but text is left out.
			data.values[k] = value instanceof String ? (String) value : "";
		}
		return data;
	}

	/** The number of comments over all pages, as the feed gives it, else the rows of this page. */
	public int getTotal() {
		return total;
	}

	/** The comment that the replies answer; a row without values when the feed names none. */
	public DataRow getParentComment() {
		return parentComment;
	}

	/** The position of the comment with the guid, or null when there is none. */
	public Integer getItemIndex(String guid) {
		for (int i = 0; i < dataRows.size(); i++) {
			// Rows always hold a guid value here, so a null guid finds nothing rather than
			// failing.
			if (dataRows.get(i).getValue(GUID).equals(guid)) return Integer.valueOf(i);
		}
		return null;
	}
}
