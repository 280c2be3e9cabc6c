/*
 * Handles click, long click and list item click, and each one funnels into onClick. onClick
 * refuses to navigate while offline, opens the app's user profile when a user id is set, and
 * otherwise falls back to the social profile. When neither id is available, the click does
 * nothing.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

/**
 * Launch the user's profile on avatar click, or the social profile
 * when no user ID is set
 *
 */
public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener {
	
	private String userId;
	private Context context;
	private String twitterProfileId; //numeric id or username of the social profile

	public OnAvatarClickListener(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}
	
	public OnAvatarClickListener(Context context, String userId, String twitterProfileId) {
		this.context = context;
		this.userId = userId;
		this.twitterProfileId = twitterProfileId;
	}

	@Override
	public boolean onLongClick(View v) {
		onClick(v);
		// Returning true consumes the long press, so no other long-click handling runs for the
		// view.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// While offline, only a toast is shown and no screen is opened.
		if (!Utils.isNetworkUp()){
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = null;
		if (!Utils.isEmpty(userId)) {
			intent = new Intent(context, UserProfile.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IntentExtras.get("userId"), userId);
		}  else if (twitterProfileId!=null){
			intent = new Intent(context, SocialProfile.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// The parse only picks the extra name. "12345" goes as a userId, while "someone"
				// goes as a username. A numeric id beyond int range, such as "3000000000", also
				// fails the parse and is sent as a username.
				Integer.parseInt(twitterProfileId);
				intent.putExtra(IntentExtras.get("userId"), twitterProfileId);
			} catch (NumberFormatException e) {
				intent.putExtra(IntentExtras.get("username"), twitterProfileId);
			}
		} 
		// A null intent means the user id was empty and no social id was given.
		if (intent!=null){
			context.startActivity(intent);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The clicked row view is passed on; position and id are not used.
		onClick(view);	
	}
}
