package com.zalralor.plist;

import java.io.Serializable;

/**
 * The base of every value in a property list tree. Models keep parts of the tree, so it is Serializable.
 */
public abstract class NSObject implements Serializable {

	/**
	 * Subclasses may hold only serializable fields, since models keep parts of the tree.
	 */
	private static final long serialVersionUID = 1L;
}
