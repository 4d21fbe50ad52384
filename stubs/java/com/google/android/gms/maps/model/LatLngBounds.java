// Stand-in for Google Maps v2's LatLngBounds: a box between a south-west and a north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        if (p.latitude < southwest.latitude || p.latitude > northeast.latitude)
            return false;
        if (southwest.longitude <= northeast.longitude)
            return p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
        return p.longitude >= southwest.longitude || p.longitude <= northeast.longitude;
    }
}
