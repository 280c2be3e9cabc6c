/*
 * Starts RecentActivity from the stored context each time the action executes, passing no extras
 * with the intent.
 */
package com.zalralor.userActions;

import android.content.Context;
import android.content.Intent;

import com.zalralor.app_1601.RecentActivity;

public class OnRecentActivityClickListener extends MoroActionListener {

	public OnRecentActivityClickListener(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		Intent recent = new Intent(context, RecentActivity.class);
		context.startActivity(recent);
	}

}
