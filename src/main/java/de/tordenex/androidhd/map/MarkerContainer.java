/*
 * Pairs a branch's basic data with the Google Maps Marker drawn for it, linking a marker to its
 * branch and merchant ids.
 */
package de.tordenex.androidhd.map;

import com.google.android.gms.maps.model.Marker;

import de.tordenex.androidhd.model.BranchBasicData;

public class MarkerContainer extends BranchBasicData {
    public Marker marker;

    public MarkerContainer(String name, String address, int branchId, int merchantId, Marker marker)
    {
        super(name, address, branchId, merchantId);
        this.marker = marker;
    }
}
