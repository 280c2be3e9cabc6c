package com.zalralor.app_1601;

import android.widget.TabHost;

/**
 * The tab-change listener of the activity-group tab hosts: the same selected and inactive backgrounds as
 * OnFragmentTabChangedListener, with no fragment container.
 */
public class OnTabChangedListener extends OnFragmentTabChangedListener {

	public OnTabChangedListener(TabHost mTabHost) {
		// null and 0 take the place of the fragment container.
		super(mTabHost, null, 0);
	}
}
