/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMessaging), whose push
 * service is not served here. It plays both the library and Google's servers: register() gets a
 * registration id from this stand-in and hands it to the app's C2DMReceiver as the service would
 * (a REGISTRATION intent started at <package>.C2DMReceiver); deliverMessage() hands a push message
 * to the same receiver as a RECEIVE intent, which reaches its onMessage().
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import java.util.UUID;

public class C2DMessaging {

	public static final String EXTRA_SENDER = "sender";
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String LAST_REGISTRATION_CHANGE = "last_registration_change";
	public static final String BACKOFF = "backoff";

	static final String PREFERENCE = "com.google.android.c2dm";
	private static final String REGISTRATION_ID = "dm_registration";
	private static final String SENDER_ID = "dm_sender";

	/**
	 * Registers the app with the (stand-in) push service for senderId. The registration id is
	 * delivered to the app's C2DMReceiver, whose onRegistered() gets it.
	 */
	public static void register(Context context, String senderId) {
		// Made here and new on every call, unlike the library, which sends a REGISTER intent to
		// the platform's C2DM service and gets the id later from Google's servers.
		String registrationId = "standin-" + UUID.randomUUID().toString();
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId);
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(SENDER_ID, senderId).commit();
		C2DMBaseReceiver.runIntentInService(context, intent);
	}

	/** Unregisters; the receiver's onUnregistered() is called. */
	public static void unregister(Context context) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName());
		C2DMBaseReceiver.runIntentInService(context, intent);
	}

	/** The registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		return prefs.getString(REGISTRATION_ID, "");
	}

	/**
	 * The stand-in's push: delivers a message (its extras, e.g. message, title, action, queue_id) to
	 * the app's C2DMReceiver as the push service would. Only a registered app gets it.
	 * @return true when the message was handed to the receiver.
	 */
	public static boolean deliverMessage(Context context, Bundle extras) {
		if (getRegistrationId(context).length() == 0) {
			return false;
		}
		Intent intent = new Intent(C2DMBaseReceiver.C2DM_INTENT);
		if (extras != null) {
			intent.putExtras(extras);
		}
		C2DMBaseReceiver.runIntentInService(context, intent);
		return true;
	}

	static void setRegistrationId(Context context, String registrationId) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(REGISTRATION_ID, registrationId);
		editor.commit();
	}

	static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}
}
