/*
 * Fills a grid with a fixed set of placeholder brochure cells: the count is the length of
 * mThumbIds, and getItem and getItemId return no data. Each cell is inflated from
 * activity_offers_grid once, its views are cached in a ViewHolder stored as the view's tag, and on
 * every bind the three text views get a Roboto Light typeface loaded from assets in the
 * constructor.
 */
package de.tordenex.androidhd.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.tordenex.androidhd.R;

public class OffersAdapter extends BaseAdapter {
	
	private static final String TAG = OffersAdapter.class.getSimpleName();
	private final Context mContext;
	/**
	 * Only the array's length is read here; its 22 entries, all the same no-image drawable, give
	 * 22 grid cells.
	 */
	private final Integer[] mThumbIds = { R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image,
			R.drawable.aktuelle_angebote_no_image, };
	private final Typeface robotoTypeface;
	
	public OffersAdapter(Context c) {
		mContext = c;
		// Loaded once per adapter instead of once per cell, since reading a font from assets is
		// costly.
		robotoTypeface = Typeface.createFromAsset(c.getAssets(),
				"fonts/Roboto-Light.ttf");
	}
	
	public int getCount() {
		return mThumbIds.length;
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new cell looks up its views once and keeps them in the tag; a recycled cell reads them
		// back, so findViewById never runs again for it.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_offers_grid, null);
			holder = new ViewHolder();
			holder.tvBrochureName = (TextView) convertView
					.findViewById(R.id.offer_seperator_text);
			holder.rlBrochureImg = (RelativeLayout) convertView
					.findViewById(R.id.rl_brochure_item);
			holder.tvBrochureLineOne = (TextView) convertView
					.findViewById(R.id.tv_brochure_item_line_1);
			holder.tvBrochureLineTwo = (TextView) convertView
					.findViewById(R.id.tv_brochure_item_line_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind, so recycled and new cells look the same.
		holder.tvBrochureName.setTypeface(robotoTypeface);
		holder.tvBrochureLineOne.setTypeface(robotoTypeface);
		holder.tvBrochureLineTwo.setTypeface(robotoTypeface);
		return convertView;
	}
	
	/**
	 * Keeps one cell's view lookups; it lives in the cell's tag for as long as the view is reused.
	 */
	static class ViewHolder {
		TextView tvBrochureName;
		RelativeLayout rlBrochureImg;
		TextView tvBrochureLineOne;
		TextView tvBrochureLineTwo;
	}
}
