package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one page of the "news" array. Every row has a type ("official", "twitter" or "buzz"), and
 * twitter rows may carry a subtype ("reply" for replies). The count of a type is the one over all
 * pages that the server gives ("<type>_count"), else that of this page.
 */
public class NewsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsModel.class.getName();

	public static final String NEWS = "news";
	public static final String FEATURED_IMAGE = "featured_image";

	public static final String OFFICIAL = "official";
	public static final String TWITTER = "twitter";
	public static final String BUZZ = "buzz";
	public static final String REPLY = "reply";

	public static final String GUID = "guid";
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String SUBTYPE = "subtype";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String FULLPOST = "fullpost";
	public static final String PUB_DATE = "pub_date";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String TOTAL_COMMENTS = "total_comments";

	private String[] keys = {GUID, ID, TYPE, SUBTYPE, TITLE, DESCRIPTION, FULLPOST, PUB_DATE, THUMBNAIL,
			FULLSIZE, TOTAL_COMMENTS};

	private String featuredImageUrl;
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public NewsModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		// readRows hands back the root so values beside the array, like the featured image and the
		// counts, can be read.
		PlistProperties root = readRows(url, context, NEWS, keys);
		featuredImageUrl = (String) root.getProperty(FEATURED_IMAGE, "");
		for (String type : new String[] {OFFICIAL, TWITTER, BUZZ}) {
			// Example: "twitter_count" of "120" makes getTwitterCount 120 though this page may
			// hold only 20 twitter rows.
			String count = (String) root.getProperty(type + "_count", "");
			// Integer.valueOf throws NumberFormatException on text that is not a whole number, and
			// it leaves the constructor. A type with no count gets no entry, so getCount falls
			// back to this page.
			if (!Utils.isEmpty(count)) counts.put(type, Integer.valueOf(count));
		}
	}

	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	/** The rows of this page with the given type, in feed order. */
	public List<DataRow> getNewsType(String type) {
		return getNewsTypeFromData(type, dataRows);
	}

	/** The rows of data with the given type, in their order. */
	public List<DataRow> getNewsTypeFromData(String type, List<DataRow> data) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : data) {
			// Types are compared ignoring case, so "Twitter" counts as TWITTER.
			if (row.getValue(TYPE).equalsIgnoreCase(type)) rows.add(row);
		}
		return rows;
	}

	/** The twitter rows of this page with the given subtype. */
	public List<DataRow> getTwitterNewsSubtype(String subtype) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : getNewsType(TWITTER)) {
			// Subtypes are also compared ignoring case.
			if (row.getValue(SUBTYPE).equalsIgnoreCase(subtype)) rows.add(row);
		}
		return rows;
	}

	/** The first row with the guid, or null when this page has none. */
	public DataRow getData(String guid) {
		for (DataRow row : dataRows) {
			if (row.getValue(GUID).equals(guid)) return row;
		}
		return null;
	}

	/** The number of rows of the type over all pages, or on this page when the server gives none. */
	public int getCount(String type) {
		Integer count = counts.get(type);
		// Example: no "buzz_count" and 3 buzz rows on this page gives 3.
		return count != null ? count : getNewsType(type).size();
	}

	public int getOfficialCount() {
		return getCount(OFFICIAL);
	}

	public int getTwitterCount() {
		return getCount(TWITTER);
	}

	public int getBuzzCount() {
		return getCount(BUZZ);
	}

	/** The twitter rows that are replies. */
	public int getTwitterReplyCount() {
		// Counts this page only, unlike getTwitterCount.
		return getTwitterNewsSubtype(REPLY).size();
	}
}
