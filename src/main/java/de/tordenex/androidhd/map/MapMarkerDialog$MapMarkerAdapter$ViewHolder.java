package de.tordenex.androidhd.map;

import android.widget.TextView;

/**
 * Caches a row's two TextViews in the row's tag, so a recycled row skips findViewById.
 */
class MapMarkerDialog$MapMarkerAdapter$ViewHolder {
    TextView tvBranchAddress;
    TextView tvBranchName;
    final MapMarkerDialog$MapMarkerAdapter adapter;

    MapMarkerDialog$MapMarkerAdapter$ViewHolder(MapMarkerDialog$MapMarkerAdapter adapter) {
        this.adapter = adapter;
    }
}
