/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMBaseReceiver), whose push
 * service is not served here. As in the library, the app's receiver is an IntentService named
 * <package>.C2DMReceiver: a REGISTRATION intent carries a registration id (onRegistered), an
 * "unregistered" extra (onUnregistered) or an "error" (onError); a RECEIVE intent is a push
 * message (onMessage). C2DMessaging (the stand-in for the service) starts these intents.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String TAG = "C2DM";

	private final String senderId;

	public C2DMBaseReceiver(String senderId) {
		// The sender id is also the name of the worker thread.
		super(senderId);
		this.senderId = senderId;
	}

	/** Called when a push message arrives. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Called when registration or unregistration fails. */
	public abstract void onError(Context context, String errorId);

	/** Called when a registration id has been received. */
	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	/** Called when the app has been unregistered. */
	public void onUnregistered(Context context) {
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	/** Starts the app's receiver (<package>.C2DMReceiver) with the intent. */
	static void runIntentInService(Context context, Intent intent) {
		String receiver = context.getPackageName() + ".C2DMReceiver";
		intent.setClassName(context, receiver);
		context.startService(intent);
	}

	private void handleRegistration(final Context context, Intent intent) {
		final String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String removed = intent.getStringExtra(EXTRA_UNREGISTERED);

		if (removed != null) {
			C2DMessaging.clearRegistrationId(context);
			onUnregistered(context);
		} else if (error != null) {
			// On SERVICE_NOT_AVAILABLE this stub only reports the error, unlike Google's C2DM
			// library, which schedules a retry of the registration with backoff.
			C2DMessaging.clearRegistrationId(context);
			Log.e(TAG, "Registration error " + error + " for " + senderId);
			onError(context, error);
		} else if (registrationId != null) {
			try {
				onRegistered(context, registrationId);
				C2DMessaging.setRegistrationId(context, registrationId);
			} catch (IOException ex) {
				Log.e(TAG, "Registration error " + ex.getMessage());
			}
		}
	}
}
