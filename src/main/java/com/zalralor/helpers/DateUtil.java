package com.zalralor.helpers;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates that feeds carry and formats them for display. A feed date may be a number of
 * seconds (or milliseconds) since 1970, or text in one of PATTERNS, read in the device's time
 * zone unless it names its own.
 */
public class DateUtil {

	public static final String TAG = DateUtil.class.getName();

	/** Numbers below this are seconds since 1970, larger ones milliseconds. */
	private static final long MAX_SECONDS = 100000000000L;

	/**
	 * Patterns are read with Locale.US so month and day names such as "Mar" or "Tue" parse
	 * whatever the device language is.
	 */
	private static final String[] PATTERNS = {
		"yyyy-MM-dd HH:mm:ss Z",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ssXXX",
		"yyyy-MM-dd'T'HH:mm:ss",
		"EEE, dd MMM yyyy HH:mm:ss Z",
		"EEE MMM dd HH:mm:ss Z yyyy",
		"yyyy-MM-dd HH:mm",
		"yyyy-MM-dd",
		"MM/dd/yyyy HH:mm:ss",
		"MM/dd/yyyy"
	};

	/**
	 * True when the expiry, in milliseconds since 1970, has passed. An expiry of 0 never expires:
	 * Weibo and Renren logins store "0" when the service gives no expiry.
	 */
	public static boolean hasExpired(long expiry) {
		// 0 is the "no expiry" marker; any other value, including a negative one, is compared with
		// the clock.
		if (expiry == 0) return false;
		return System.currentTimeMillis() >= expiry;
	}

	/**
	 * The time of an event date in milliseconds since 1970, or null when the value is empty or
	 * cannot be read.
	 */
	public static Long getEventTime(String value) {
		Date date = parse(value);
		return date == null ? null : Long.valueOf(date.getTime());
	}

	/**
	 * How long ago the date was, e.g. "5 minutes ago" or "2 days ago", in the device's language.
	 * A value that cannot be read is returned as it is, and null gives "".
	 */
	public static String getTimeElapsed(String value) {
		Date date = parse(value);
		if (date == null) return value == null ? "" : value;
		long now = System.currentTimeMillis();
		// A date ahead of the device clock is shown as now rather than as a time still to come.
		long time = Math.min(date.getTime(), now);
		return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * The date in the device locale's date and time styles (DateFormat.SHORT ... FULL). A value
	 * that cannot be read is returned as it is.
	 */
	public static String getDateTimeFormatted(String value, int dateStyle, int timeStyle) {
		Date date = parse(value);
		if (date == null) return value;
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(date);
	}

	/**
	 * The date in the given SimpleDateFormat pattern, e.g. "MMM d, yyyy" gives "Mar 12, 1985". A
	 * value that cannot be read is returned as it is.
	 */
	public static String getDateTimeFormatted(String value, String pattern) {
		Date date = parse(value);
		if (date == null) return value;
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** The date a feed value stands for, or null when it is empty or in no known form. */
	private static Date parse(String value) {
		if (Utils.isEmpty(value)) return null;
		String text = value.trim();
		// Only an optional minus and digits count as a timestamp; text like "1.5e9" falls through
		// to the patterns.
		if (text.matches("-?\\d+")) {
			try {
				long number = Long.parseLong(text);
				// E.g. 1700000000 is below MAX_SECONDS, so it becomes 1700000000000 ms;
				// 1700000000000 is used as it is. The abs() check keeps the product far below the
				// long range.
				return new Date(Math.abs(number) < MAX_SECONDS ? number * 1000 : number);
			} catch (NumberFormatException e) {
				// Reached when the digits exceed the long range.
				return null;
			}
		}
		for (String pattern : PATTERNS) {
			// A new format for every attempt, since SimpleDateFormat keeps parse state and cannot
			// be shared between threads.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict reading, so "2024-13-45" is refused instead of rolling over into a later
			// month.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// A pattern that reads only the start of the text is refused, so trailing time or zone
			// text is never silently dropped.
			if (date != null && position.getIndex() == text.length()) return date;
		}
		Logger.logd(TAG, StringHelper.build("unreadable date: ", text));
		return null;
	}
}
