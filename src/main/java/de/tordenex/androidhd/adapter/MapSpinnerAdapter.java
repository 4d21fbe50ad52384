/*
 * Feeds a spinner of categories, showing each category's name both in the closed spinner and in
 * its dropdown. getView and getDropDownView inflate the same layout and share the static
 * ViewHolder stored as each row's tag. getView also strips the label's compound drawables and left
 * padding, so the selected item sits flush. Dropdown rows keep the layout's own drawables and
 * padding.
 */
package de.tordenex.androidhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.CategoryItem;

import java.util.ArrayList;

public class MapSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final LayoutInflater inflater;
    /**
     * Held as passed; every position indexes straight into it.
     */
    private final ArrayList<CategoryItem> list;

    @SuppressWarnings("ConstantConditions")
    public MapSpinnerAdapter(ArrayList<CategoryItem> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryItem item = list.get(position);
        View rowView = convertView;
        ViewHolder viewHolder;

        // A holder is created only with a new row; a recycled row must carry one from this method
        // or getDropDownView, which use the same holder type.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.spinner_item_map, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLabel = (TextView) rowView.findViewById(R.id.label);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.tvLabel.setText(item.name);
        // Removes every compound drawable and then zeroes only the left padding, keeping top,
        // right and bottom as they were.
        viewHolder.tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.tvLabel.setPadding(0, viewHolder.tvLabel.getPaddingTop(), viewHolder.tvLabel.getPaddingRight(), viewHolder.tvLabel.getPaddingBottom());

        return rowView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final CategoryItem item = list.get(position);
        View rowView = convertView;
        ViewHolder viewHolder;

        // Same inflate-or-reuse path as getView, but the label keeps the drawables and padding the
        // layout gives it.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.spinner_item_map, null);
            viewHolder = new ViewHolder();
            viewHolder.tvLabel = (TextView) rowView.findViewById(R.id.label);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.tvLabel.setText(item.name);

        return rowView;
    }

    static class ViewHolder {
        TextView tvLabel;
    }
}
