package com.zalralor.userActions;

/**
 * Told by OnFavoriteClickListener when an item has been added to or removed from the favorites.
 */
public interface OnUserActionFavorite extends MoroActionCallback {

	/**
	 * @param serverResponse (String) The body the server answered with.
	 */
	void onFavoriteSuccess(String serverResponse);
}
