/*
 * Shows one member's profile and badges. onCreate reads the member id, wires the header views and
 * the message button, then getProfile starts two DataAccess requests: one for the profile and one
 * for the badges. onDataReady tells the answers apart by their identifier and posts each to the
 * handler. The profile goes to showProfile, and the badges replace the adapter's items. A tap on a
 * badge indexes the same list the adapter shows.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.BadgesModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileModel;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's profile, started with the member's id (their device id) under userId: avatar,
 * nickname and points, a button to message them, and their badges, each opening its detail.
 */
public class UserProfile extends AbstractFragmentListActivity {
	public static final String TAG = UserProfile.class.getName();

	/**
	 * Used in both request addresses, compared with the device id to decide on the message button,
	 * and passed on to DirectMessaging.
	 */
	private String userId;
	private RelativeLayout progress;
	private ThreadedImageView avatar;
	private TextView nickname;
	private TextView total;
	private Button messageBtn;
	private HeaderTextView badgesHeader;
	private BadgesAdapter listAdapter;
	private DataRow profile;
	/**
	 * Replaced on the handler together with the adapter's items, so a tapped position in
	 * onItemClick matches the row shown.
	 */
	private List<DataRow> badges = new ArrayList<DataRow>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);

		userId = extras.getString(IntentExtras.get("userId"));

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		avatar = (ThreadedImageView) findViewById(R.id.avatar);
		avatar.init(null, null, 70, 70);
		avatar.setRoundedCorner(12);
		avatar.setChildImage(R.drawable.icon_overlay);
		nickname = (TextView) findViewById(R.id.nickname);
		total = (TextView) findViewById(R.id.total);
		badgesHeader = (HeaderTextView) findViewById(R.id.list_header);
		badgesHeader.setText(getString(R.string.badges));

		// Messages go to other members only.
		messageBtn = (Button) findViewById(R.id.message_button);
		// For one's own profile no label or action is set here, and the button keeps the
		// visibility the layout gives it.
		if (!Utils.isEqual(userId, confMan.getDeviceId())) {
			ViewBuilder.button(messageBtn, getString(R.string.post_message), new Runnable() {
				public void run() {
					sendMessage();
				}
			});
			messageBtn.setVisibility(View.VISIBLE);
		}

		listAdapter = new BadgesAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this);

		getProfile();
	}

	private void getProfile() {
		// Only the profile's answer or error hides the progress; the badges request does not touch
		// it.
		progress.setVisibility(View.VISIBLE);
		// The two answers may arrive in either order; each carries its own AppSections identifier.
		DataAccess.getInstance().getData(confMan.getUserProfileUrl(userId), true, AppSections.USER_PROFILE, this);
		DataAccess.getInstance().getData(confMan.getBadgesUrl(userId), true, AppSections.BADGES, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data, String identifier) {
		if (AppSections.USER_PROFILE.equals(identifier)) {
			// The member asked for, else the first one the feed holds.
			DataRow found = null;
			// Example: for rows A, then B whose device_id equals userId, then C, A is taken first,
			// B replaces it and C is skipped, so B is shown. With several matches the last one
			// wins, and an empty feed gives null.
			for (DataRow row : ((UserProfileModel) data).getData()) {
				if (found == null || Utils.isEqual(userId, row.getValue("device_id")))
					found = row;
			}
			final DataRow row = found;
			handler.post(new Runnable() {
				public void run() {
					showProfile(row);
				}
			});
		} else if (AppSections.BADGES.equals(identifier)) {
			final List<DataRow> rows = ((BadgesModel) data).getData();
			handler.post(new Runnable() {
				public void run() {
					badges = rows;
					listAdapter.setItems(badges);
				}
			});
		}
	}

	@Override
	public void onDataError(Exception e, String identifier) {
		// A failed badges request changes nothing, so the list stays as it was.
		if (AppSections.USER_PROFILE.equals(identifier)) {
			handler.post(new Runnable() {
				public void run() {
					progress.setVisibility(View.GONE);
				}
			});
		}
	}

	private void showProfile(DataRow row) {
		// Progress is hidden before the null check, so an empty profile feed does not leave it
		// spinning.
		progress.setVisibility(View.GONE);
		profile = row;
		if (profile == null)
			return;
		ViewBuilder.titleTextLarge(nickname, profile.getValue("nickname"));
		// E.g. a total of 120 reads 120, then a space and the points string.
		ViewBuilder.infoText(total, StringHelper.build(profile.getValue("total"), " ", getString(R.string.points)));
		avatar.setImageUrl(profile.getValue("profile_image"));
		// An empty nickname keeps the action bar title set in onCreate.
		if (!Utils.isEmpty(profile.getValue("nickname")))
			configActionBar(profile.getValue("nickname"));
	}

	/**
	 * A new message to this member; DirectMessaging posts it and finishes.
	 */
	private void sendMessage() {
		// Offline, only a toast is shown and no screen starts.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(context, DirectMessaging.class);
		intent.putExtra(IntentExtras.get("userId"), userId);
		intent.putExtra(IntentExtras.get("parentId"), "0");
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The position indexes badges directly, which is the list last passed to setItems.
		DataRow badge = badges.get(position);
		Intent intent = new Intent(context, BadgesPreview.class);
		intent.putExtra(IntentExtras.get("guid"), badge.getValue("id"));
		intent.putExtra(IntentExtras.get("title"), badge.getValue("title"));
		startActivity(intent);
	}


	private class BadgesAdapter extends AbstractListAdapter {

		public BadgesAdapter(Context context) {
			super(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			SimpleAvatarRowViewHolder holder;

			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
				holder = new SimpleAvatarRowViewHolder();
				holder.title = (TextView) rowView.findViewById(R.id.title);
				holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
				holder.avatar.init(null, null, 50, 50);
				holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
				rowView.setTag(holder);
			} else {
				holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			}

			// items holds the list given to setItems; each row shows that badge's thumbnail and
			// title.
			DataRow badge = items.get(position);
			holder.avatar.setImageUrl(badge.getValue("thumbnail"));
			ViewBuilder.titleText(holder.title, badge.getValue("title"));

			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
			return rowView;
		}
	}
}
