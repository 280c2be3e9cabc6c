package com.zalralor.app_1601;

/**
 * Child of Comments List.
 * Does not show a background image.
 */
public class CommentsExtension extends CommentsList {
	//Overrides
	
	@Override
	protected String getBackgroundImageUrl() {
		// An empty URL means no background image is shown.
		return "";
	}
}
