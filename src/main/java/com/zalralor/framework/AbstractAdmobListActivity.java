package com.zalralor.framework;

import android.widget.AbsListView;

import com.google.ads.AdView;

/**
 * Base for list activities that show a banner ad. The ad service is a stand-in that serves no
 * ad (see com.google.ads.AdView in stubs).
 */
public abstract class AbstractAdmobListActivity extends AbstractListActivity {

	protected AdView adView;
	/**
	 * The first visible row, kept while scrolling so a refilled list can return to it.
	 */
	protected int lastPosition;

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
	public void onScroll(final AbsListView listView,
		final int firstVisibleItem, final int visibleItemCount,
		final int totalItemCount) {
		// A subclass overriding onScroll must call super, or lastPosition stops being kept.
		lastPosition = firstVisibleItem;
	}

	@Override
	protected void onDestroy() {
		// Drops a pending requestAd, so none runs once the activity is destroyed.
		handler.removeCallbacks(requestAd);
		super.onDestroy();
	}
}
