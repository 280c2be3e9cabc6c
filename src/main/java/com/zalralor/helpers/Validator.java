package com.zalralor.helpers;

import android.util.Patterns;

/**
 * Checks of user input before it is sent to the server.
 */
public class Validator {

	/** True when email is a well-formed address such as fan@example.com; null is not. */
	public static boolean validateEmailAddress(String email) {
		if (Utils.isEmpty(email)) return false;
		// The address is trimmed, so spaces around it do not make a valid address fail.
		return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
