package com.zalralor.events;

/**
 * Receives the outcome of a DataThreadDisk read: url comes before key here, unlike in
 * OnNetworkDataReadyListener.
 */
public interface OnDiskDataReadyListener {

	/**
	 * DataThreadDisk never passes null data; it reports an empty read as an error.
	 */
	public void onCacheReady(Object data, String url, String type, Integer key, Object transactionId);

	public void onCacheError(Exception e, String url, String type, Integer key, Object transactionId);
}
