package com.zalralor.userActions;

/**
 * Told by OnShareClickListener when an item has been shared.
 */
public interface OnUserActionSharing extends MoroActionCallback {

	/**
	 * Unlike the favorite and like callbacks, it receives no server response.
	 */
	void onItemShared();
}
