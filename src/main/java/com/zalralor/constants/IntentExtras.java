package com.zalralor.constants;

/**
 * Intent extra keys: every key is the name prefixed with Vals.INTENT_EXTRAS_PREFIX, e.g.
 * get("guid") is "com.zalralor.application.guid".
 */
public abstract class IntentExtras {

	public static String get(String name) {
		// No separator is added between prefix and name.
		return Vals.INTENT_EXTRAS_PREFIX + name;
	}
}
