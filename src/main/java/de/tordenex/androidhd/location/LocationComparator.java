package de.tordenex.androidhd.location;

import android.location.Location;

/**
 * Ranks a new fix against the current one: age decides first, then accuracy, then provider.
 */
public class LocationComparator {

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	public static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    }
	    // Checked after the null current fix, so two nulls count as better.
	    if (location == null) {
	        return false;
	    }

	    // Check whether the new location fix is newer or older (two minutes threshold)
	    final long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // Times are milliseconds, so 120000 is two minutes; a fix 150000 ms newer wins outright.
	    final boolean isSignificantlyNewer = timeDelta > 120000L;
	    final boolean isSignificantlyOlder = timeDelta < -120000L;
	    final boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // Check whether the new location fix is more or less accurate
	    final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    final boolean isLessAccurate = accuracyDelta > 0;
	    final boolean isMoreAccurate = accuracyDelta < 0;
	    final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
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
	private static boolean isSameProvider(final String provider1, final String provider2) {
	    // Two null providers count as the same provider.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
}
