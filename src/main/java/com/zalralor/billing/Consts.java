package com.zalralor.billing;

/**
 * The answers of the billing service.
 */
public class Consts {

	/**
	 * The service's answer to a request.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}

	/**
	 * The state of a purchase.
	 */
	public enum PurchaseState {
		/**
		 * Only PURCHASED can unlock a product; see ResponseHandler.purchaseResponse.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
