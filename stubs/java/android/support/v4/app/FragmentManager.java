/*
 * Stand-in for android.support.v4.app.FragmentManager of ActionBarSherlock 3 (the maker's fork),
 * which no registry serves. Only the members the app calls. It wraps the platform's
 * android.app.FragmentManager of the activity.
 */
package android.support.v4.app;

public class FragmentManager {

	private final android.app.FragmentManager manager;

	public FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}
}
