/*
 * Stand-in for android.support.v4.app.FragmentTransaction of ActionBarSherlock 3 (the maker's
 * fork), which no registry serves. Only the members the app calls. It wraps the platform's
 * android.app.FragmentTransaction; the fragments are the platform's own (ListFragment here
 * extends android.app.ListFragment).
 */
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {

	private final android.app.FragmentTransaction transaction;

	public FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
