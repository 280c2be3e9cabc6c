/*
 * Stand-in for the in-app billing service of Android Market (Market Billing v2, the
 * MarketBillingService behind the BillingService of Google's billing sample), which is retired
 * and served nowhere. It answers "unpaid": billing is there, but a purchase request is answered as
 * cancelled by the user and no purchase is ever reported, so locked content stays locked. Only a
 * test's own call to setTestPurchase makes the next request answer with that purchase state.
 */
package com.zalralor.billing;

import android.content.Context;

public class BillingService {

	/**
	 * The answer for the next purchase request, set by a test; null answers "unpaid".
	 */
	private static Consts.PurchaseState sTestPurchase;

	private Context mContext;

	public BillingService() {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @return (boolean) true: the request was sent; the answer (supported) goes to the observer.
	 */
	public boolean checkBillingSupported() {
		// Reports support straight away and never returns false. The sample's version binds to
		// Market's billing service, returns false when it cannot, and answers later.
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	/**
	 * Answers the request as cancelled by the user, unless a test has set a purchase state for it:
	 * then the request is accepted and the purchase reported with that state. The test's setting
	 * serves one request.
	 * @return (boolean) true: the request was sent.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		Consts.PurchaseState state;
		synchronized (BillingService.class) {
			state = sTestPurchase;
			sTestPurchase = null;
		}
		if (state == null) {
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
		} else {
			ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			ResponseHandler.purchaseResponse(state, productId, System.currentTimeMillis(), developerPayload);
		}
		return true;
	}

	/**
	 * Lets the billing service go; this stand-in binds none, so there is nothing to let go.
	 */
	public void unbind() {
	}

	/**
	 * For tests only: the next purchase request is answered with state (PURCHASED buys it).
	 */
	public static synchronized void setTestPurchase(Consts.PurchaseState state) {
		sTestPurchase = state;
	}

	/**
	 * A request to buy a product.
	 */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/**
	 * A request for the purchases made before; this stand-in has none to tell.
	 */
	public static class RestoreTransactions {
	}
}
