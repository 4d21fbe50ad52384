// Stand-in for Google Maps v2's GoogleMapOptions: the initial camera and the UI flags, parcelable
// so that it can go into fragment arguments.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions implements Parcelable {
    CameraPosition camera;
    /**
     * These flags are only carried through the parcel and nothing applies them to the map, whereas
     * Google Maps would show or hide the compass and zoom controls, allow the gestures and order
     * the surface as set.
     */
    private boolean[] flags = {true, true, true, false, true};

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        flags[0] = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        flags[1] = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        flags[2] = enabled;
        return this;
    }

    public GoogleMapOptions zOrderOnTop(boolean onTop) {
        flags[3] = onTop;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        flags[4] = enabled;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int f) {
        out.writeInt(camera != null ? 1 : 0);
        if (camera != null) {
            out.writeDouble(camera.target.latitude);
            out.writeDouble(camera.target.longitude);
            out.writeFloat(camera.zoom);
        }
        out.writeBooleanArray(flags);
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            GoogleMapOptions o = new GoogleMapOptions();
            if (in.readInt() == 1)
                o.camera = new CameraPosition(new LatLng(in.readDouble(), in.readDouble()), in.readFloat(), 0, 0);
            in.readBooleanArray(o.flags);
            return o;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
