package com.zalralor.xml;

/** Thrown when a property list lacks a key that is asked for, or cannot be read. */
public class PlistReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * getProperty(String) passes the missing key in the message.
	 */
	public PlistReaderException(String message) {
		super(message);
	}
}
