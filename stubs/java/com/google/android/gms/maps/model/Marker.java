// Stand-in for Google Maps v2's Marker: a point on the map, drawn as its icon or a plain dot.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> onRemove;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.position = options.position;
        this.icon = options.icon;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bitmap getIcon() {
        return icon != null ? icon.bitmap : null;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
