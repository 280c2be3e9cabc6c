/*
 * Hosts one hidden tab whose content is the CommentsList activity for the item given by the guid
 * and comment_type extras. The options menu adds a comment action backed by
 * OnCommentClickListener, which gets this activity as its post callback. After a successful post
 * the tab is rebuilt one second later. onActivityResult sends two request codes to the same
 * listener: the comment code runs the action again once the user is logged in, and code 118 passes
 * on the path of a chosen image.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.TabView;

/**
 * Displays the comments on this item.
 */
public class Comments extends AbstractFragmentTabActivity implements OnUserActionCommentPost{
	public static final String TAG = Comments.class.getName();
	
	private String commentType;
	private String itemId;
	private OnCommentClickListener commentClickListener;
	private PreferenceManager prefMan;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		configActionBar(getString(R.string.comments));
		
		commentType = extras.getString(IntentExtras.get("comment_type"));
		itemId = extras.getString(IntentExtras.get("guid"));
		
		super.initTabHost();
		
		createTabs();
	}

	/**
	 * Can run more than once: all existing tabs are cleared and the single comments tab is added
	 * again with the current extras.
	 */
	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		Intent intent = new Intent(context, CommentsList.class);

		intent.putExtra(IntentExtras.get("comment_type"), commentType);
		intent.putExtra(IntentExtras.get("guid"), itemId);

		TabView tabView = new TabView(context);
		String caption =getString(R.string.comments);

		tabView.init(caption, 0);

		mTabHost.addTab(
			mTabHost.newTabSpec(caption)
				.setIndicator(tabView)
				.setContent(intent)
		);
		
		// The indicator is hidden, so only the CommentsList content is visible and no tab label
		// shows.
		tabView.setVisibility(View.GONE);
	}
	
	private Runnable commentPosted = new Runnable() {

		@Override
		public void run() {
			createTabs();
		}
	};

    /**
     * Called back on the result of posting a comment successfully.
     *
     * @param commentBody the body of the successfully posted comment
     */
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
	    // The rebuild runs through the handler 1000 ms later, not inside the callback.
	    handler.postDelayed(commentPosted, 1000);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // prefMan is created here, and onActivityResult reads it for the login check.
	    prefMan = new PreferenceManager(context);

	    itemId = extras.getString(IntentExtras.get("guid"));
		commentType = extras.getString(IntentExtras.get("comment_type"));

		    // Clear all previous menu entries
			menu.clear();
			// Passing this activity as the last argument sends successful posts to
			// onCommentPostedSuccessfully.
			commentClickListener = new OnCommentClickListener(this, itemId, "0", commentType, this);

			MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, commentClickListener);
			menuHelper.addMenuOption(menu, moroMenuItem);
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {

	    case RequestCodes.COMMENT:
		// If the user is still not logged in when the comment request returns, nothing happens.
		if (prefMan.isLoggedIn()) 
		    commentClickListener.execute();
		break;

		// Image chosen for upload
	    case 118:
		// A null intent or null URI leaves the upload picture unchanged. Otherwise the URI is
		// converted to a file path before it reaches the listener.
		if (data != null && data.getData() != null) 
		    commentClickListener.setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
		break;

	    default:
		break;
	    }
	}
}
