/*
 * Fills a list of nearby branches from a fixed array, one row per branch. Each row gets one text
 * block built as HTML (name, address, distance, then opening hours and phone when present) and
 * rendered through Html.fromHtml. It also gets a phone icon that opens the dialer only when a
 * number exists, and a map icon that hands the branch to FuncHelper. The constructor copies the
 * array into a list, and getCount, getItem and getView all read that list by position.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.view.RobotoTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class BrowserBranchesAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = BrowserBranchesAdapter.class.getSimpleName();
    /**
     * Kept for the click listeners created in getView, which dial or open the map long after the
     * row was bound.
     */
    final Activity activity;
    private final ArrayList<BranchItem> nearestBranches;
    private final AQuery aq;
    private final LayoutInflater inflater;

    public BrowserBranchesAdapter(Activity activity, BranchItem[] nearestBranches) {
        this.activity = activity;
        // Copies the array into a new list, so later changes to the caller's array don't alter
        // what the list shows; a null array throws here.
        this.nearestBranches = new ArrayList<BranchItem>(Arrays.asList(nearestBranches));
        aq = new AQuery(activity);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return nearestBranches.size();
    }

    @Override
    public BranchItem getItem(int i) {
        return nearestBranches.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        // Rows are inflated only when no recycled view is offered; every visible part is rewritten
        // on each bind, so a recycled row shows nothing of its previous branch.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_item_branch, parent, false);
        }

        RobotoTextView tvData = ViewHolder.get(rowView, R.id.branch_data);
        ImageView ivPhone = ViewHolder.get(rowView, R.id.branch_phone);
        ImageView ivShowOnMap = ViewHolder.get(rowView, R.id.branch_map);

        final BranchItem item = getItem(i);

        // Both parts start empty, so a missing phone or missing hours simply drops out of the
        // concatenated HTML below.
        String stringPhone = "";
        String stringBusinessHours = "";

        if (!TextUtils.isEmpty(item.getPhone())) {
            stringPhone = "<br /><br /><b>Tel:</b> " + item.getPhone();
        }
        if ((item.getBranchBusinessHours() != null) && (item.getBranchBusinessHours().length > 0)) {
            stringBusinessHours += "<br /><br /><b>Öffnungszeiten:</b><br />";
            final int length = item.getBranchBusinessHours().length;
            // Puts a break between hours lines but not after the last one, e.g. two entries A and
            // B give "A<br />B".
            for (int b = 0; b < length; b++) {
                stringBusinessHours += item.getBranchBusinessHours()[b];
                stringBusinessHours += ((b < (length - 1)) ? "<br />" : "");
            }
        }

        // Order in the block: bold name, street, zip and city, a blank line, distance in km, then
        // the optional hours and phone sections built above.
        CharSequence itemText = Html.fromHtml("<b>" + item.getBranchName() + "</b> <br />" + item.getStreet() + "<br />" + item.getZip()
                + " " + item.getCity() + "<br /><br /> <b>Entfernung:</b> " + item.getDistance() + " km " + stringBusinessHours
                + stringPhone);
        tvData.setText(itemText);

        // stringPhone is non-empty exactly when the item has a phone, so this mirrors the check
        // further up.
        if (!TextUtils.isEmpty(stringPhone)) {
            ivPhone.setImageResource(R.drawable.ic_action_phone);
            ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on tap when FuncHelper reports no telephony; ACTION_DIAL
                    // only prefills the dialer and places no call.
                    if (FuncHelper.isTelephonyEnabled(activity)) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + item.getPhone()));
                        activity.startActivity(callIntent);
                    }
                }
            });
        } else {
            // The grey icon marks a branch without phone; the listener must be cleared because a
            // recycled row may still hold the previous branch's dial listener.
            ivPhone.setImageResource(R.drawable.ic_action_phone_grey);
            ivPhone.setOnClickListener(null);
        }

        ivShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FuncHelper.showCoordinatesOnAMap(activity, item, 16);
            }
        });

        rowView.setOnClickListener(null);

        return rowView;
    }
}
