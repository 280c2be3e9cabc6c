package com.zalralor.app_1601;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.NewsModel;
import com.zalralor.views.SubTabView;

/**
 * The Twitter tab of News: an activity group run by News that holds the page of news News
 * loaded, for its lists. Its sub tabs are TwitterLists: all tweets, and the replies when the page
 * has any. With no replies the sub tab bar stays hidden.
 */
public class Twitter extends AbstractTabActivity {
	public static final String TAG = Twitter.class.getName();

	private NewsModel newsModel;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base setup runs first, because extras, confMan, context and categoryId are read
		// below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_simple);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		// Without extras the title stays null and is passed on to the lists as null.
		if (extras != null)
			title = extras.getString(IntentExtras.get("title"));

		// This is null when the tab is not hosted by News, and then no replies tab is made.
		newsModel = getNewsDataModel();

		// The sub tab host must exist before createTabs, which reads mTabHost.
		super.initSubTabHost();
		createTabs();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getNewsBackgroundUrl();
	}

	/**
	 * @return (NewsModel) The page of news that News loaded; its lists show page 1 from it.
	 */
	public NewsModel getNewsDataModel() {
		if (newsModel == null && getParent() instanceof News)
			newsModel = ((News) getParent()).getNewsDataModel();
		return newsModel;
	}

	/**
	 * Shows or hides the progress of News's refresh action.
	 */
	public void updateActionBarProgress(boolean isEnabled) {
		if (getParent() instanceof News)
			((News) getParent()).updateActionBarProgress(isEnabled);
	}

	/**
	 * A search asked for in a list goes on to News, which hosts this tab.
	 */
	@Override
	public boolean onSearchRequested() {
		Activity parent = getParent();
		if (parent != null)
			return parent.onSearchRequested();
		return super.onSearchRequested();
	}

	private void createTabs() {
		// Tab 0 is selected before clearing, so the current index stays valid while tabs are
		// removed.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();

		boolean hasReplies = (newsModel != null) && (newsModel.getTwitterReplyCount() > 0);

		String caption = getString(R.string.twitter);
		SubTabView tabView = new SubTabView(context);
		tabView.init(caption, 0);
		// With no replies, the only indicator is hidden, so one list shows without a sub tab bar.
		tabView.setVisibility(hasReplies ? View.VISIBLE : View.GONE);
		mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(listIntent(null)));

		if (hasReplies) {
			caption = getString(R.string.replies);
			tabView = new SubTabView(context);
			tabView.init(caption, 1);
			mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(listIntent(NewsModel.REPLY)));
		}

		// The all tweets list is selected after both tabs are added.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * @param newsSubType (String) null for all tweets, or the subtype of the tweets to list.
	 */
	private Intent listIntent(String newsSubType) {
		Intent intent = new Intent(context, TwitterList.class);
		// newsSubType goes along even when null. For the all tweets list it is null.
		intent.putExtra(IntentExtras.get("newsType"), NewsModel.TWITTER);
		intent.putExtra(IntentExtras.get("newsSubType"), newsSubType);
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		intent.putExtra(IntentExtras.get("title"), title);
		return intent;
	}
}
