/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps v1 add-on (Google APIs),
 * which no registry serves and which is not in the SDK jar. Only what the app calls: an Activity
 * whose subclasses say whether a route is shown. No map is drawn here; LocationsMap draws its own
 * plain view of the points.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the add-on's class, this one runs no MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * @return (boolean) true when the activity shows a route (driving directions).
	 */
	protected abstract boolean isRouteDisplayed();
}
