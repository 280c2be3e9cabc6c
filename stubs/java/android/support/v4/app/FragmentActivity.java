/*
 * Stand-in for android.support.v4.app.FragmentActivity of ActionBarSherlock 3 (the maker's fork),
 * which no registry serves. Only the members the app calls. It is the platform's own Activity:
 * the action bar is the platform's android.app.ActionBar (through ActionBarImpl), fragments go to
 * the platform's FragmentManager, and the platform's options-menu callbacks are handed on to the
 * fork's v4 forms that the app's activities override.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import com.actionbarsherlock.internal.app.ActionBarImpl;

public class FragmentActivity extends Activity {

	private ActionBarImpl supportActionBar;
	private FragmentManager supportFragmentManager;

	/**
	 * The fork takes the feature as a long; it is the platform's Window feature number
	 * (9 is Window.FEATURE_ACTION_BAR_OVERLAY). Call it before setContentView.
	 */
	public boolean requestWindowFeature(long featureId) {
		return requestWindowFeature((int) featureId);
	}

	/**
	 * The bar reaches the platform action bar only when one of its methods is called, so this may
	 * be called before setContentView.
	 */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			supportActionBar = new ActionBarImpl(this);
		}
		return supportActionBar;
	}

	public FragmentManager getSupportFragmentManager() {
		if (supportFragmentManager == null) {
			supportFragmentManager = new FragmentManager(getFragmentManager());
		}
		return supportFragmentManager;
	}

	/**
	 * The fork builds the options menu as creation ends, so the listeners that onCreateOptionsMenu
	 * makes exist before any data arrives; the platform would build it only at the first frame.
	 * Preparing the panel (an action on an id no item has) builds it now.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (getParent() == null)
			getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, View.NO_ID, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new Menu(menu));
	}

	/**
	 * Returns true so the menu is shown. Subclasses add their items and call super.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return onPrepareOptionsMenu(new Menu(menu));
	}

	/**
	 * Returns true so the menu is shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * An item's own click listener runs first (the platform's order); when it returns false the
	 * click comes here, and when this returns false it goes on to the fragments.
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(new MenuItem(item));
	}

	/**
	 * Returns false: nothing handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
