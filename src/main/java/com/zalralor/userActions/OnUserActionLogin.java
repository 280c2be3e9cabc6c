package com.zalralor.userActions;

/**
 * Told by SocialAccounts when a social account has been logged in or out.
 */
public interface OnUserActionLogin {

	/**
	 * @param deviceId (String) The device id the account was linked with.
	 */
	void onUserLoginSuccessfully(String deviceId);

	/**
	 * @param deviceId (String) The device id the account was unlinked from.
	 */
	void onUserLogoutSuccessfully(String deviceId);
}
