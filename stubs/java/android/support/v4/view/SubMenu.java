/*
 * Stand-in for android.support.v4.view.SubMenu of ActionBarSherlock 3 (the maker's fork), which
 * no registry serves. Only the members the app calls. It wraps the platform's android.view.SubMenu.
 */
package android.support.v4.view;

public class SubMenu {

	private final android.view.SubMenu subMenu;

	public SubMenu(android.view.SubMenu subMenu) {
		this.subMenu = subMenu;
	}

	/**
	 * @return the item in the parent menu that opens this sub-menu.
	 */
	public MenuItem getItem() {
		return new MenuItem(subMenu.getItem());
	}

	public SubMenu setIcon(int iconRes) {
		subMenu.setIcon(iconRes);
		return this;
	}
}
