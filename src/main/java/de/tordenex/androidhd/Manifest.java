/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package de.tordenex.androidhd;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "de.tordenex.androidhd.permission.MAPS_RECEIVE";
    }
}
