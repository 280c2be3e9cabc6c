package com.zalralor.userActions;

/**
 * Told by OnLikeClickListener when a like has been sent (or, for an item already liked, when it
 * only shares).
 */
public interface OnUserActionLiked extends MoroActionCallback {

	/**
	 * @param serverResponse (String) The body the server answered with.
	 */
	void onLikedSuccess(String serverResponse);
}
