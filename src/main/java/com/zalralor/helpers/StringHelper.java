/*
 * Static string utilities for capitalizing, splitting, trimming, formatting, converting flags,
 * hashing and abbreviating counts. Two Android helpers sit alongside them: one resolves a file
 * path from a content Uri, the other builds a padded adapter from a string array resource. The
 * methods hold no state and none calls another method of this class. formatCount and
 * inflateFormattedCount convert between raw counts and the abbreviated "k" form.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class StringHelper {
	public final static int LAST_SEGMENT = -1;
	public static final String TAG = StringHelper.class.getName();
	
	public static String capitalize(String str) {
		if (str.length() == 0)
			return str;
		// StringTokenizer splits on any whitespace, so runs of spaces, tabs or newlines collapse
		// into one space: "hello  world" becomes "Hello World".
		StringTokenizer st = new StringTokenizer(str);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			sb.append(token.substring(0, 1).toUpperCase()).append(
					token.substring(1));
			if (st.hasMoreTokens())
				sb.append(" ");
		}
		return sb.toString();
	}

	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		String res = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Any failure, such as a null cursor or a missing column, is logged and the method
			// returns null.
			Cursor cursor = activity
					.managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		} catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
		return res;
	}

	public static String removeSpaces(String s) {
		// Only ' ' is removed; tabs and other whitespace stay in the result.
		StringTokenizer st = new StringTokenizer(s, " ", false);
		String t = "";
		while (st.hasMoreElements())
			t += st.nextElement();
		return t;
	}

	/**
	 * Removes only the first "..." and then the first ":", so "Title: Part..." becomes "Title
	 * Part".
	 */
	public static String stripPresChars(String str) {
		StringBuilder s = new StringBuilder(str);
		
		int index = s.indexOf("...");
		if (index >= 0)
			s.replace(index, index + 3, "");

		index = s.indexOf(":");
		if (index >= 0)
			s.replace(index, index + 1, "");
		return s.toString();
	}

	public static String convertBit(String bitVal) {
		// Anything other than null, empty or "0" counts as true, so "2" gives "true".
		return (Utils.isEmpty(bitVal) || bitVal.equals("0")) ? "false" : "true";
	}

	public static String appendCount(String text, long count) {
		return new StringBuffer(text).append(" ").append("(")
				.append(String.valueOf(count)).append(")").toString();
	}

	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(
			Context context, int textArrayResId, int textViewResId,
			int paddingInSpaces) {
		ArrayAdapter<CharSequence> originalAdapter = ArrayAdapter
				.createFromResource(context, textArrayResId, textViewResId);
		ArrayAdapter<CharSequence> listAdapter = new ArrayAdapter<CharSequence>(
				context, textViewResId);
		int cnt = originalAdapter.getCount();
		for (int i = 0; i < cnt; i++) {
			StringBuffer s = new StringBuffer();
			// Zero or negative padding adds no spaces.
			for (int j = 0; j < paddingInSpaces; j++)
				s.append(" ");
			s.append(originalAdapter.getItem(i));
			listAdapter.add(s.toString());
		}
		return listAdapter;
	}

	public static String getSplitStringPart(String str, String delim, int index) {
		// delim is a regex. String.split drops trailing empty strings, so "a,b," with "," has "b"
		// as its last segment.
		String[] temp = str.split(delim);
		String result = null;

		try {
			result = (index == LAST_SEGMENT) ? temp[temp.length - 1] : temp[index];
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public static String build(String... strings) {
		StringBuilder sb = new StringBuilder();
		int len = strings.length;
		for( int i=0; i<len; i++ ){
			sb.append(strings[i]);
		}
        return sb.toString();
	}
	
	public static String build(Context ctx, Object... strings) {
		StringBuilder sb = new StringBuilder();
		int len = strings.length;
		for( int i=0; i<len; i++ ) {
			Object obj = strings[i];
			
			// Integers are read as string resource ids and fall back to the number only when the
			// resource text is empty. Values of other types, and nulls, are skipped.
			if (obj instanceof Integer) {
				String rez = ctx.getString((Integer) obj);
				if (!Utils.isEmpty(rez)) {
					sb.append(rez);
				} else {
					sb.append(String.valueOf(obj));
				}
			} else if (obj instanceof String) {
				sb.append((String) obj);
			}
		}
        return sb.toString();
	}

	public static String[] explode(final String str, final String delimiter){
		// The delimiter is a regex, so characters such as "|" or "." must be escaped to split on
		// them literally.
		return str.split(delimiter);
	}
	
	/**
	 * Replaces every occurrence of key with value; data is returned
	 * unchanged when value is null.
	 */
	public static String replaceValues(String data, String key, String value){
		// String.replace matches key literally, not as a regex.
		if(value != null)
			data = data.replace(key, value);
		
		return data;
	}	
	
	public static String getFileExtension(final String path){
		int whereDot = path.lastIndexOf('.');
		// A dot at index 0 or at the very end gives "". "a.jpg" gives "jpg", while ".hidden" and
		// "file." give "".
		if (0 < whereDot && whereDot <= path.length() - 2 ) {
			return path.substring(whereDot + 1);
		}
		return "";
	}
	
	
	public static String md5(final String s, final String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(key.getBytes());
			// The key bytes are fed first, so this hashes key followed by s. The "%032x" format
			// restores leading zeros that BigInteger drops.
			byte[] hash = digest.digest(s.getBytes());
			BigInteger bi = new BigInteger(1, hash);
			return String.format("%032x", bi);
		} catch (NoSuchAlgorithmException e) {
			Logger.loge(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.loge(TAG, e.getMessage());
		}
		return "";
	}	
	
	public static String formatString(String defValue, String str, String... args) {
		// defValue is used when str is empty or args is null.
		return !Utils.isEmpty(str) && args != null? String.format(str, args): defValue;
	}

	/**
	 * Shortens counts of 1000 and more to thousands with one decimal,
	 * e.g. 531429 -> 531.4k. Commas are ignored; input that is not a
	 * number is returned unchanged.
	 */
	public static String formatCount(String str) {
		int countInt = 0;
		boolean success = true;
		try {
			str = str.replace(",", "");
			countInt = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			success = false;
		}

		if (success && countInt >= 1000) {
			int thousands = countInt / 1000;
			// The remainder is rounded to tenths: 531429 gives thousands 531 and mod floor(4.29 +
			// 0.5) = 4, so "531.4k". Counts below 1000, including negatives, pass through with
			// commas removed.
			int mod = (int) Math.floor((countInt % 1000) * 0.01 + 0.5);
			// rounding can carry over into the next thousand
			if (mod == 10) {
				thousands++;
				mod = 0;
			}
			str = "" + thousands;
			if (mod != 0) {
				str += "." + mod;
			}
			str += "k";
		}

		return str;
	}

	/**
	 * Keeps only the digits of an abbreviated count; every digit after
	 * a period gets "00" appended, e.g. 1.5k -> 1500.
	 */
	public static String inflateFormattedCount(String abrevCount) {
		char[] array = abrevCount.toCharArray();
		boolean hitPeriod = false;
		String result = "";
		for (char c : array) {
			if (Character.isDigit(c)) {
				// Digits before the period are kept as they are, so "12k" gives "12".
				result += hitPeriod ? c + "00" : "" + c;
			} else if (c == '.') {
				hitPeriod = true;
			}
		}
		return result;
	}
	
}
