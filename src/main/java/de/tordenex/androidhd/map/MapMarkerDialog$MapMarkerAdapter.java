package de.tordenex.androidhd.map;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchExtendedData;

import java.util.ArrayList;

/**
 * Renders each branch as a name line and an address line, both in the light Roboto face.
 */
class MapMarkerDialog$MapMarkerAdapter extends ArrayAdapter<BranchExtendedData> {

    final MapMarkerDialog dialog;
    private final ArrayList<BranchExtendedData> branches;
    private final Typeface robotoTypeface;

    public MapMarkerDialog$MapMarkerAdapter(MapMarkerDialog dialog, ArrayList<BranchExtendedData> branches, Context context) {
        super(context, R.layout.map_marker_dialog_item, branches);
        this.dialog = dialog;
        this.branches = branches;

        // The font is loaded once per adapter rather than once per row.
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapMarkerDialog$MapMarkerAdapter$ViewHolder viewHolder;

        // A fresh row is inflated without attaching it to parent; the ListView adds it itself.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_dialog_item, parent, false);

            viewHolder = new MapMarkerDialog$MapMarkerAdapter$ViewHolder(this);
            viewHolder.tvBranchAddress = (TextView) convertView.findViewById(R.id.tv_marker_address);
            viewHolder.tvBranchName = (TextView) convertView.findViewById(R.id.tv_marker_name);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row was inflated by this adapter, so its tag is always a ViewHolder.
            viewHolder = (MapMarkerDialog$MapMarkerAdapter$ViewHolder) convertView.getTag();
        }

        // Reads from the list passed in, which is the same list the ArrayAdapter base holds.
        BranchExtendedData branch = branches.get(position);

        viewHolder.tvBranchName.setText(branch.name);
        viewHolder.tvBranchName.setTypeface(robotoTypeface);

        viewHolder.tvBranchAddress.setText(branch.address);
        viewHolder.tvBranchAddress.setTypeface(robotoTypeface);

        return convertView;
    }

}
