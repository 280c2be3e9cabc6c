/*
 * Stand-in for the banner view of the AdMob SDK (com.google.ads), which the admob base
 * activities used. No ad service is rebuilt here: this view serves no ad. loadAd() asks nothing
 * of any server and the view stays GONE, so a screen looks as it does when no ad is available.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity) {
		super(activity);
		setVisibility(View.GONE);
	}

	/**
	 * Asks for an ad. None is ever served, so the view stays GONE.
	 */
	public void loadAd() {
		//NO AD SERVICE: NOTHING IS REQUESTED.
	}
}
