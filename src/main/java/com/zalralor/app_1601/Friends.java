/*
 * Shows a screen with one tab, titled with the incoming "title" extra followed by " / " and the
 * follow-more text. The only tab hosts FriendsAccountTypesList and passes it this combined title.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.TabView;

public class Friends extends AbstractTabActivity {
	public final static String TAG = Friends.class.getName();

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_account_types);
				
		//append the follow-more header text to the passed-in title
		final StringBuffer sb = new StringBuffer(extras.getString(IntentExtras.get("title")));
		sb.append(" / ").append(getString(R.string.follow_more));
		setTitle(sb.toString());
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initTabHost();
		
		mTabHost.setCurrentTab(0);
		// Clearing the tabs after initTabHost leaves the host empty, so the find-friends tab added
		// below is the only one.
		mTabHost.clearAllTabs();		
		
		final Intent intent = new Intent(context, FriendsAccountTypesList.class);
		// getTitle returns the combined title set above, so the child list receives it.
		intent.putExtra(IntentExtras.get("title"), getTitle());
		
		final TabView tabView = new TabView(this);
        tabView.init(getString(R.string.find_friends), 0);
        
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.find_friends)).setIndicator(tabView).setContent(intent));
	}

}
