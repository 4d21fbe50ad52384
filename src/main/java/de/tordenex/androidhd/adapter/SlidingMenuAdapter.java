/*
 * Renders sliding-menu entries as one of two row kinds: SlidingMenuItemLabel items become category
 * headers, all others become entries with the cached font, an optional left icon and a selection
 * background. getItemViewType picks the kind, and getView inflates or reuses a row. Each row
 * stores its holder in its tag, so later calls skip the findViewById lookups.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.model.SlidingMenuItemLabel;

import java.util.ArrayList;

public class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuItem> {

	@SuppressWarnings("unused")
	private static final String TAG = SlidingMenuAdapter.class.getSimpleName();

	private final Activity context;
	private final ArrayList<SlidingMenuItem> items;

	/**
	 * Loaded once in the constructor and reused for every regular row, so getView does not read
	 * the font asset again per row.
	 */
	private final Typeface robotoTypeface;

	public SlidingMenuAdapter(final Activity context,
	    final ArrayList<SlidingMenuItem> items) {
		super(context, R.layout.sliding_menu_list_single_row, items);

		this.context = context;
		this.items = items;

		// Cache
		robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}

	@Override
	public int getItemViewType(final int position) {
		// Type 1 for label items and 0 for all others; the list reuses a convertView only for the
		// same type, so the getTag casts in getView match the stored holder.
		return items.get(position) instanceof SlidingMenuItemLabel ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values returned by getItemViewType; a smaller count could hand a
		// category row to a regular position and break the cast to ViewHolder.
		return 2;
	}

	/**
	 * Build the sliding menu list
	 */
	@Override
	public View getView(final int position, final View convertView,
	    final ViewGroup parent) {

		final SlidingMenuItem item = items.get(position);

		View rowView = convertView;

		// A new row is inflated only when there is nothing to reuse; otherwise its holder is read
		// back from the tag set at inflation.
		if (this.getItemViewType(position) == 1) {
			ViewHolderCategory viewHolder;
			if (rowView == null) {
				final LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.sliding_menu_list_category, null);
				// configure view holder
				viewHolder = new ViewHolderCategory();
				viewHolder.tvCategoryTitle = (TextView) rowView.findViewById(R.id.tvCategoryTitle);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderCategory) rowView.getTag();
			}

			// fill data
			viewHolder.tvCategoryTitle.setText(item.label);
		} else {
			ViewHolder viewHolder;
			if (rowView == null) {
				final LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.sliding_menu_list_single_row, null);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
				viewHolder.llMenuItemContainer = (LinearLayout) rowView.findViewById(R.id.llMenuItemContainer);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			
			// fill data
			viewHolder.tvTitle.setTypeface(robotoTypeface);
			viewHolder.tvTitle.setText(item.label);
			// An icon value of 0 means no drawable; the drawable is still cleared explicitly
			// because a reused row may show the previous item's icon.
			if (item.icon != 0) {
				viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
			} else {
				viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// Both branches set the background, so a reused row does not keep an earlier
			// highlight; "#00000000" has alpha 0, so the container is fully transparent.
			if (item.selected) {
				viewHolder.llMenuItemContainer
						.setBackgroundResource(R.drawable.sliding_menu_list_selector);
			} else {
				viewHolder.llMenuItemContainer
						.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}
		return rowView;
	}
}
