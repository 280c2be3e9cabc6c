package com.zalralor.userActions;

/**
 * The callback a MoroActionListener is given; each action has its own sub-interface
 * (OnUserActionSharing, OnUserActionFavorite, OnUserActionCommentPost, OnUserActionLiked, ...)
 * that the listener casts it to when the action succeeds.
 */
public interface MoroActionCallback {

}
