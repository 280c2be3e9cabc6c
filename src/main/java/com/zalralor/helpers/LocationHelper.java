package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.views.MoroToast;

import java.util.List;

/**
 * Static holder for the last location fix and its coordinates, fed by one shared listener.
 */
public class LocationHelper {
	public static final String TAG = LocationHelper.class.getName();
	
	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private static LocationManager myLocationManager;
	private static Location recentLocation;
	private static double lat;
	private static double lon;

	private static LocationListener onLocationChange = new LocationListener(){ 
		public void onLocationChanged(Location loc) {
			updateGeoCoordinates(loc);
		}
		
		public void onProviderDisabled(String provider) {
			//---do nothing---
		}

		public void onProviderEnabled(String provider) {
			//---do nothing---
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			//---do nothing---
		}
	};

	private LocationHelper() {}

	public static double getLon() {
		return lon;
	}

	public static double getLat() {
		return lat;
	}

	public static Location getRecentLocation() {
		return recentLocation;
	}

	public static void stopLocationUpdates(LocationListener locationListener) {
		// Throws if startLocationUpdates has never run, because the manager is only created there.
		myLocationManager.removeUpdates(locationListener);
	}

	public static void stopLocationUpdates() {
		stopLocationUpdates(onLocationChange);
	}


	public static void startLocationUpdates(LocationListener locationListener) {
		List<String> matchingProviders;

		if (myLocationManager == null)	myLocationManager = (LocationManager) AppContext.get().getSystemService(Context.LOCATION_SERVICE);
		matchingProviders = myLocationManager.getProviders(true);

		if (matchingProviders.isEmpty()) {
			MoroToast.makeText(R.string.error_gps_disabled, Toast.LENGTH_LONG);
		} else {
			// Only the first enabled provider is used; the update interval is 10000 ms and the
			// minimum distance is 10000 m.
			myLocationManager.requestLocationUpdates(matchingProviders.get(0), 10000, 10000, locationListener);

			try {
				Location loc = myLocationManager.getLastKnownLocation(matchingProviders.get(0));
				// getLastKnownLocation may return null, and then updateGeoCoordinates throws the
				// NullPointerException caught below; lat and lon keep their old values.
				updateGeoCoordinates(loc);
			} catch (NullPointerException e) {
				Logger.loge(TAG, e.getMessage());
			}
		}		
	}

	public static void startLocationUpdates() {
		startLocationUpdates(onLocationChange);
	}

	private static void updateGeoCoordinates(Location loc) {
		recentLocation= loc;
		lon= loc.getLongitude();
		lat= loc.getLatitude();
	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
	//--A new location is always better than no location
			return true;
		}

	//--Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

	//--If it's been more than two minutes since the current location, use the new location
	//--because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
	//--If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

	//--Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// A fix more than 200 m less accurate is accepted only when neither of the other accuracy
		// rules passes, and never by the same-provider rule.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	//--Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	//--Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/** Checks whether two providers are the same */
	public static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		} else {
			return provider1.equals(provider2);
		}
	}

}
