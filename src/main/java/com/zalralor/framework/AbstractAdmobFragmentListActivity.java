package com.zalralor.framework;

import com.google.ads.AdView;

/**
 * Base for fragment list screens that show a banner ad. The ad service is a stand-in that serves
 * no ad (see com.google.ads.AdView in stubs).
 */
public abstract class AbstractAdmobFragmentListActivity extends AbstractFragmentListActivity {

	protected AdView adView;

	/**
	 * Asks for an ad; subclasses post it once their list is filled. Does nothing before
	 * initAdmob() or once the activity is finishing.
	 */
	protected Runnable requestAd = new Runnable() {
		public void run() {
			// A post that arrives while the screen is closing loads nothing.
			if (adView != null && !isFinishing())
				adView.loadAd();
		}
	};

	/**
	 * Creates the ad view. Called once from the subclass's onCreate.
	 */
	protected void initAdmob() {
		adView = new AdView(this);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending requestAd, so none runs once the activity is destroyed.
		handler.removeCallbacks(requestAd);
		super.onDestroy();
	}
}
