package com.zalralor.models;

import android.content.Context;

import com.zalralor.exceptions.EmptyPlistException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.DateUtil;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Loads the "tours" array: shows (and sessions) in date order. A show is upcoming until its "end"
 * has passed, or its "timestamp" when it has no end; a show whose time cannot be read counts as
 * upcoming. Shows are grouped by their "longdate".
 */
public class TourModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TourModel.class.getName();

	/**
	 * Any value other than UPCOMING selects the past shows in getPastOrUpcomingTours.
	 */
	public static final int PAST = 0;
	public static final int UPCOMING = 1;

	public static final String TOURS = "tours";
	public static final String GUID = "guid";
	public static final String ID = "id";
	public static final String WHEN = "when";
	public static final String LONGDATE = "longdate";
	public static final String SHOWTIME = "showtime";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String VENUE = "venue";
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String TIMESTAMP = "timestamp";
	public static final String END = "end";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String LINK = "link";

	private String[] keys = {GUID, ID, WHEN, LONGDATE, SHOWTIME, CITY, STATE, VENUE, ADDRESS, BODY, TIMESTAMP,
			END, LAT, LON, LINK};

	public TourModel(final String url, final Context context) throws PlistReaderException, IOException, EmptyPlistException {
		readRows(url, context, TOURS, keys);
	}

	private static boolean isUpcoming(DataRow row) {
		// END is tried first; TIMESTAMP is used only when END gives no time.
		Long time = DateUtil.getEventTime(row.getValue(END));
		if (time == null) time = DateUtil.getEventTime(row.getValue(TIMESTAMP));
		// An unreadable time counts as upcoming, and a show ending exactly now is still upcoming.
		return time == null || time.longValue() >= System.currentTimeMillis();
	}

	/** The upcoming shows for type 1 (UPCOMING), the past ones for any other type. */
	public List<DataRow> getPastOrUpcomingTours(int type) {
		// Any type other than 1, such as -1, gives the past shows.
		boolean upcoming = type == UPCOMING;
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : dataRows) {
			// The clock is read again on each call, so a show can move from upcoming to past
			// between calls; hasFutureShows and hasPastShows each scan all rows.
			if (isUpcoming(row) == upcoming) rows.add(row);
		}
		return rows;
	}

	public boolean hasFutureShows() {
		return !getPastOrUpcomingTours(UPCOMING).isEmpty();
	}

	public boolean hasPastShows() {
		return !getPastOrUpcomingTours(PAST).isEmpty();
	}

	/** The shows whose value under key equals value. */
	public List<DataRow> getToursByCriteria(String key, String value) {
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : dataRows) {
			// The match is exact and case-sensitive.
			if (row.getValue(key).equals(value)) rows.add(row);
		}
		return rows;
	}

	/** The dates of the shows, each once, in the order they first appear. */
	public List<String> getGroups(List<DataRow> rows) {
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow row : rows) {
			String group = row.getValue(LONGDATE);
			// A date string that differs in any way starts a new group.
			if (!groups.contains(group)) groups.add(group);
		}
		return groups;
	}

	/** The shows of each date in groups, in their order. */
	public Hashtable<String, List<DataRow>> getToursGroupedByDate(List<DataRow> rows, List<String> groups) {
		Hashtable<String, List<DataRow>> grouped = new Hashtable<String, List<DataRow>>();
		for (String group : groups) {
			// Hashtable keeps no order, so callers must walk groups, not the map's keys, to list
			// the dates in order.
			grouped.put(group, new ArrayList<DataRow>());
		}
		for (DataRow row : rows) {
			List<DataRow> list = grouped.get(row.getValue(LONGDATE));
			// Rows whose date is not in groups are left out.
			if (list != null) list.add(row);
		}
		return grouped;
	}
}
