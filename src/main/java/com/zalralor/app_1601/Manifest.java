package com.zalralor.app_1601;

/**
 * Wrapper class that exposes the Manifest attributes
 * and makes them addressable as if they were in R.java.
 */
public final class Manifest {
	/**
	 * Permission name scoped to this app's package, addressable like an R.java constant.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE="com.zalralor.app_1601.permission.C2D_MESSAGE";		   
	}
}
