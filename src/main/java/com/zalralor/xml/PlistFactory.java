/*
 * Turns an XML property list fetched over HTTP into a PlistProperties tree. createReader hands out
 * a reader whose parse downloads the bytes, lets dd-plist build its object tree and converts that
 * tree into plain Java values. A failed download, a failed parse or a root that is not a
 * dictionary all surface as IOException.
 */
package com.zalralor.xml;

import android.content.Context;

import com.zalralor.helpers.HttpClient;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class PlistFactory {

	public static AbstractReader createReader() {
		return new PlistReader();
	}

	/** Fetches the XML property list and hands its parsing on to dd-plist. */
	private static class PlistReader extends AbstractReader {

		@Override
		public PlistProperties parse(String url, Context context) throws IOException {
			byte[] bytes = HttpClient.getInstance(context).getBinaryBytes(url);
			if (bytes == null) {
				throw new IOException("Nothing read from " + url);
			}
			Object root;
			try {
				root = convert(com.dd.plist.PropertyListParser.parse(bytes));
			} catch (Exception e) {
				// The original parser error is kept as the cause.
				throw new IOException("Not a property list: " + url, e);
			}
			// Reached, for example, when the root of the list is an array.
			if (!(root instanceof PlistProperties)) {
				throw new IOException("The property list of " + url + " is not a dictionary");
			}
			return (PlistProperties) root;
		}

		private static Object convert(com.dd.plist.NSObject object) {
			if (object instanceof com.dd.plist.NSDictionary) {
				PlistProperties dict = new PlistProperties();
				for (Map.Entry<String, com.dd.plist.NSObject> entry : ((com.dd.plist.NSDictionary) object).entrySet()) {
					dict.put(entry.getKey(), convert(entry.getValue()));
				}
				return dict;
			}
			if (object instanceof com.dd.plist.NSArray) {
				Vector<Object> vector = new Vector<Object>();
				for (com.dd.plist.NSObject child : ((com.dd.plist.NSArray) object).getArray()) {
					vector.add(convert(child));
				}
				return vector;
			}
			if (object instanceof com.dd.plist.NSString) {
				return ((com.dd.plist.NSString) object).getContent();
			}
			// Numbers, booleans, dates and data become their toString text.
			return object == null ? null : object.toString();
		}
	}
}
