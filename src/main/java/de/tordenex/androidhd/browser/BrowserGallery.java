/*
 * Drives a thumbnail Gallery that is kept in step with a ViewPagerMP of reader pages.
 * initializeGallery must run first, because it stores the page-number converter, binds the adapter
 * and installs the listeners that the other calls rely on. Gallery positions are brochure page
 * numbers minus one, and BrowserPageNumberConverter translates them to and from pager positions. A
 * single Handler and the shared galleryRunnable field debounce both directions, so a new selection
 * or scroll cancels whichever delayed update is still pending.
 */
package de.tordenex.androidhd.browser;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.adapter.BrowserGalleryAdapter;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.view.ViewPagerMP;

import java.util.HashMap;
import java.util.Map;

public class BrowserGallery {
	private static final String TAG = BrowserGallery.class.getSimpleName();
	final Handler galleryHandler = new Handler();
	/**
	 * Holds the most recently posted delayed update from either onItemSelected or pageScrolled, so
	 * the next call of either can cancel it.
	 */
	Runnable galleryRunnable;
	private BrowserGalleryAdapter galleryAdapter;
	private final Activity activity;
	final Gallery gGallery;
	final ViewPagerMP viewPager;
	BrowserPageNumberConverter pagesNumbers;

	private String merchantName;

	public BrowserGallery(Activity activity, Gallery gallery, ViewPagerMP viewPager) {
		super();
		this.activity = activity;
		this.gGallery = gallery;
		this.viewPager = viewPager;
	}

	/**
	 * currentPage is a 1-based brochure page and is shifted to the 0-based gallery position, so
	 * page 1 selects thumbnail 0. Nothing is set up when gGallery is null, and pagesNumbers then
	 * stays null as well.
	 */
	public void initializeGallery(BrowserPageNumberConverter pagesNumbers, final ContentDetails content, final int currentPage) {
		if (gGallery != null) {
			this.pagesNumbers = pagesNumbers;

			if (content != null) {
				this.merchantName = content.merchantName;
			}

			if (FuncHelper.isTabletDevice(activity)) {
				// The cast requires the gallery to sit in a LinearLayout. On tablets its height is
				// set to 200dp, converted to pixels.
				LinearLayout.LayoutParams layoutParamsGallery = (LinearLayout.LayoutParams) gGallery.getLayoutParams();
				layoutParamsGallery.height = FuncHelper.convertDpToPixel(200, activity);
				gGallery.setLayoutParams(layoutParamsGallery);
			}

			galleryAdapter = new BrowserGalleryAdapter(activity, content);
			gGallery.setAdapter(galleryAdapter);
			gGallery.setSelection(currentPage - 1);
			gGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// A tap moves the pager at once and closes the thumbnail strip. Position 4 is
					// brochure page 5.
					viewPager.setCurrentItem(pagesNumbers.getViewPagerPosition(position + 1));
					gGallery.setVisibility(View.GONE);
				}
			});
			gGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView parent, View view, final int position, long arg3) {
					// Scrolling through thumbnails fires many selections. Only the last one
					// outlives the 2000 ms delay and moves the pager.
					galleryHandler.removeCallbacks(galleryRunnable);

					galleryRunnable = new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem(pagesNumbers.getViewPagerPosition(position + 1));
						}
					};

					galleryHandler.postDelayed(galleryRunnable, 2000);

				}

				@Override
				public void onNothingSelected(AdapterView parent) {
				}
			});
		}
	}

	public void pageScrolled(final int position, BrowserStates states) {
		galleryHandler.removeCallbacks(galleryRunnable);

		galleryRunnable = new Runnable() {
			@Override
			public void run() {
				// After the 100 ms delay the selection is applied through the gallery's own
				// message queue. In two-page mode, position 3 is brochure page 6, so thumbnail 5
				// is selected.
				gGallery.post(new Runnable() {
					@Override
					public void run() {
						gGallery.setSelection(pagesNumbers.getBrochurePageNumber(position) - 1);
					}
				});
			}
		};

		galleryHandler.postDelayed(galleryRunnable, 100);
	}

	public void show() {
		gGallery.setVisibility(View.VISIBLE);
		sendFlurryStatistics();
	}

	public void hide() {
		gGallery.setVisibility(View.GONE);
	}

	public boolean isVisible() {
		if (gGallery.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	private void sendFlurryStatistics() {
		Map<String, String> parameters = new HashMap<String, String>();
		// merchantName stays null when initializeGallery received no content, and the null value
		// goes into the map as is.
		parameters.put("merchantName", merchantName);
		FlurryAgent.logEvent("brochure_open_thumbnails", parameters);
	}
}
