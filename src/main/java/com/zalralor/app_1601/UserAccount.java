/*
 * Lists the device owner's profile row, then one row per social service named in the
 * configuration's share and check-in lists. onCreate collects those services, sets up the adapter
 * and then asks DataAccess for the owner's profile. onDataReady stores the first returned row and
 * redraws the list. The adapter and onItemClick use the same position rule: position 0 is the
 * profile and position n is services.get(n - 1). Each service row picks its icon from the login
 * state in PreferenceManager each time it is bound.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileModel;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

/**
 * The accounts hub: the user's own profile on top, then every social service the configuration
 * names (share and check-in services), each with an enabled or disabled icon by login state. A
 * service opens its log in / log out form.
 */
public class UserAccount extends AbstractFragmentListActivity {
	public static final String TAG = UserAccount.class.getName();

	/** The profile row comes before the services. */
	private static final int PROFILE_ROW_CNT = 1;

	private PreferenceManager prefMan;
	private UserAccountAdapter listAdapter;
	/**
	 * Share services come first in configuration order, then any check-in services not already
	 * present. For example, share Facebook, Twitter with check-in foursquare, facebook gives
	 * facebook, twitter, foursquare at positions 1 to 3.
	 */
	private ArrayList<String> services = new ArrayList<String>();
	/**
	 * Null until onDataReady runs, and it stays null when the profile feed has no rows; the
	 * profile row then shows the plain My Profile text.
	 */
	private DataRow profile;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		prefMan = new PreferenceManager(context);

		// Share and check-in services, lower-cased, each once.
		for (String service : confMan.getShareServices()) {
			if (!services.contains(service.toLowerCase()))
				services.add(service.toLowerCase());
		}
		for (String service : confMan.getCheckinServices()) {
			if (!services.contains(service.toLowerCase()))
				services.add(service.toLowerCase());
		}

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		configActionBar(getString(R.string.accounts));

		listAdapter = new UserAccountAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this);

		// Requested only after the adapter exists, because onDataReady calls notifyDataSetChanged
		// on it.
		getProfile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login states are read by the adapter on every bind, so coming back from a login screen
		// only needs a redraw.
		listAdapter.notifyDataSetChanged();
	}

	private void getProfile() {
		String url = confMan.getUserProfileUrl(confMan.getDeviceId());
		DataAccess.getInstance().getData(url, true, AppSections.USER_ACCOUNT, this);
	}

	@Override
	public void onDataReady(Object data) {
		UserProfileModel model = (UserProfileModel) data;
		final DataRow row = model.getData().isEmpty() ? null : model.getData().get(0);
		// The field write and the redraw are posted together to the handler, so profile changes on
		// the handler's thread, where the adapter reads it.
		handler.post(new Runnable() {
			public void run() {
				profile = row;
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The offline check comes before both branches, so neither the profile nor a service form
		// opens without a network.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}

		Intent intent;
		// Position 0 opens the owner's profile by device id; any later position p opens the
		// service at p - 1, e.g. position 3 opens the third service.
		if (position < PROFILE_ROW_CNT) {
			intent = new Intent(context, UserProfile.class);
			intent.putExtra(IntentExtras.get("userId"), confMan.getDeviceId());
		} else {
			intent = new Intent(context, SocialAccounts.class);
			intent.putExtra(IntentExtras.get("accountType"), services.get(position - PROFILE_ROW_CNT));
		}
		startActivity(intent);
	}

	/**
	 * @return (boolean) Whether the service's login is stored and, where it has one, not expired.
	 */
	private boolean isLoggedIn(String service) {
		// Facebook, Twitter and Foursquare read a stored flag, while Weibo and Renren pass a token
		// key and an expiry key to PreferenceManager.isLoggedIn; any other service counts as
		// logged out.
		if ("facebook".equals(service))
			return prefMan.getBooleanPreference("isLoggedInFacebook");
		if ("twitter".equals(service))
			return prefMan.getBooleanPreference("isLoggedInTwitter");
		if ("foursquare".equals(service))
			return prefMan.getBooleanPreference("isLoggedInFoursquare");
		if ("weibo".equals(service))
			return prefMan.isLoggedIn("weibo_token", "weibo_exp");
		if ("renren".equals(service))
			return prefMan.isLoggedIn("renren_token", "renren_exp");
		return false;
	}

	/** The named resource of the app, or 0. */
	private int resId(String name, String type) {
		// getIdentifier returns 0 when the app has no resource of that name and type, and the
		// callers treat 0 as absent.
		return getResources().getIdentifier(name, type, getPackageName());
	}


	private class UserAccountAdapter extends AbstractListAdapter {

		public UserAccountAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return PROFILE_ROW_CNT + services.size();
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the recycler from handing an action row to the profile row or
			// the reverse; getItemViewType gives 0 for the profile and 1 for services.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < PROFILE_ROW_CNT ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			return position < PROFILE_ROW_CNT ? profile : services.get(position - PROFILE_ROW_CNT);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < PROFILE_ROW_CNT)
				return getProfileView(position, convertView, parent);

			View rowView = convertView;
			ActionRowViewHolder holder;

			// A row is inflated only when nothing is recycled; its child views are cached in a
			// holder kept as the view's tag.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.action_row, parent, false);
				holder = new ActionRowViewHolder();
				holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
				holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
				holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
				rowView.setTag(holder);
			} else {
				holder = (ActionRowViewHolder) rowView.getTag();
			}

			String service = services.get(position - PROFILE_ROW_CNT);

			// A string resource named after the service gives its display name; without one, the
			// lower-case service name is capitalized through StringHelper.
			int nameId = resId(service, "string");
			ViewBuilder.titleText(holder.actionText, nameId != 0 ? getString(nameId) : StringHelper.capitalize(service));

			int iconId = confMan.getSocialIconResId(service);
			// When the service is logged out and a drawable named after the service plus _disabled
			// exists, it replaces the configured icon; without that drawable the normal icon
			// stays.
			int disabledId = resId(StringHelper.build(service, "_disabled"), "drawable");
			if (!isLoggedIn(service) && disabledId != 0)
				iconId = disabledId;
			holder.actionIcon.setImageResource(iconId);

			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
			return rowView;
		}

		private View getProfileView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			SimpleAvatarRowViewHolder holder;

			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
				holder = new SimpleAvatarRowViewHolder();
				holder.title = (TextView) rowView.findViewById(R.id.title);
				holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
				holder.avatar.init(null, null, 50, 50);
				holder.avatar.setRoundedCorner(12);
				holder.avatar.setChildImage(R.drawable.icon_overlay);
				holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
				rowView.setTag(holder);
			} else {
				holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			}

			// Until the profile arrives the row reads "My Profile".
			String text = getString(R.string.my_profile);
			if (profile != null) {
				// An empty nickname keeps the My Profile text; otherwise the row reads nickname,
				// two spaces, total, a space and the points string, e.g. rider with total 120.
				if (!Utils.isEmpty(profile.getValue("nickname")))
					text = StringHelper.build(profile.getValue("nickname"), "  ", profile.getValue("total"), " ", getString(R.string.points));
				// The avatar URL is set whenever a profile row exists, even when its nickname is
				// empty.
				holder.avatar.setImageUrl(profile.getValue("profile_image"));
			}
			ViewBuilder.titleText(holder.title, text);

			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
			return rowView;
		}
	}
}
