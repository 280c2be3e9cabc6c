/*
 * Stand-in for com.actionbarsherlock.internal.app.ActionBarImpl of ActionBarSherlock 3 (the maker's
 * fork), which no registry serves. Only the members the app calls. Everything goes to the
 * activity's own platform android.app.ActionBar, which exists when the theme gives the window an
 * action bar.
 */
package com.actionbarsherlock.internal.app;

import android.app.Activity;
import android.support.v4.app.ActionBar;
import android.view.View;
import android.view.animation.Animation;

public class ActionBarImpl extends ActionBar {

	private final Activity activity;

	public ActionBarImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Looked up on each call: asking the platform for its bar installs the window decor, which
	 * must wait until the activity has requested its window features.
	 */
	private android.app.ActionBar platformBar() {
		return activity.getActionBar();
	}

	/**
	 * @return the platform view that holds the bar, or null when there is none.
	 */
	private View barContainer() {
		int id = activity.getResources().getIdentifier("action_bar_container", "id", "android");
		if (id == 0) {
			return null;
		}
		return activity.getWindow().getDecorView().findViewById(id);
	}

	/**
	 * Without a platform bar the title goes to the window, as Activity.setTitle does.
	 */
	@Override
	public void setTitle(CharSequence title) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setTitle(withMoroAltColor(title));
		} else {
			activity.setTitle(title);
		}
	}

	@Override
	public void show() {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.show();
		}
	}

	@Override
	public void show(Animation animation) {
		show();
		View container = barContainer();
		if (container != null && animation != null) {
			container.startAnimation(animation);
		}
	}

	@Override
	public void hide() {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.hide();
		}
	}

	@Override
	public void hide(Animation animation) {
		View container = barContainer();
		if (container != null && animation != null) {
			container.startAnimation(animation);
		}
		hide();
	}

	/**
	 * The platform's indeterminate progress of the activity's window (it shows when the activity
	 * requested Window.FEATURE_INDETERMINATE_PROGRESS).
	 */
	public void setProgressBarIndeterminateVisibility(boolean visible) {
		activity.setProgressBarIndeterminateVisibility(visible);
	}
}
