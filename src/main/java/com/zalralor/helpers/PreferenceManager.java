/*
 * Reads and writes app flags and tokens in a private shared-preferences file named by
 * PREFERENCE_LOGIN, and exposes the default shared preferences read-only as a map. The key
 * constants are the names callers pass to the typed getters and setters. Login checks combine
 * stored boolean flags for two services with token-plus-expiry checks for two others.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceManager {
	public static final String TAG= PreferenceManager.class.getName();
	
	public static final String PREFERENCE_LOGIN				= "login_preference";
	public static final String PREFERENCE_LOCK_MAILINGLIST	= "lockMailingList";
	
	public static final String PREFERENCE_TWITTER_USERNAME	= "twitter_username";
	public static final String PREFERENCE_TWITTER_PASS		= "twitter_pass";
	
	public static final String PREFERENCE_FACEBOOK_SESSION	= "fbsession";
	public static final String PREFERENCE_FACEBOOK_FBUID	= "fbuid";
	
	public static final String PREFERENCE_FOURSQUARE_TOKEN	= "token";
	
	public static final String IS_LOGGEDIN_TWITTER			= "isLoggedInTwitter";
	public static final String IS_LOGGEDIN_FACEBOOK			= "isLoggedInFacebook";
	public static final String IS_LOGGEDIN_FOURSQUARE		= "isLoggedInFoursquare";
	
	public static final String PREFERENCE_BAND_NAME			= "bandName";
	public static final String PREFERENCE_CERT_TYPE			= "certType";
	public static final String EXIT_AUTOMATICALLY			= "exitAutomatically";
	public static final String PREFERENCE_RUN_BATCH_DOWNLOAD	= "runBatchDownload";
	public static final String BATCH_DOWNLOAD_FINISHED		= "batchDownloadFinished";
	public static final String UPDATED_C2DM_ID				= "push_updated_33";
	public static final String REGISTERED_PUSH				= "registered_push";
	public static final String DECLINED_PUSH				= "declined_push";
	
	public static final String IS_ALREADY_RUN				= "is_already_run";
	public static final String HAS_ACCEPTED_DISCLAIMER		= "hasAcceptedDisclaimer";
	
	public static final String PREFERENCE_FAVORITE			= "favortie";
	public static final String PREFERENCE_RENREN_EXP		= "renren_exp";
	public static final String PREFERENCE_RENREN_TOKEN		= "renren_token";
	public static final String PREFERENCE_WEIBO_EXP			= "weibo_exp";
	public static final String PREFERENCE_WEIBO_TOKEN		= "weibo_token";
	
	public static final String PREFERENCE_IS_DYNAMIC_CONFIGURATION	= "is_dynamic_configuration";
	public static final String PREFERENCE_IS_MUSIC_AT_STARTUP		= "is_music_at_startup";
	public static final String PREFERENCE_IS_PLAYER_OPEN			= "is_player_open";
	public static final String PREFERENCE_IS_PLAYER_INCLUDE			= "is_player_include";
	
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private SharedPreferences generalPreferences;
	
	/**
	 * Falls back to the application context; if neither exists, the fields stay null and every
	 * later getter or setter fails with a NullPointerException.
	 */
	public PreferenceManager(Context context){
		
		if (context == null) context= AppContext.get();
		if (context == null) {
			Logger.loge(TAG, "Context not available");
		} else {
			settings = context.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
			editor = settings.edit();
			generalPreferences= android.preference.PreferenceManager.getDefaultSharedPreferences(context);  
		}
	}

	public void setBooleanPreference(String key,boolean preference){
		editor.putBoolean(key, preference);
		// commit writes synchronously on the calling thread, so each set call does disk I/O before
		// returning.
		editor.commit();
	}
	public void setStringPreference(String key,String preference){
		editor.putString(key, preference);
		editor.commit();
	}
	
	/**
	 * Missing keys read as false, null or 0 in the getters below unless a default is passed.
	 */
	public boolean getBooleanPreference(String key) {
		return settings.getBoolean(key, false);
	}
	
	public boolean getBooleanPreference(String key, boolean defaultVal) {
		return settings.getBoolean(key, defaultVal);
	}

	public String getStringPreference(String key) {
		return settings.getString(key, null);
	}
	
	public int getIntPreference(String key) {
		return settings.getInt(key, 0);
	}
	
	public Map<String, ?> getGeneralPreferences() {
		return generalPreferences.getAll();
	}
	
	public boolean isLoggedIn(String serviceKey, String serviceExpKey) {
		boolean result= false;
		String token;
		Long exp;
		
		try {
			// Expiry is stored as a string and parsed first: a missing or non-numeric value
			// throws, is logged at debug level and yields false, so token "abc" with expiry "xyz"
			// gives false before the token is even read.
			exp= Long.parseLong(getStringPreference(serviceExpKey));

			token= getStringPreference(serviceKey);
			if (!Utils.isEmpty(token) && !DateUtil.hasExpired(exp)) {
				result= true;
			}
		} catch(Exception e) {
			Logger.logd(TAG, e.getMessage() );
		}
		
		return result;
	}
	
	public boolean isLoggedIn() {
		boolean result= false;
		
		// Checks stop at the first service found logged in: the Twitter and Facebook flags are
		// read directly, while the other two need a non-empty token that has not expired.
		if (!result) result= getBooleanPreference(PreferenceManager.IS_LOGGEDIN_TWITTER);
		if (!result) result= getBooleanPreference(PreferenceManager.IS_LOGGEDIN_FACEBOOK);
		if (!result) result= isLoggedIn(PreferenceManager.PREFERENCE_RENREN_TOKEN, PreferenceManager.PREFERENCE_RENREN_EXP);
		if (!result) result= isLoggedIn(PreferenceManager.PREFERENCE_WEIBO_TOKEN, PreferenceManager.PREFERENCE_WEIBO_EXP);		
		
		return result;
	}
}
