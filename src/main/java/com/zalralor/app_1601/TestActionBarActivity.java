/*
 * Activity with a dummy layout whose action bar carries comment, share, favorite, info and like
 * actions, and which receives the results of those actions. onCreateOptionsMenu builds every
 * listener from the same fixed identifiers and keeps the comment and share listeners in fields for
 * later callbacks. A successful like starts the share flow. onActivityResult re-runs the comment
 * flow once the user is logged in, and hands a picked image's file path to the comment listener.
 * The comment, share and favorite result callbacks do nothing.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.Menu;

import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnFavoriteClickListener;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;

public class TestActionBarActivity extends AbstractFragmentActivity implements
		OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite,
		OnUserActionLiked {

	private PreferenceManager prefMan;
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed both for the favorite icon choice in onCreateOptionsMenu and for the login check
		// in onActivityResult.
		prefMan = new PreferenceManager(context);

		setContentView(R.layout.dummy_layout);

		configActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String itemId = "";
		String parentId = "";
		String type = "";
		String controller = "";

		MoroMenuItem moroMenuItem;

		// Kept in a field because onActivityResult calls execute and setUploadPictureUri on it,
		// which works only after the options menu has been built.
		commentClickListener = new OnCommentClickListener(this, itemId, parentId, type, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.comment),
				R.drawable.ab_comment_icon, commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);

		// Kept so onLikedSuccess can start sharing.
		shareClickListener = new OnShareClickListener(this, itemId, this);
		moroMenuItem = new MoroMenuItem(getString(R.string.share),
				R.drawable.ab_share_icon, shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);

		// The favorite state is looked up under a preference key built by joining "favortie", the
		// controller and the item id with underscores.
		String favKey = StringHelper.build("favortie", "_",
				controller, "_", itemId);
		// A true flag gets a colored version of the icon. Otherwise the plain drawable is used.
		// Both branches attach an equivalent OnFavoriteClickListener.
		if (prefMan.getBooleanPreference(favKey)) {
			Drawable iconD = ThemeManager.getColoredBitmap(
					R.drawable.ab_favorite_icon, true);
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite),
					iconD, new OnFavoriteClickListener(this, itemId,
							controller, this));
		} else {
			moroMenuItem = new MoroMenuItem(getString(R.string.favorite),
					R.drawable.ab_favorite_icon, new OnFavoriteClickListener(
							this, itemId, controller, this));
		}

		menuHelper.addMenuOption(menu, moroMenuItem);

		moroMenuItem = new MoroMenuItem(getString(R.string.info),
				R.drawable.ab_info_icon, new OnInfoClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);

		OnLikeClickListener likeListener = new OnLikeClickListener(context,
				itemId, controller, this);
		// This item gets no listener of its own. Its view comes from LikeActionHelper, which is
		// given likeListener.
		moroMenuItem = new MoroMenuItem(getString(R.string.like),
				R.drawable.ab_like_icon, null);

		LikeActionHelper likeActionHelper = new LikeActionHelper(context,
				itemId, controller, likeListener);
		moroMenuItem.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener(Context context) {
			super(context);
		}

		/**
		 * Turns on the action bar's indeterminate progress before opening the TopUsersHelp screen,
		 * which requires the support action bar to be an ActionBarImpl.
		 */
		@Override
		public void execute() {
			((ActionBarImpl) getSupportActionBar())
					.setProgressBarIndeterminateVisibility(true);
			Intent intent = new Intent(context, TopUsersHelp.class);
			startActivity(intent);
		}
	}

	/* ========= ON USER ACTION IMPLEMENTED METHODS ========= */
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {

	}

	@Override
	public void onItemShared() {

	}

	@Override
	public void onFavoriteSuccess(String serverResponse) {

	}

	@Override
	public void onLikedSuccess(String serverResponse) {
		// Uses the listener stored in onCreateOptionsMenu to go straight into sharing after a like
		// succeeds.
		shareClickListener.execute();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCodes.COMMENT:
			// Retries the comment action only if the user is logged in when the comment request
			// returns.
			if (prefMan.isLoggedIn()) {
				commentClickListener.execute();
			}
		break;
		case 118:
			// For request code 118, a returned content URI is resolved to a file path and set on
			// the comment listener as the picture to upload. A missing intent or URI is ignored.
			if (data != null && data.getData() != null) {
				String imgPath = StringHelper.getRealPathFromURI(data.getData(), this);
				commentClickListener.setUploadPictureUri(imgPath);
			}
		break;
		}
	}
}
