/*
 * Lists each configured share service with a normal or a disabled icon, depending on whether the
 * user is signed in to it. A tap on a row opens the invite list when signed in, or the account
 * login screen when not. Login state is read from preferences in onResume, and the inner adapter
 * is then told to redraw, so coming back from a login screen updates the icons. Rows and clicks
 * both index confMan.getShareServices() by position. Only twitter, facebook, weibo and renren are
 * handled, so any other service keeps a recycled row's old text and icon and ignores taps.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

public class FriendsInvite extends AbstractFragmentListActivity {
	public static final String TAG = FriendsInvite.class.getName();
	/**
	 * The four login flags are refreshed on every onResume and read by both getView and
	 * onItemClick.
	 */
	private boolean isLoggedInFacebook;
	private boolean isLoggedInTwitter;
	/**
	 * Eight icons, an enabled and a disabled one per service, are loaded once by initDrawables in
	 * onCreate.
	 */
	private Drawable renrenIcon;
	private Drawable twitterIcon;
	private Drawable facebookIcon;
	private Drawable weiboIcon;
	private Drawable renrenIconDisabled;
	private Drawable twitterIconDisabled;
	private Drawable facebookIconDisabled;
	private Drawable weiboIconDisabled;
	private FriendsInviteAdapter listAdapter;
	private PreferenceManager prefMan;
	private boolean isLoggedInWeibo;
	private boolean isLoggedInRenren;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);	
		
		// prefMan must exist before onResume reads it, which holds because onCreate runs first.
		prefMan = new PreferenceManager(context);
		
		initDrawables();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);		
		configActionBar(getString(R.string.find_friends));
		
		listAdapter = new FriendsInviteAdapter(this.context);
		
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		ViewBuilder.listView(this.getListView(), listAdapter, this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isLoggedInFacebook = prefMan.getBooleanPreference("isLoggedInFacebook");
		isLoggedInTwitter = prefMan.getBooleanPreference("isLoggedInTwitter");
		// Weibo and Renren are judged from a stored token and expiry pair, while Facebook and
		// Twitter use a stored boolean.
		isLoggedInWeibo = prefMan.isLoggedIn("weibo_token", "weibo_exp");
		isLoggedInRenren = prefMan.isLoggedIn("renren_token", "renren_exp");
		
		// Redrawing makes each visible row pick the icon that matches the newly read flags.
		listAdapter.notifyDataSetChanged();
	}
	
	
	private class FriendsInviteAdapter extends AbstractListAdapter {
		
		
		public FriendsInviteAdapter(Context context) {
			super(context);
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			
			ActionRowViewHolder holder;
			
			// Only a new row gets a fresh holder. A recycled row keeps the holder attached to its
			// tag.
			if(convertView == null) {
				rowView = mInflater.inflate(R.layout.action_row, parent, false);
		
				holder = new ActionRowViewHolder(); 
				
				holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
				holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
				holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
				
				rowView.setTag(holder);
			} else {
				holder = (ActionRowViewHolder) rowView.getTag();
			}
			
			// The position indexes the configured service list directly, which is the same list
			// getCount sizes.
			String socialService = confMan.getShareServices().get(position);
			
			if("twitter".equalsIgnoreCase(socialService)) {				
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.twitter));
				holder.actionText.setTextSize(12);
				
				if(isLoggedInTwitter)
					holder.actionIcon.setImageDrawable(twitterIcon);
				else
					holder.actionIcon.setImageDrawable(twitterIconDisabled);
			}
			
			else if("facebook".equalsIgnoreCase(socialService)) {
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.facebook));
				holder.actionText.setTextSize(12);
				
				if(isLoggedInFacebook)
					holder.actionIcon.setImageDrawable(facebookIcon);
				else
					holder.actionIcon.setImageDrawable(facebookIconDisabled);
			}
			
			else if("weibo".equalsIgnoreCase(socialService)) {
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.weibo));
				holder.actionText.setTextSize(12);
				
				if (isLoggedInWeibo)
					holder.actionIcon.setImageDrawable(weiboIcon);
				else
					holder.actionIcon.setImageDrawable(weiboIconDisabled);
			}
			
			else if("renren".equalsIgnoreCase(socialService)) {
				ViewBuilder.titleText(holder.actionText, context.getString(R.string.renren));
				holder.actionText.setTextSize(12);
				
				if (isLoggedInRenren)
					holder.actionIcon.setImageDrawable(renrenIcon);
				else
					holder.actionIcon.setImageDrawable(renrenIconDisabled);
			}
			
			// Padding is reapplied on each call, so recycled rows keep the same spacing.
			rowView.setPadding(10, 6, 12, 6);
			
			ViewBuilder.listViewRow(rowView, position, hasBackgroundImage(), holder.rightArrow);
			
			return rowView;
		}
		
		
		@Override
		public int getCount() {
			// The row count tracks the configured services rather than the inherited items list.
			return confMan.getShareServices().size();
		}
		
	}

	
	private void launchInvite(String account) {
		// Carries the account type and the inherited title to the invite list.
		Intent intent = new Intent(context, FriendsInviteList.class);
		intent.putExtra(IntentExtras.get("accountType"), account);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	
	private void launchAccountLogin(String account) {
		// Only the account type is passed, so SocialAccounts opens on that service.
		Intent intent = new Intent(context, SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), account);
		startActivity(intent);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The same position-to-service lookup as getView, so a tap matches the row shown. Each
		// branch chooses between invite and login using the flags read in onResume.
		String socialService = confMan.getShareServices().get(position);
		
		if("facebook".equalsIgnoreCase(socialService)) {
			if(isLoggedInFacebook) launchInvite("facebook");
			else launchAccountLogin("facebook");
		}
		
		else if("twitter".equalsIgnoreCase(socialService)) {
			if(isLoggedInTwitter) launchInvite("twitter");
			else launchAccountLogin("twitter");
		}
		
		else if("weibo".equalsIgnoreCase(socialService)) {
			if(isLoggedInWeibo) launchInvite("weibo");
			else launchAccountLogin("weibo");
		}
		
		else if("renren".equalsIgnoreCase(socialService)) {
			if(isLoggedInRenren) launchInvite("renren");
			else launchAccountLogin("renren");
		}
		
	}
	
	
	/**
	 * Each service gets an enabled and a disabled variant, and getView picks between them by login
	 * state.
	 */
	private void initDrawables() {
		twitterIcon = context.getResources().getDrawable(R.drawable.twitter);
		twitterIconDisabled = context.getResources().getDrawable(R.drawable.twitter_disabled);
		facebookIcon = context.getResources().getDrawable(R.drawable.facebook);
		facebookIconDisabled = context.getResources().getDrawable(R.drawable.facebook_disabled);
		weiboIcon = context.getResources().getDrawable(R.drawable.weibo);
		weiboIconDisabled = context.getResources().getDrawable(R.drawable.weibo_disabled);
		renrenIcon = context.getResources().getDrawable(R.drawable.renren);
		renrenIconDisabled = context.getResources().getDrawable(R.drawable.renren_disabled);
	}
	
}
