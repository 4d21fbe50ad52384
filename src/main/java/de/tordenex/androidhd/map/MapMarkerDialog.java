/*
 * Shows a dialog with no title and a transparent background at a given screen point, listing
 * branches by name and address, and hands the tapped branch to a callback after closing. The
 * constructor sets up the window, inflates the layout, binds a MapMarkerAdapter over the caller's
 * list and sizes the container for up to five rows. The adapter builds or recycles each row,
 * caching its text views in a ViewHolder.
 */
package de.tordenex.androidhd.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchExtendedData;

import java.util.ArrayList;

/**
 * The dialog is also the list's click listener, so the selected row and the result callback meet
 * in onItemClick.
 */
public class MapMarkerDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String TAG = MapMarkerDialog.class.getSimpleName();

    /**
     * The same list object is handed to the adapter, so a clicked position indexes both alike.
     */
    private final ArrayList<BranchExtendedData> branches;
    private final OnMapMarkerDialogResult mapMarkerDialogResult;

    public MapMarkerDialog(Context context, Point clickPoint, ArrayList<BranchExtendedData> branches, OnMapMarkerDialogResult mapMarkerDialogResult) {
        super(context);

        Window windowDialog = getWindow();
        // Window features must be requested before setContentView below, or Android rejects the
        // request.
        windowDialog.requestFeature(Window.FEATURE_NO_TITLE);
        windowDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams dialogLayoutParams = windowDialog.getAttributes();

        // A tap outside cancels the dialog without reaching onItemClick, so the result callback is
        // not called.
        setCanceledOnTouchOutside(true);

        // With TOP|LEFT gravity, x and y act as pixel offsets from the top-left corner, which
        // places the dialog at the click point.
        dialogLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dialogLayoutParams.x = clickPoint.x;
        dialogLayoutParams.y = clickPoint.y;

        setContentView(R.layout.map_marker_dialog);

        this.branches = branches;
        this.mapMarkerDialogResult = mapMarkerDialogResult;

        // Views can only be found after setContentView has inflated the layout.
        ListView lvMarkerAddresses = (ListView) findViewById(R.id.lv_marker_addresses);
        // This adapter only renders a sample row for measuring; the list is given its own adapter
        // instance on the next line.
        MapMarkerAdapter adapterBranches = new MapMarkerAdapter(this, this.branches, context);

        lvMarkerAddresses.setAdapter(new MapMarkerAdapter(this, this.branches, context));
        lvMarkerAddresses.setOnItemClickListener(this);
        RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.rlay_map_marker_dialog);

        // Measure one row to size the dialog for at most five entries
        View itemView = adapterBranches.getView(0, null, lvMarkerAddresses);
        // Passing 0 for both specs means UNSPECIFIED with no size, so the row reports its natural
        // height. Row 0 must exist, so branches may not be empty.
        itemView.measure(0, 0);

        int items = Math.min(this.branches.size(), 5);
        ViewGroup.LayoutParams dialogLayoutLayParams = dialogLayout.getLayoutParams();
        // The height covers at most five rows plus a fifth of a row, in integer pixels: with 48 px
        // rows and 8 branches, 48*5 + 48/5 = 240 + 9 = 249; with 2 branches it is 96 + 9 = 105.
        dialogLayoutLayParams.height = itemView.getMeasuredHeight() * items + itemView.getMeasuredHeight() / 5;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes first, then passes the branch at the clicked position to the caller.
        dismiss();
        mapMarkerDialogResult.onResult(branches.get(position));
    }

/**
 * Receives the branch the user tapped; in this class only onItemClick calls it.
 */
public interface OnMapMarkerDialogResult {
    void onResult(BranchExtendedData branch);
}

    /**
     * Adapter over the dialog's branch list that shows each branch's name and address in a
     * recycled row.
     */
    static class MapMarkerAdapter extends ArrayAdapter<BranchExtendedData> {

        final MapMarkerDialog dialog;
        private final ArrayList<BranchExtendedData> branches;
        private final Typeface robotoTypeface;

        public MapMarkerAdapter(MapMarkerDialog dialog, ArrayList<BranchExtendedData> branches, Context context) {
            super(context, R.layout.map_marker_dialog_item, branches);
            this.dialog = dialog;
            this.branches = branches;

            // The typeface is loaded once per adapter and reused for both text views of every row.
            robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A null convertView means no recycled row, so one is inflated and its text views
            // cached in a ViewHolder stored as the tag; a recycled row reuses that holder and
            // skips findViewById.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_dialog_item, parent, false);

                viewHolder = new ViewHolder(this);
                viewHolder.tvBranchAddress = (TextView) convertView.findViewById(R.id.tv_marker_address);
                viewHolder.tvBranchName = (TextView) convertView.findViewById(R.id.tv_marker_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each bind overwrites both texts and typefaces, so a recycled row never keeps an
            // earlier branch's content.
            BranchExtendedData branch = branches.get(position);

            viewHolder.tvBranchName.setText(branch.name);
            viewHolder.tvBranchName.setTypeface(robotoTypeface);

            viewHolder.tvBranchAddress.setText(branch.address);
            viewHolder.tvBranchAddress.setTypeface(robotoTypeface);

            return convertView;
        }

        /**
         * Holds one row's two text views so they are looked up only when the row is inflated.
         */
        static class ViewHolder {
            TextView tvBranchAddress;
            TextView tvBranchName;
            final MapMarkerAdapter adapter;

            ViewHolder(MapMarkerAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }
}
