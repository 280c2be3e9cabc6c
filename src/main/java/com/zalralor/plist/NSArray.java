/*
 * Holds converted plist values; getArray returns the stored array itself, so changes to it show
 * through.
 */
package com.zalralor.plist;

public class NSArray extends NSObject {

	private static final long serialVersionUID = 1L;

	private final NSObject[] array;

	public NSArray(NSObject[] array) {
		this.array = array;
	}

	public NSObject[] getArray() {
		return array;
	}
}
