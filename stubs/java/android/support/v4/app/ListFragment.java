/*
 * Stand-in for android.support.v4.app.ListFragment of ActionBarSherlock 3 (the maker's fork),
 * which no registry serves. The platform's android.app.ListFragment does the work; this only adds
 * the options-menu callback in the fork's form, with the v4 Menu.
 */
package android.support.v4.app;

import android.support.v4.view.Menu;
import android.view.MenuInflater;

public class ListFragment extends android.app.ListFragment {

	/**
	 * Hands the platform's call on to the v4 form that subclasses override.
	 */
	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
		onCreateOptionsMenu(new Menu(menu), inflater);
	}

	/**
	 * Empty. Called after setHasOptionsMenu(true); subclasses add their items here.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
}
