package com.zalralor.framework;

import com.zalralor.helpers.MenuHelper;

/**
 * Base for screens whose pages are fragments: the fragments reach the activity's menu helper
 * and options menu through getActivity().
 */
public abstract class AbstractFragmentTabPagerActivity extends AbstractFragmentActivity {

	/**
	 * @return (MenuHelper) The helper that adds menu items to this activity's options menu.
	 */
	public MenuHelper getMenuHelper() {
		// This is set from MenuHelper.getInstance() in onCreate, so it is null before onCreate.
		return menuHelper;
	}
}
