package com.zalralor.exceptions;

/** Thrown by a model whose feed holds no entries. */
public class EmptyPlistException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyPlistException() {
		// Fixed message. readRows throws this when the array under arrayKey is empty.
		super("The property list holds no entries");
	}
}
