/*
 * Stand-in for android.support.v4.view.MenuItem of ActionBarSherlock 3 (the maker's fork), which
 * no registry serves. Only the members the app calls. It wraps the platform's
 * android.view.MenuItem; every change goes straight to the platform item.
 */
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem {

	public static final int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;

	/**
	 * In this fork the listener is an abstract class, not an interface: the app's
	 * MoroActionListener extends it.
	 */
	public static abstract class OnMenuItemClickListener {
		public abstract boolean onMenuItemClick(MenuItem item);
	}

	private final android.view.MenuItem item;

	/**
	 * Wraps a platform menu item.
	 */
	public MenuItem(android.view.MenuItem item) {
		this.item = item;
	}

	public int getItemId() {
		return item.getItemId();
	}

	public int getGroupId() {
		return item.getGroupId();
	}

	public MenuItem setTitle(int titleRes) {
		item.setTitle(titleRes);
		return this;
	}

	public MenuItem setIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	public MenuItem setIcon(Drawable icon) {
		item.setIcon(icon);
		return this;
	}

	public void setShowAsAction(int actionEnum) {
		item.setShowAsAction(actionEnum);
	}

	public MenuItem setActionView(View view) {
		item.setActionView(view);
		return this;
	}

	public MenuItem setActionView(int resId) {
		item.setActionView(resId);
		return this;
	}

	public View getActionView() {
		return item.getActionView();
	}

	/**
	 * The platform item calls the listener with this wrapper when it is clicked. A null listener
	 * removes the platform one.
	 */
	public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		if (listener == null) {
			item.setOnMenuItemClickListener(null);
		} else {
			item.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(android.view.MenuItem clicked) {
					return listener.onMenuItemClick(clicked == item ? MenuItem.this : new MenuItem(clicked));
				}
			});
		}
		return this;
	}
}
