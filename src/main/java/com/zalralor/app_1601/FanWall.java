package com.zalralor.app_1601;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;

import com.zalralor.constants.CommentTypes;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnCommentClickListener;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.views.TabView;

/**
 * The fan wall section: hosts {@link FanWallActivity}, whose lists are nested one level further,
 * and owns the listener that posts to the fan wall, so that its dialogs and the login and photo
 * results belong to this top-level screen.
 */
public class FanWall extends AbstractFragmentTabActivity implements OnUserActionCommentPost {
	public static final String TAG = FanWall.class.getName();

	private OnCommentClickListener commentClickListener;
	private PreferenceManager prefMan;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configActionBar();

		prefMan = new PreferenceManager(context);

		super.initTabHost();

		createTabs();
	}

	/**
	 * A single tab with a hidden indicator; FanWallActivity shows its own tabs.
	 */
	private void createTabs() {
		mTabHost.setCurrentTab(0);
		// Tabs already present are removed so only the one added below remains.
		mTabHost.clearAllTabs();

		Intent intent = new Intent(context, FanWallActivity.class);

		TabView tabView = new TabView(context);
		tabView.init(title, 0);

		mTabHost.addTab(
			mTabHost.newTabSpec(TAG)
				.setIndicator(tabView)
				.setContent(intent)
		);

		// Hidden after adding, so the single tab shows no indicator.
		tabView.setVisibility(View.GONE);
	}

	/**
	 * @return (OnCommentClickListener) The listener posting to this app's fan wall, made once.
	 */
	public OnCommentClickListener getOnCommentClickListener() {
		// Made once and kept, so a post started before a login or the image chooser is continued
		// by the same listener in onActivityResult.
		if (commentClickListener == null)
			commentClickListener = new OnCommentClickListener(this, confMan.getBandId(), "0", CommentTypes.FAN_WALL, this);
		return commentClickListener;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so the comment option is not added twice when the menu is rebuilt.
		menu.clear();

		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), R.drawable.ab_comment_icon, getOnCommentClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Reloads the list on show, bypassing the cache, so the new post is listed.
	 */
	@Override
	public void onCommentPostedSuccessfully(String commentBody) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is two levels down: this screen hosts FanWallActivity, which hosts the
				// list tabs; any other current activity is left alone.
				Activity wall = getCurrentActivity();
				if (wall instanceof FanWallActivity) {
					Activity list = ((FanWallActivity) wall).getCurrentActivity();
					if (list instanceof FanWallListAbstract)
						((FanWallListAbstract) list).getComments(true);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Back from a login screen: the pending post goes on once someone is logged in.
		case RequestCodes.COMMENT:
			// Without a login nothing is posted.
			if (prefMan.isLoggedIn())
				getOnCommentClickListener().execute();
			break;

		// Image chosen for upload
		case 118:
			if (data != null && data.getData() != null)
				getOnCommentClickListener().setUploadPictureUri(StringHelper.getRealPathFromURI(data.getData(), this));
			break;

		default:
			break;
		}
	}
}
