/*
 * Shared string literals for boolean and numeric flags, query-string building, layout positions,
 * link prefixes and intent keys.
 */
package com.zalralor.constants;

public interface Vals {
	
	String ALL = "all";
	/**
	 * AMP and EQ are the pair and key-value separators of a URL query string, as in a=1&b=2.
	 */
	String AMP = "&";
	String BACKGROUND_IMG_RES_ID = "background_image";
	String BOTTOM = "bottom";
	String CENTER = "center";
	String CHECKIN = "checkin";
	String CORE = "core";
	String DATA = "data";
	String EMPTY = "";
	String EQ = "=";
	String EXTERNAL = "external";
	String FALSE = "false";
	String FLOW = "flow";
	String HTTPS_PREFIX = "https://";
	String HTTP_PREFIX = "http://";
	String IMAGE = "image";
	/**
	 * Ends with a dot, so an extra's key can be appended directly to form a full intent key.
	 */
	String INTENT_EXTRAS_PREFIX = "com.zalralor.application.";
	String INTERNAL = "internal";
	String ITUNES = "itunes";
	String LIST = "list";
	String MORO_PREFIX = "moro://";
	String NOLOCK = "nolock";
	String NONE = "none";
	String ONE = "1";
	String PLIST = "plist";
	String PLUS = "plus";
	String POPUP_DISMISSED = "Popup-Dismissed";
	String POPUP_TAPPED = "Popup-Tapped";
	String PRO = "pro";
	String PUSH = "Push";
	String QR = "qr";
	String SALT = "SALT_PLACEHOLDER";
	String SESSION_KEY = "session_key";
	String SPACE = " ";
	/**
	 * An IANA time-zone ID, in the form that TimeZone.getTimeZone accepts.
	 */
	String TIMEZONE_LOS_ANGELES = "America/Los_Angeles";
	String TOP = "top";
	String TRUE = "true";
	String UID = "uid";
	String UNLOCK = "unlock";
	String USER_AGENT = "User-Agent";
	String WHITE_LABEL = "whitelabel";
	String ZERO = "0";
}
