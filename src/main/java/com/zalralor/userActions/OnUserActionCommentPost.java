package com.zalralor.userActions;

/**
 * Told by OnCommentClickListener when a comment has been posted.
 */
public interface OnUserActionCommentPost extends MoroActionCallback {

	/**
	 * @param commentBody (String) The text of the comment that was posted.
	 */
	void onCommentPostedSuccessfully(String commentBody);
}
