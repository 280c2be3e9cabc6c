/*
 * Wraps one plist string; toString returns the stored content as is, and models take it as the
 * value text.
 */
package com.zalralor.plist;

public class NSString extends NSObject {

	private static final long serialVersionUID = 1L;

	private final String content;

	public NSString(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
