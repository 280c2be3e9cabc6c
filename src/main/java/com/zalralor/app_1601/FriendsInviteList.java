/*
 * onCreate reads accountType, puts a FriendsListAdapter on the list and asks DataAccess for that
 * account's friends; the answer comes back through onDataReady or onDataError, each posting its
 * view changes to handler. A tap checks the network, then invite calls
 * ShareActionHelper.shareSocial on a worker thread and posts a toast with the outcome. The
 * progress view is shared: each load or invite shows it, and the posted result hides it.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsModel;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

/**
 * The friends of a signed-in account (accountType: facebook, twitter, weibo or renren); a tap
 * invites that friend through the account's share.
 */
public class FriendsInviteList extends AbstractFragmentListActivity {
	public static final String TAG = FriendsInviteList.class.getName();

	private String accountType;
	private RelativeLayout progress;
	private FriendsListAdapter listAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		// It picks the friends address and is the network handed to shareSocial, so the load and
		// every invite depend on it.
		accountType = extras.getString(IntentExtras.get("accountType"));

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		listAdapter = new FriendsListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this);

		getFriends();
	}

	private void getFriends() {
		progress.setVisibility(View.VISIBLE);
		// Progress stays up until onDataReady or onDataError posts.
		DataAccess.getInstance().getData(confMan.getFriendsUrl(accountType), true, AppSections.FRIENDS, this);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}

	@Override
	public void onDataReady(Object data) {
		final List<DataRow> friends = ((FriendsModel) data).getData();
		handler.post(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
				// The adapter is changed only inside the post, not on the thread that delivered
				// the data.
				listAdapter.setItems(friends);
			}
		});
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
				// A failed load reads as no results and leaves the list as it was.
				MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Checked before any thread starts, so an offline tap only shows a toast and the progress
		// stays hidden.
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		invite((DataRow) listAdapter.getItem(position));
	}

	/**
	 * Posts the invite on a worker thread; the server's answer must be "true".
	 */
	private void invite(final DataRow friend) {
		progress.setVisibility(View.VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				final String result = ShareActionHelper.shareSocial(accountType, "invite",
						friend.getValue("nickname"), friend.getValue("device_id"), null);
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						// Only the exact string "true" counts: null, an error text or "TRUE" all
						// show error_could_not_share.
						if ("true".equals(result))
							MoroToast.makeText(R.string.shared, Toast.LENGTH_SHORT);
						else
							MoroToast.makeText(R.string.error_could_not_share, Toast.LENGTH_SHORT);
					}
				});
			}
		}, StringHelper.build(TAG, "->", "invite()")).start();
	}


	private class FriendsListAdapter extends AbstractListAdapter {

		public FriendsListAdapter(Context context) {
			super(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			SimpleAvatarRowViewHolder holder;

			// Only a fresh row is inflated and has its avatar set up (50 by 50, corner 12,
			// overlay); a recycled row keeps that setup and reuses its holder from the tag.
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

			DataRow friend = items.get(position);
			// Image and name are set on every call, so a recycled row shows this friend, not the
			// one it last held.
			holder.avatar.setImageUrl(friend.getValue("profile_image"));
			ViewBuilder.titleText(holder.title, friend.getValue("nickname"));

			// Styling depends on the position and on listHasBackground, which onCreate sets from
			// hasBackgroundImage().
			ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
			return rowView;
		}
	}
}
