package com.zalralor.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the billing service's answers to the registered observer. A purchase unlocks only a
 * product that this app asked to buy and the service accepted the request for, and only once.
 */
public class ResponseHandler {

	/**
	 * One observer at a time; registering another replaces the previous one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * Products asked for and accepted by the service, whose purchase has not been told yet.
	 */
	private static final Set<String> sRequestedProducts = new HashSet<String>();

	/**
	 * Registering the same observer again changes nothing.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears only the registered observer, so a late unregister from an older screen does not
		// drop a newer one.
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) sPurchaseObserver.postBillingSupported(supported);
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		// Only accepted requests are remembered; a cancelled request leaves nothing to unlock.
		if (responseCode == Consts.ResponseCode.RESULT_OK) sRequestedProducts.add(request.mProductId);
		if (sPurchaseObserver != null) sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId, long purchaseTime,
			String developerPayload) {
		// The state is checked first, so a CANCELED or REFUNDED report does not use up the
		// request. remove is true once only, so a repeated PURCHASED gives false.
		boolean unlocked = purchaseState == Consts.PurchaseState.PURCHASED && sRequestedProducts.remove(productId);
		if (sPurchaseObserver != null)
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload, unlocked);
	}
}
