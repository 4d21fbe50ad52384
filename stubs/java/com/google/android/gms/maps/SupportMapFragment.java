// Stand-in for Google Maps v2's SupportMapFragment: a support-v4 fragment holding the stand-in
// GoogleMap, whose initial camera comes from the GoogleMapOptions under the argument "MapOptions".
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            GoogleMapOptions options = getArguments() != null ? (GoogleMapOptions) getArguments().getParcelable("MapOptions") : null;
            map = new GoogleMap(inflater.getContext(), options != null && options.camera != null ? options.camera
                    : new CameraPosition(new LatLng(0, 0), 2, 0, 0));
        } else if (map.getView().getParent() != null) {
            ((ViewGroup) map.getView().getParent()).removeView(map.getView());
        }
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(map.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    public GoogleMap getMap() {
        return map;
    }
}
