/*
 * Stand-in for android.support.v4.view.Menu of ActionBarSherlock 3 (the maker's fork), which no
 * registry serves. Only the members the app calls. It wraps the platform's android.view.Menu, so
 * items added here are the platform's own and show in its action bar and options menu.
 */
package android.support.v4.view;

public class Menu {

	private final android.view.Menu menu;

	/**
	 * Wraps a platform menu; FragmentActivity and ListFragment hand their menus on in this form.
	 */
	public Menu(android.view.Menu menu) {
		this.menu = menu;
	}

	public MenuItem add(CharSequence title) {
		return new MenuItem(menu.add(title));
	}

	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return new MenuItem(menu.add(groupId, itemId, order, title));
	}

	public SubMenu addSubMenu(CharSequence title) {
		return new SubMenu(menu.addSubMenu(title));
	}

	/**
	 * @return the item with this id, or null when the menu has none.
	 */
	public MenuItem findItem(int id) {
		android.view.MenuItem item = menu.findItem(id);
		return item == null ? null : new MenuItem(item);
	}

	public void clear() {
		menu.clear();
	}
}
