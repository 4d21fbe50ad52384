/*
 * Supplies spinner rows that are either a plain label or a labeled checkbox, chosen per item by
 * isCheckable. BaseAdapter's default drop-down view calls getView, so the same rows serve both the
 * closed spinner and its list. Every checkbox reports to the one listener from the constructor.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresOldSpinnerItem;

import java.util.ArrayList;

public class BrochuresOldSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	private final ArrayList<BrochuresOldSpinnerItem> list;
	private final Activity activity;
	private final CompoundButton.OnCheckedChangeListener checkBoxOnCheckedChangeListener;

	public BrochuresOldSpinnerAdapter(
			ArrayList<BrochuresOldSpinnerItem> list, Activity activity,			
			CompoundButton.OnCheckedChangeListener checkBoxOnCheckedChangeListener) {
		super();
		this.list = list;
		this.activity = activity;
		this.checkBoxOnCheckedChangeListener = checkBoxOnCheckedChangeListener;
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
		final BrochuresOldSpinnerItem item = list.get(position);
		View view;
		final BrochuresOldSpinnerViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Inflated with a null parent, so the layout's root layout parameters are not applied.
			view = inflater.inflate(R.layout.spinner_oldbrochures, null);
			viewHolder = new BrochuresOldSpinnerViewHolder();
			viewHolder.llLabel = (LinearLayout) view
					.findViewById(R.id.llLabel);
			viewHolder.tvLabel = (TextView) view.findViewById(R.id.tvLabel);

			viewHolder.llCheckbox = (LinearLayout) view
					.findViewById(R.id.llCheckbox);
			viewHolder.cbCheckbox = (CheckBox) view.findViewById(R.id.cbCheckbox);
			viewHolder.tvCheckboxLabel = (TextView) view
					.findViewById(R.id.tvCheckboxLabel);
			// Attached here and again after each binding below, which takes it off while setChecked
			// runs, so binding a recycled row does not report a change.
			viewHolder.cbCheckbox.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
			
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (BrochuresOldSpinnerViewHolder) view.getTag();
		}

		// Each bind sets the visibility of both sections, so a recycled row switches cleanly
		// between label and checkbox form. A label row leaves the hidden checkbox's state as it
		// was.
		if (item.isCheckable == false) {
			viewHolder.llLabel.setVisibility(View.VISIBLE);
			viewHolder.llCheckbox.setVisibility(View.GONE);
			viewHolder.tvLabel.setText(item.label);
		} else {
			viewHolder.llLabel.setVisibility(View.GONE);
			viewHolder.llCheckbox.setVisibility(View.VISIBLE);							
			viewHolder.cbCheckbox.setOnCheckedChangeListener(null);
			viewHolder.cbCheckbox.setChecked(item.isChecked);
			viewHolder.cbCheckbox.setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
			viewHolder.tvCheckboxLabel.setText(item.label);			
		}

		return view;
	}

}
