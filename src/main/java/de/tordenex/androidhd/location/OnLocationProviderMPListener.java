/*
 * Callbacks through which LocationSync reports a resolved LocationMP, a failed lookup, or a city
 * search label.
 */
package de.tordenex.androidhd.location;

import de.tordenex.androidhd.model.LocationMP;

public interface OnLocationProviderMPListener {

    void onGotLocation(final LocationMP location, final long time);

    void onGettingLocationFailure(boolean isLocationProviderEnabled);

    void onGotZipForCity(final String cityLabel);

}
