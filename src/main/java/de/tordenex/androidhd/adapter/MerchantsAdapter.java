/*
 * Binds MerchantItem entries to list rows of two kinds: entries with a positive merchantId get a
 * row with a name, a favorite checkbox, an info button and a logo fetched over the network, while
 * all others get the plain second-level layout. Logos go through an in-memory LRU cache of bitmaps
 * keyed by URL. On a miss, AQuery downloads the logo with its file cache, and the callback stores
 * the bitmap so later rows asking for the same URL skip the request. The checkbox and info button
 * share the click listener given by the caller.
 */
package de.tordenex.androidhd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.misc.ViewHolder;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;

public class MerchantsAdapter extends ArrayAdapter<MerchantItem> {
	
	private static final String TAG = MerchantsAdapter.class.getSimpleName();
	/**
	 * Shared by every row; the download callback writes to it while holding the cache's own lock.
	 */
	final LruCache<String, Bitmap> memoryCache;
	private final ArrayList<MerchantItem> items;
	private final AQuery aq;
	private final LayoutInflater inflater;
	private final Context context;
	private final OnClickListener clickListener;
	
	public MerchantsAdapter(Context context, ArrayList<MerchantItem> data,
					        OnClickListener clickListener) {
		super(context, R.layout.activity_merchants_level1, data);
		items = data;
		this.clickListener = clickListener;
		aq = new AQuery(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		
		// maxMemory is in bytes, so this is kilobytes, the same unit sizeOf returns; a 64 MB heap
		// gives 65536 KB and a cache budget of 8192 KB.
		final int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = memClass / 8;
 
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// getByteCount exists only from API 12 on; older releases compute the same figure
				// by hand, e.g. a 100x100 ARGB_8888 logo is 400 row bytes times 100 rows, 40000
				// bytes, counted as 39 KB.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
					return bitmap.getByteCount() / 1024;
				else
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}
	
	@Override
	public int getItemViewType(int position) {
		// A merchantId of zero or below selects type 1; the two values must stay within the count
		// below so a recycled row always has the matching layout.
		if(items.get(position).merchantId > 0)
			return 0;
		else
			return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Lets the list hand back only a convertView of the same type, so the casts in getView
		// hold.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MerchantItem item = items.get(position);
		View rowView;
		switch(getItemViewType(position)) {
		case 0:
			rowView = (convertView == null) ? inflater
					.inflate(R.layout.activity_merchants_level1, parent, false)
					: convertView;
			
			CheckBox checkbox = ViewHolder.get(rowView,
					R.id.merchant_checkbox);
			TextView name = ViewHolder.get(rowView,
					R.id.merchant_name);
			ImageView logoImage = ViewHolder.get(rowView,
					R.id.merchant_logo);
			ProgressBar progress = ViewHolder.get(rowView,
					R.id.merchant_load_bar);
			ImageButton info = ViewHolder.get(rowView,
					R.id.merchant_info);
			
			checkbox.setOnClickListener(clickListener);
			
			// Posted to the row's message queue instead of run at once, so it runs after getView
			// has returned.
			rowView.post(FuncHelper.getTouchDelegateActionDp(checkbox,
					false, 10, 10, 10, 10));
			
			info.setOnClickListener(clickListener);
			
			String urlDef = "http://static.example/v_data/logos/"
					+ item.merchantId + "/" + item.merchantId + ".jpg";
			LOG.v(TAG, "getView(" + position + ")" + urlDef);
			loadImage(aq.recycle(convertView), logoImage, urlDef, progress);
			
			name.setText(item.merchantName);
			checkbox.setChecked(item.isFavorite);
			break;
		
		default:
			rowView = (convertView == null) ? inflater
					.inflate(R.layout.activity_merchants_level2, parent, false)
					: convertView;
			break;
		}
		return rowView;
	}
	
	private void loadImage(final AQuery aq, ImageView imageView, String imageUrl,
						   final ProgressBar progressBar) {
		
		// A cache hit is shown immediately and the progress bar hidden, with no request.
		Bitmap bitmap = memoryCache.get(imageUrl);
		
		if(bitmap != null) {
			aq.id(imageView).image(bitmap);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			BitmapAjaxCallback cb = new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
										AjaxStatus status) {
					super.callback(url, iv, bm, status);
					// On a failed load, AQuery's cached entry for the URL is dropped so a later
					// bind fetches it again; the progress bar stays visible.
					if(bm != null) {
						iv.setImageBitmap(bm);
						progressBar.setVisibility(View.INVISIBLE);
						synchronized(memoryCache) {
							memoryCache.put(url, bm);
						}
					} else
						aq.invalidate(url);
				}
			};
			// Clears the recycled row's old logo so another merchant's image is not shown while
			// this one loads.
			imageView.setImageBitmap(null);
			progressBar.setVisibility(View.VISIBLE);
			// AQuery's own memory cache is off because this adapter keeps its own; the persistent
			// file cache still keeps logos on disk.
			cb.url(imageUrl).policy(AQuery.CACHE_PERSISTENT)
					.fileCache(true).memCache(false);
			
			aq.id(imageView).image(cb);
		}
	}
}
