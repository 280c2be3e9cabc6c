package com.zalralor.views;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The bottom tab bar of a screen: the BottomNavigation built for the given section (its first four
 * tabs, then "more"), added to the container.
 */
public class NavigationBar extends BottomNavigation
{
	public NavigationBar(Activity activity, String section, LinearLayout container)
	{
		// Its tabs are built before it is added, so the container never holds an empty bar.
		super(activity);
		init(section);
		container.addView(this);
	}
}
