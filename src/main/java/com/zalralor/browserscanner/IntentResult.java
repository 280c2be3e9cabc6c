package com.zalralor.browserscanner;

/**
 * A scan's result, read from ZXing's (com.google.zxing.integration.android.IntentResult).
 */
public class IntentResult {

	private final com.google.zxing.integration.android.IntentResult result;

	/**
	 * Made by IntentIntegrator.parseActivityResult, which passes only a non-null result.
	 */
	IntentResult(com.google.zxing.integration.android.IntentResult result) {
		this.result = result;
	}

	/**
	 * @return (String) The text the code holds, or null when nothing was scanned.
	 */
	public String getContents() {
		return result.getContents();
	}
}
