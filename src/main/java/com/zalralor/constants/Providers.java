/*
 * Keys naming external service providers and fixed addresses for login, store and video links,
 * plus the two lists of keys offered for sharing and for check-in.
 */
package com.zalralor.constants;

public interface Providers {
	
	String ADMOB = "admob";
	String AMAZON = "amazon";
	String DAILY_MOTION = "dailymotion";
	String FACEBOOK = "facebook";
    String FB_LOGIN_MOBILE_URL = "https://m.facebook.com";
    String FB_LOGIN_URL = "https://www.facebook.com/login.php";
    /**
     * A path with no scheme or host, like FOURSQUARE_SESSION_URL, so it must be joined to a server
     * base before use.
     */
    String FB_SESSION_URL = "/services/fbandroid/facebookSession";
    String FOURSQUARE = "foursquare";
    String FOURSQUARE_SESSION_URL = "/services/foursquareconnect";
    String FOURSQUARE_URL = "https://foursquare.com";
    String ITUNES_URL = "itms://itunes.apple.com";
	/**
	 * Ends at "id=", so an app package name is appended to form a store link.
	 */
	String MARKET_APP_URL = "market://details?id=";
	String MORO_PRIVACY_URL = "http://app-vendor.example/home/privacy";
	String MOZES_TOS_URL = "http://www.mozes.com/go/tos";
	String OOYALA = "ooyala";
    String RENREN = "renren";
	String TWITTER = "twitter";
	String TWITTER_URL = "http://www.twitter.com";
	String USTREAM_PROTOCOL = "ustream://tv.ustream.player";
	String VIMEO = "vimeo";
	String WEIBO = "weibo";
	String YOU_TUBE = "youtube";
	
	String[] SHARE_SERVICES = {FACEBOOK, TWITTER, WEIBO, RENREN};
	/**
	 * Only FACEBOOK and RENREN appear in both arrays. The array references are final, but their
	 * elements can still be reassigned.
	 */
	String[] CHECKIN_SERVICES = {FACEBOOK, FOURSQUARE, RENREN};
}
