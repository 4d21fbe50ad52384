/*
 * Adds a map coordinate to the basic branch fields; MapMarkerDialog lists these and returns the
 * one tapped.
 */
package de.tordenex.androidhd.model;

import com.google.android.gms.maps.model.LatLng;

public class BranchExtendedData extends BranchBasicData {

    public LatLng location;

    public BranchExtendedData(String name, String address, int branchId, int merchantId, LatLng location) {
        super(name, address, branchId, merchantId);
        this.location = location;
    }
}
