/*
 * Opens the QRLaunch screen from the listener's context each time the action executes.
 */
package com.zalralor.userActions;

import android.content.Context;
import android.content.Intent;

import com.zalralor.app_1601.QRLaunch;

public class OnQRClickListener extends MoroActionListener {

	public OnQRClickListener(Context context) {
		super(context);
	}

	@Override
	public void execute() {
		Intent launch = new Intent(context, QRLaunch.class);
		context.startActivity(launch);
	}

}
