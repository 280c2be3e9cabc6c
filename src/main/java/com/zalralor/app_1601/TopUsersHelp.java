/*
 * Help screen for the top-users feature. It themes a "use this app" header section and two
 * description boxes, one for points and one for badges, each with a coloured icon and body text. A
 * share section at the bottom runs a share listener prepared once in onCreate.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ShareAppSection;

public class TopUsersHelp extends AbstractFragmentActivity implements OnUserActionSharing {
	
	public static final String TAG = TopUsersHelp.class.getName();

	private OnShareClickListener shareClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.top_users_help);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar(getString(R.string.help));
		
		HeaderTextView useApp = (HeaderTextView) findViewById(R.id.use_app_header);
		useApp.setText(getString(R.string.use_this_app));

		final RelativeLayout useThisSection = (RelativeLayout) findViewById(R.id.use_this_app_container);
		// The section gets a different list-state drawable depending on whether this activity
		// shows a background image.
		if (hasBackgroundImage())
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, 170, false));
		else
			useThisSection.setBackgroundDrawable(ThemeManager.getListColorStates(1, false));
		
		final RelativeLayout earnPoints = (RelativeLayout) findViewById(R.id.earn_points_container);
		earnPoints.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		ImageView earnPointsImg = (ImageView) findViewById(R.id.earn_points_icon);
		earnPointsImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.points_icon, false));
		TextView earnPointsTxt = (TextView) findViewById(R.id.earn_points_txt);
		ViewBuilder.bodyText(earnPointsTxt, getString(R.string.earn_points_desc));
		
		final RelativeLayout earnBadges = (RelativeLayout) findViewById(R.id.earn_badges_container);
		earnBadges.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
		ImageView earnBadgesImg = (ImageView) findViewById(R.id.earn_badges_icon);
		earnBadgesImg.setImageDrawable(ThemeManager.getColoredBitmap(R.drawable.achievement_icon, false));
		TextView earnBadgesTxt = (TextView) findViewById(R.id.earn_badges_txt);
		ViewBuilder.bodyText(earnBadgesTxt, getString(R.string.earn_badges_desc));
		
		// The listener is built with the app name and the default share body; shareRunnable uses
		// it, and it exists before the section is initialised below.
		shareClickListener = new OnShareClickListener(this, confMan.getBandId(), this);
		shareClickListener.setItemTitle(confMan.getAppName());
		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
		
		ShareAppSection section = (ShareAppSection) findViewById(R.id.share_app_section);
		section.setParentHasBackgroundImage(hasBackgroundImage());
		// The share section calls shareRunnable when used, which runs the listener's execute.
		section.init(shareRunnable);
		
	}

	private Runnable shareRunnable = new Runnable() {
	
		@Override
		public void run() {
	
			shareClickListener.execute();         
		}
	};


	/**
	 * The background URL comes from the configuration's "more" background setting.
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	/**
	 * Nothing is done after a share from this screen.
	 */
	@Override
	public void onItemShared() {
		
	}
}
