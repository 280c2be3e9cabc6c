package com.zalralor;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/** Parts of a screen as a user finds them: a view of a kind, and the items of the action bar. */
public final class Screens {

	private Screens() {
	}

	/** The first view of the type in the activity's window, or null. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/** The first view of the type in view and its children, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, the view itself before its children, so a ViewGroup of the type is returned
		// rather than a matching child inside it.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The titles of the Toolbar's menu items in menu order; a null title is listed as "null" by
	 * String.valueOf.
	 */
	public static List<String> menuTitles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		// find gives null when the window holds no platform Toolbar, and this line then throws
		// NullPointerException.
		Menu menu = find(activity, Toolbar.class).getMenu();
		for (int i = 0; i < menu.size(); i++) titles.add(String.valueOf(menu.getItem(i).getTitle()));
		return titles;
	}

	/** Taps the action bar item with the title, as the bar does: the item's own listener, else the activity's. */
	public static void clickMenu(Activity activity, String title) throws Exception {
		Menu menu = find(activity, Toolbar.class).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// contentEquals compares the characters, so a styled title, such as a Spannable, still
			// matches the plain string.
			if (title.contentEquals(item.getTitle())) {
				// Reached by reflection on the menu's runtime class because performItemAction is
				// not part of the Menu interface; errors it throws arrive wrapped in
				// InvocationTargetException.
				menu.getClass().getMethod("performItemAction", MenuItem.class, int.class).invoke(menu, item, 0);
				return;
			}
		}
		throw new AssertionError("No action bar item " + title + " in " + menuTitles(activity));
	}
}
