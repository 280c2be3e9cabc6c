package com.zalralor.plist;

import java.io.InputStream;

/**
 * Reads XML, binary (and ASCII) property lists through dd-plist and rebuilds the tree from this package's classes,
 * which callers test by exact class.
 */
public class PropertyListParser {

	public static NSObject parse(byte[] bytes) throws Exception {
		return convert(com.dd.plist.PropertyListParser.parse(bytes));
	}

	public static NSObject parse(InputStream is) throws Exception {
		return convert(com.dd.plist.PropertyListParser.parse(is));
	}

	/**
	 * Rebuilds each node with this package's exact classes, recursing into dictionaries and
	 * arrays; a null node stays null.
	 */
	private static NSObject convert(com.dd.plist.NSObject object) {
		if (object instanceof com.dd.plist.NSDictionary) {
			NSDictionary dict = new NSDictionary();
			for (java.util.Map.Entry<String, com.dd.plist.NSObject> entry : ((com.dd.plist.NSDictionary) object).entrySet()) {
				dict.put(entry.getKey(), convert(entry.getValue()));
			}
			return dict;
		}
		if (object instanceof com.dd.plist.NSArray) {
			com.dd.plist.NSObject[] source = ((com.dd.plist.NSArray) object).getArray();
			NSObject[] array = new NSObject[source.length];
			for (int i = 0; i < source.length; i++) array[i] = convert(source[i]);
			return new NSArray(array);
		}
		if (object instanceof com.dd.plist.NSNumber) {
			com.dd.plist.NSNumber number = (com.dd.plist.NSNumber) object;
			// Booleans keep their flag, so NSNumber.toString prints true or false rather than 1 or
			// 0.
			return new NSNumber(number.doubleValue(), number.type() == com.dd.plist.NSNumber.BOOLEAN);
		}
		if (object instanceof com.dd.plist.NSString) return new NSString(((com.dd.plist.NSString) object).getContent());
		// Dates, data and any other type keep only their text form.
		return object == null ? null : new Other(object.toString());
	}

	/** A date, data or other value, kept in its text form; callers read only strings, numbers and containers. */
	static class Other extends NSObject {
		private static final long serialVersionUID = 1L;
		private final String text;

		Other(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
