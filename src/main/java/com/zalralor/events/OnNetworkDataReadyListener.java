package com.zalralor.events;

/**
 * Receives the outcome of a DataThreadNetwork fetch: key comes before url here, unlike in
 * OnDiskDataReadyListener.
 */
public interface OnNetworkDataReadyListener {

	/**
	 * A class implementing both listeners gets two overloads that differ only in argument order.
	 */
	public void onCacheReady(Object data, Integer key, String url, String type, Object transactionId);

	public void onCacheError(Exception e, Integer key, String url, String type, Object transactionId);
}
