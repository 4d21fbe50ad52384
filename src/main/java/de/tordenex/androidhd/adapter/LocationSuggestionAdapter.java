/*
 * Backs an auto-complete field with location suggestions held in a list supplied by the caller.
 * getCount, getItem and getView read that list directly. Its Filter does not narrow the list by
 * the typed text; it reports the whole list and asks the adapter to refresh. So whatever the
 * caller has put into the shared list is what the field shows once filtering runs.
 */
package de.tordenex.androidhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.LocationSearchResult.LocationSearchItem;

import java.util.ArrayList;

public class LocationSuggestionAdapter extends ArrayAdapter<LocationSearchItem> implements Filterable {
    /**
     * The same list instance the caller passed in, read on every count and bind; package-visible
     * so MyFilter can reach it.
     */
    final ArrayList<LocationSearchItem> locationSuggestion;
    /**
     * Created once; getFilter hands out this single instance every time.
     */
    private final Filter filter = new MyFilter(this);
    private final LayoutInflater inflater;
    private final int listItemLayout;
    private final int textViewResourceId;

    public LocationSuggestionAdapter(Context context, int listItemLayout, int textViewResourceId, ArrayList<LocationSearchItem> locations) {
        super(context, listItemLayout, textViewResourceId, locations);
        locationSuggestion = locations;
        this.listItemLayout = listItemLayout;
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return locationSuggestion.size();
    }

    @Override
    public LocationSearchItem getItem(int position) {
        return locationSuggestion.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LocationSearchItem locationItem = locationSuggestion.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(listItemLayout, parent, false);
        }

        // textViewResourceId selects which child of the row layout shows the label.
        TextView tvLabel = ViewHolder.get(rowView, textViewResourceId);
        tvLabel.setText(locationItem.label);

        return rowView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    static class MyFilter extends Filter {
        final LocationSuggestionAdapter adapter;

        MyFilter(LocationSuggestionAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // Hands back the adapter's live list itself, not a copy, and ignores the typed text.
            filterResults.values = adapter.locationSuggestion;
            filterResults.count = adapter.locationSuggestion.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Refreshes regardless of the result count, so the dropdown redraws from whatever the
            // list currently holds.
            adapter.notifyDataSetChanged();
        }
    }
}
