/*
 * Shows MerchantSpinnerItem labels in a Spinner, inflating merchant_item_spinner both for the
 * closed view and for drop-down rows. getView strips the compound drawables and the left padding
 * so the closed spinner shows bare text, while getDropDownView only sets the label and leaves the
 * rest of the layout as inflated. Item ids are simply positions.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.MerchantSpinnerItem;

import java.util.ArrayList;

public class MerchantsSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {
	
	@SuppressWarnings("unused")
	private static final String TAG = MerchantsSpinnerAdapter.class
			.getSimpleName();
	private final ArrayList<MerchantSpinnerItem> list;
	private final Activity activity;
	private final LayoutInflater inflater;
	
	public MerchantsSpinnerAdapter(
			ArrayList<MerchantSpinnerItem> merchantAdapterItems,
			Activity activity) {
		this.list = merchantAdapterItems;
		this.activity = activity;
		// Taken once from the activity and reused for every row.
		inflater = activity.getLayoutInflater();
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
		// The id is the position, so it changes whenever the list order changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MerchantSpinnerItem item = list.get(position);
		if(convertView == null) {
			// Inflated with no parent, so the root takes no layout params from the spinner.
			convertView = inflater.inflate(R.layout.merchant_item_spinner, null);
		}
		
		TextView tv = ViewHolder.get(convertView,
				R.id.merchant_name);
		tv.setText(item.label);
		
		// Passing 0 for all four sides clears every compound drawable.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // remove icon
		// remove left padding
		tv.setPadding(0, tv.getPaddingTop(), tv.getPaddingRight(),
				tv.getPaddingBottom());
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		MerchantSpinnerItem item = list.get(position);
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.merchant_item_spinner, null);
		}
		
		TextView tv = ViewHolder.get(convertView,
				R.id.merchant_name);
		tv.setText(item.label);
		return convertView;
	}
}
