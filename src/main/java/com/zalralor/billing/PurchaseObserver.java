package com.zalralor.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Told what the billing service answers, on the UI thread through the handler. Registered with
 * ResponseHandler.
 */
public abstract class PurchaseObserver {

	/**
	 * The callbacks run on the thread of this handler's looper.
	 */
	private final Handler mHandler;

	/**
	 * The activity is not kept; only the handler is.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * @param supported (boolean) true when purchases can be made.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * @param unlocked (boolean) true only when itemId was bought, after this app asked to buy it.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime,
			String developerPayload, boolean unlocked);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/**
	 * Called by ResponseHandler while it holds its lock. Posting runs the callback later, outside
	 * that lock.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final long purchaseTime,
			final String developerPayload, final boolean unlocked) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload, unlocked);
			}
		});
	}
}
