// Stand-in for Google Maps v2's Projection: web-mercator arithmetic from the camera's target and
// zoom (256 dp per world at zoom 0) and the map view's size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world;
    private final double cx, cy;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.world = 256 * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
        this.cx = worldX(camera.target) - width / 2.0;
        this.cy = worldY(camera.target) - height / 2.0;
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * world;
    }

    private double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(worldX(p) - cx), (int) Math.round(worldY(p) - cy));
    }

    /**
     * Here this is package-private and takes double coordinates, unlike the public
     * fromScreenLocation(Point) of Google Maps.
     */
    LatLng fromScreenLocation(double x, double y) {
        double lng = (x + cx) / world * 360 - 180;
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        double n = Math.PI * (1 - 2 * (y + cy) / world);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(0, 0);
        LatLng farRight = fromScreenLocation(width, 0);
        LatLng nearLeft = fromScreenLocation(0, height);
        return new VisibleRegion(farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }
}
