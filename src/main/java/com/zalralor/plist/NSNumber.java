/*
 * Stores any plist number as a double, with a flag marking booleans, and derives the accessors and
 * the text form from it.
 */
package com.zalralor.plist;

public class NSNumber extends NSObject {

	private static final long serialVersionUID = 1L;

	private final double value;
	private final boolean isBoolean;

	public NSNumber(double value, boolean isBoolean) {
		this.value = value;
		this.isBoolean = isBoolean;
	}

	public boolean boolValue() {
		return value != 0;
	}

	public int intValue() {
		return (int) value;
	}

	@Override
	public String toString() {
		if (isBoolean) return String.valueOf(boolValue());
		// Whole values print without a fraction: 3.0 gives "3", while 2.5 stays "2.5".
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
