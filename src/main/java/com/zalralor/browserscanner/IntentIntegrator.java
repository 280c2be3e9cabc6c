package com.zalralor.browserscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalralor.app_1601.R;

/**
 * Starts a QR code scan in a barcode scanner app and reads its answer, through ZXing's
 * integration classes (com.google.zxing.integration.android): the scan is another program's
 * work, and its result comes back to the activity's onActivityResult.
 */
public class IntentIntegrator {

	/**
	 * Only static methods; no instances.
	 */
	private IntentIntegrator() {
	}

	/**
	 * Asks a scanner app for a QR code; without one installed, the user is offered to install it.
	 * @param context (Context) Gives the texts of that offer.
	 * @param activity (Activity) Receives the result in onActivityResult.
	 */
	public static void initiateQRCodeScan(Context context, Activity activity) {
		com.google.zxing.integration.android.IntentIntegrator integrator =
				new com.google.zxing.integration.android.IntentIntegrator(activity);
		// The labels of the prompt offering to install a scanner app.
		integrator.setButtonYes(context.getString(R.string.yes));
		integrator.setButtonNo(context.getString(R.string.no));
		// Limits the scanner to QR codes.
		integrator.initiateScan(com.google.zxing.integration.android.IntentIntegrator.QR_CODE_TYPES);
	}

	/**
	 * @return (IntentResult) The scan's result, with no contents when it was cancelled; null when
	 * the result is not a scan's.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		com.google.zxing.integration.android.IntentResult result =
				com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// Null passes through when requestCode is not the scanner's. Callers see only this wrapper
		// type.
		return result == null ? null : new IntentResult(result);
	}
}
