/*
 * Supplies rows for a spinner of SlidingMenuListFragment ids. Id.UNDEFINED becomes a blank row,
 * and any other id is labeled with the text and icon of its entry in
 * SlidingMenuListFragment.MENU_LIST_MAP. getView and getDropDownView share this logic and differ
 * only in that the closed spinner's row drops the label's left padding.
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
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.ui.SlidingMenuListFragment;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

import java.util.ArrayList;

public class BrochuresSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
  private static final String TAG = BrochuresSpinnerAdapter.class.getSimpleName();
  
  private final Context context;
  private final LayoutInflater inflater;
  private final ArrayList<Id> list;
  
  public BrochuresSpinnerAdapter(final Context context, final ArrayList<Id> list) {
    this.list = list;
		this.context = context;
    this.inflater = LayoutInflater.from(context);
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
  public int getItemViewType(int position) {
    // Two view types: 0 for UNDEFINED and 1 for every other id, which matches the count of 2
    // below.
    return list.get(position) == Id.UNDEFINED ? 0 : 1;
  }
  
  @Override
  public int getViewTypeCount() {
    return 2;
  }
  
  @Override
  public View getView(final int position, final View view, final ViewGroup parent) {
    // A fresh row is inflated on every call, and the recycled view passed in is ignored.
    final View rowView;
    switch (getItemViewType(position)) {
      // UNDEFINED
      case 0:
        rowView = inflater.inflate(R.layout.spinner_item_dropdown_blank, parent, false);
        break;
      // LABEL
      default:
        rowView = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        final Id id = list.get(position);
        final SlidingMenuItem item = SlidingMenuListFragment.MENU_LIST_MAP.get(id);
        // An id missing from the map leaves the inflated row without label text or icon.
        if (item != null) {          
          final TextView labelView = ViewHolder.get(rowView, R.id.actionbar_subtitle);
          if (labelView != null) {
            labelView.setText(item.label);
            labelView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);            
            // Only the closed spinner's view zeroes the left padding; dropdown rows keep the
            // layout's own padding.
            labelView.setPadding(0, labelView.getPaddingTop(), labelView.getPaddingRight(), labelView.getPaddingBottom());
          }
        }
        break;
    }
    return rowView;
  }
  
  
  @Override
  public View getDropDownView(final int position, final View view, final ViewGroup parent) {
    // Same lookup as getView, used for the rows of the opened list.
    final View rowView;
    switch (getItemViewType(position)) {
      // UNDEFINED
      case 0:
        rowView = inflater.inflate(R.layout.spinner_item_dropdown_blank, parent, false);
        break;
      // LABEL
      default:
        rowView = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
        final Id id = list.get(position);
        final SlidingMenuItem item = SlidingMenuListFragment.MENU_LIST_MAP.get(id);
        if (item != null) {
          final TextView labelView = ViewHolder.get(rowView, R.id.actionbar_subtitle);
          if (labelView != null) {
            labelView.setText(item.label);
            labelView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);            
          }
        }
        break;
    }
    return rowView;
  }
  
}
