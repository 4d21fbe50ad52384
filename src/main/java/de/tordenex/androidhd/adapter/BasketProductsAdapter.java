/*
 * Binds basket rows of OverlayProductItem: each row shows name, brand and description, a product
 * image and merchant logo loaded through AQuery, a star rating and a favorite state. The two
 * update methods draw an item count as a BadgeView on a cart icon. They reuse one static badge
 * until the icon's parent changes. Each row's navigation, favorite and delete buttons report to
 * the single listener passed to the constructor.
 */
package de.tordenex.androidhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.OverlayProductItem;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.BadgeView;

import java.util.ArrayList;

public class BasketProductsAdapter extends ArrayAdapter<OverlayProductItem> {
	private static final String TAG = BasketProductsAdapter.class.getSimpleName();
	/**
	 * The badge of the cart icon passed last, shared by every instance and by both update methods.
	 */
	private static BadgeView badge;
	
	/**
	 * Wires the listener onto the cart icon, then shows value on the badge with a fixed margin,
	 * text size and top-right position, and always returns true. The count is shown as given, so 0
	 * displays "0" rather than hiding the badge.
	 */
	public static boolean updateBasketIconCountStatic(Activity activity, int value, View viewToAttachListenerTo, View.OnClickListener buttonsClickListener) {
		viewToAttachListenerTo.setOnClickListener(buttonsClickListener);
		
		// A cart icon without the badge (the first, or a new view of the basket) gets its own.
		if (badge==null || badge.getParent() != viewToAttachListenerTo.getParent()) {
			badge = new BadgeView(activity, viewToAttachListenerTo);
		}			
		
		badge.setText(String.valueOf(value)); 
		badge.bringToFront();
		badge.setBadgeMargin(24, 5);
		
		badge.setTextSize(11.6f);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.show();

	    return true;
	}
	
	/**
	 * Does the same badge update as updateBasketIconCountStatic but leaves the icon's click
	 * listener alone and logs the value. It writes the same static badge, so both methods draw on
	 * one badge.
	 */
	public boolean updateBasketIconCount(Activity activity, int value, View viewToAttachListenerTo) {
	
		if (badge==null || badge.getParent() != viewToAttachListenerTo.getParent()) {
			badge = new BadgeView(activity, viewToAttachListenerTo);
		}			
		LOG.d(TAG, "updateBasketIconCount: update Basket Count to" + value);
		badge.setText(String.valueOf(value)); 
		badge.bringToFront();
		badge.setBadgeMargin(24, 5);
		
		badge.setTextSize(11.6f);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.show();

	    return true;
	}
	
	private final Activity context;
	private final ArrayList<OverlayProductItem> items;
	private final View.OnClickListener buttonsClickListener;
	private final AQuery aq;
	
	/**
	 * The same list is handed to ArrayAdapter and kept in items, so getView reads exactly the rows
	 * the superclass counts.
	 */
	public BasketProductsAdapter(Activity context, ArrayList<OverlayProductItem> items, View.OnClickListener buttonsClickListener) {
		super(context, R.layout.item_offline_basket, items);
		this.context = context;
		this.items = items;
		this.buttonsClickListener = buttonsClickListener;
		aq = new AQuery(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OverlayProductItem item = items.get(position);
		LOG.d(TAG, "ProductsApdater::getView: at position: "+position);
		View view;
		final BasketProductsViewHolder viewHolder;
		
		// Only a fresh row is inflated and has its child views looked up. A recycled row takes its
		// holder from the tag set below, which saves repeated findViewById calls.
		if (convertView == null) {
			// inflate the layout
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.item_offline_basket, parent, false);
			
			// convenient holder pattern
			viewHolder = new BasketProductsViewHolder();
			viewHolder.ivImage = (ImageView) view.findViewById(R.id.ivImage);			
			viewHolder.pbImageProgress = (ProgressBar) view.findViewById(R.id.pbImageProgress);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.tvBrand = (TextView) view.findViewById(R.id.tvBrand);
			viewHolder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
			viewHolder.rbStars = (RatingBar) view.findViewById(R.id.rbStars);
			viewHolder.tvRatingCount = (TextView) view.findViewById(R.id.tvRatingCount);			
			viewHolder.ivMerchantLogo = (ImageView) view.findViewById(R.id.ivMerchantLogo);
			viewHolder.ivNavigationButton = (ImageView) view.findViewById(R.id.ivNavigationButton);
			viewHolder.ivFavoriteButton = (ImageView) view.findViewById(R.id.ivFavoriteButton);	
			viewHolder.ivDeleteItem = (ImageView) view.findViewById(R.id.ivDeleteItem);	
			
			// These listeners are set only on inflation, since every row uses the same listener
			// and a recycled row keeps it.
			viewHolder.ivNavigationButton.setOnClickListener(buttonsClickListener);
			viewHolder.ivFavoriteButton.setOnClickListener(buttonsClickListener);
			viewHolder.ivDeleteItem.setOnClickListener(buttonsClickListener);
			
			// put view to the holder
			view.setTag(viewHolder);
		}
		else {
			view = convertView;
			viewHolder = (BasketProductsViewHolder)view.getTag();
		}
		
		// Rebinds AQuery to this row, so the image requests below target this row's views.
		AQuery aqAdapterView = aq.recycle(convertView);
		
		viewHolder.tvTitle.setText(item.productName);	
		viewHolder.tvBrand.setText(item.productBrand);	
		viewHolder.tvDescription.setText(item.productDesc);	
		viewHolder.ivDeleteItem.setImageResource(R.drawable.bt_items_delete_selector);
		
		// The logo URL is derived from merchantId alone. Both images are cached in memory and on
		// file (the two true flags), and the product image shows pbImageProgress while it loads.
		String logoUrl = "http://static.brochure-cdn.example/img/logos/" + item.merchantId + "_l_t.png";
		aqAdapterView.id(viewHolder.ivMerchantLogo).image(logoUrl, true, true);
		aqAdapterView.id(viewHolder.ivImage).progress(viewHolder.pbImageProgress).image(item.imageURL, true, true);
		
		// Stars and the count text are set only for a positive rating, and cleared otherwise, so a
		// recycled row does not keep the previous item's rating.
		if (item.rating > 0) {
			viewHolder.rbStars.setRating(item.rating);	
			viewHolder.tvRatingCount.setText("(" + item.rating +")");
		}
		else {
			viewHolder.rbStars.setRating(0);
			viewHolder.tvRatingCount.setText("");
		}
		
		// Both branches set an icon, so a recycled row never keeps the previous item's favorite
		// state.
		if (item.isFavorite) {
			viewHolder.ivFavoriteButton.setImageResource(R.drawable.ic_btn_favorit_active_selector);			
		}
		else {
			viewHolder.ivFavoriteButton.setImageResource(R.drawable.ic_btn_favorit_normal_selector);			
		}
				
		return view;
	}
}
