/*
 * Binds BrochureItem rows: a cover image loaded by AQuery from a URL built from merchant and
 * content ids, a 1-based index, title, star image, page count, distance and remaining validity.
 * All five buttons of every row report to the one listener from the constructor. Expiry is judged
 * against a date taken once in the constructor, so the remaining days do not change while the
 * adapter lives.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;

import java.util.ArrayList;
import java.util.Date;

public class BrochuresOldAdapter extends ArrayAdapter<BrochureItem> {
	private static final String TAG = BrochuresOldAdapter.class.getSimpleName(); 
	
	private final Activity context;
	private final ArrayList<BrochureItem> items;
	private final View.OnClickListener buttonsClickListener;
	private final AQuery aq;
	/**
	 * Fixed at construction; each bind compares validTo against this value, not against the
	 * current time.
	 */
	private final Date currentDate;
	
	
	public BrochuresOldAdapter(Activity context, ArrayList<BrochureItem> items, View.OnClickListener buttonsClickListener) {
		super(context, R.layout.item_brochure_old, items);
		this.context = context;
		this.items = items;
		this.buttonsClickListener = buttonsClickListener;
		aq = new AQuery(context);
		currentDate = new Date(System.currentTimeMillis());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrochureItem item = items.get(position);
		View view;
		final BrochuresOldViewHolder viewHolder;
		
		// Lookups and listener wiring happen only for a new row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.item_brochure_old, parent, false);
			
			// convenient holder pattern
			viewHolder = new BrochuresOldViewHolder();
			viewHolder.ivImage = (ImageView) view.findViewById(R.id.ivImage);			
			viewHolder.pbImageProgress = (ProgressBar) view.findViewById(R.id.pbImageProgress);			
			viewHolder.tvIndex = (TextView) view.findViewById(R.id.tvIndex);	
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);	
			viewHolder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);	
			viewHolder.ivStars = (ImageView) view.findViewById(R.id.ivStars);	
			viewHolder.tvNumberOfPages = (TextView) view.findViewById(R.id.tvNumberOfPages);	
			viewHolder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);	
			viewHolder.tvExpiration = (TextView) view.findViewById(R.id.tvExpiration);	
			viewHolder.ivNavigationButton = (ImageView) view.findViewById(R.id.ivNavigationButton);	
			viewHolder.ivFavoriteButton = (ImageView) view.findViewById(R.id.ivFavoriteButton);	
			viewHolder.llFacebookButton = (LinearLayout) view.findViewById(R.id.llFacebookButton);	
			viewHolder.tvFilialenButton = (TextView) view.findViewById(R.id.tvFilialenButton);	
			viewHolder.tvFavoritButton = (TextView) view.findViewById(R.id.tvFavoritButton);	
			
			viewHolder.ivNavigationButton.setOnClickListener(buttonsClickListener);
			viewHolder.ivFavoriteButton.setOnClickListener(buttonsClickListener);		
			viewHolder.llFacebookButton.setOnClickListener(buttonsClickListener);	
			viewHolder.tvFilialenButton.setOnClickListener(buttonsClickListener);	
			viewHolder.tvFavoritButton.setOnClickListener(buttonsClickListener);	
			
			// put view to the holder
			view.setTag(viewHolder);
		}	
		else {
			view = convertView;
			viewHolder = (BrochuresOldViewHolder)view.getTag();
		}
		
		AQuery aqAdapterView = aq.recycle(convertView);		
		
		// The cover URL is derived from merchantId and contentId. The two true flags cache it in
		// memory and on file, and pbImageProgress shows while it loads.
		String brochureImageURL = "http://static.brochure-cdn.example/Data/" + item.merchantId + "/" + item.contentId + "/06/001.jpeg";	
		aqAdapterView.id(viewHolder.ivImage).progress(viewHolder.pbImageProgress).image(brochureImageURL, true, true);		
		
		// The index is 1-based, so position 0 shows "1".
		viewHolder.tvIndex.setText(String.valueOf(position+1) );	
		viewHolder.tvTitle.setText(item.merchantName);	
		viewHolder.tvDescription.setText(item.contentTitle);	
		
		// Only 4 and 5 have their own images; every other value, including 0 or anything above 5,
		// shows the 3-star image.
		switch (item.rating) {
		case 4:
			viewHolder.ivStars.setImageResource(R.drawable.ic_bewertung_4_sterne_selector);	
			break;
		case 5:
			viewHolder.ivStars.setImageResource(R.drawable.ic_bewertung_5_sterne_selector);	
			break;
		default:
			viewHolder.ivStars.setImageResource(R.drawable.ic_bewertung_3_sterne_selector);	
		break;
	}	
		
		// Any count of 1 or less, 0 included, reads "1 Seite", while 12 reads "12 Seiten".
		if (item.numberOfPages > 1) {
			viewHolder.tvNumberOfPages.setText(item.numberOfPages +" Seiten");
		}
		else {
			viewHolder.tvNumberOfPages.setText("1 Seite");
		}
		
		// Formats one decimal in the default locale, so 2.34 gives "2.3 km", or "2,3 km" under a
		// German locale.
		viewHolder.tvDistance.setText(String.format("%.1f", item.distance) + " km");		
		
		// If brochure has expired
		if (item.validTo.before(currentDate) )
		{
			viewHolder.tvExpiration.setText("leider abgelaufen");
			viewHolder.tvExpiration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop_selector, 0, 0, 0);
		}
		// If brochure still valid
		else  {
			// The millisecond gap is divided by 86,400,000 in long arithmetic, which truncates
			// before Math.round sees it. For example, 36 hours left gives 1 day, and 20 hours
			// gives 0 days.
			long validDays = Math.round((item.validTo.getTime() -  currentDate.getTime()) / (1000*60*60*24));
			viewHolder.tvExpiration.setText("noch " + validDays +" Tage gültig");
			viewHolder.tvExpiration.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_start_selector, 0, 0, 0);
		}
		
		// Both branches set icon and text, so a recycled row drops the previous favorite state.
		if (item.isFavorite) {
			viewHolder.ivFavoriteButton.setImageResource(R.drawable.ic_btn_favorit_active_selector);		
			viewHolder.tvFavoritButton.setText("Fav. löschen");
		}
		else 
		{
			viewHolder.ivFavoriteButton.setImageResource(R.drawable.ic_btn_favorit_normal_selector);		
			viewHolder.tvFavoritButton.setText("Als Favorit");
			
		}
				
		return view;
	}
}
