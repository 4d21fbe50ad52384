/*
 * Places hotspot images over one or two brochure pages to mark search matches. loadSearchOverlays
 * asks getListOfCoordinatesPerPage for each shown page's points, converted from percent into
 * fractions. It then adds one invisible 1x1 ImageView per point to rlOverlaysContainer, stores it
 * in overlayImages and calls addOverlay. addOverlay posts work to the UI queue that later reads
 * the container size, fits the page image into it, and gives each hotspot its final size, margins
 * and visibility. The posted runnables look their view up in overlayImages, so each slot is filled
 * before addOverlay is called for it.
 */
package de.tordenex.androidhd.browser;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem.PointFMP;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Map;

public class BrowserPageSearchOverlay
{
	final static String TAG = BrowserPageSearchOverlay.class.getSimpleName();

	/**
	 * First index is the shown page slot (0 for the left or only page, 1 for the right), second is
	 * the point's position in that page's list.
	 */
	SearchOverlayContainer[][] overlayImages;
	
	final boolean isSinglePage;
	final ContentDetails contentDetails;
	final RelativeLayout rlOverlaysContainer;
	private final SherlockFragmentActivity activity;
	private final int brochurePageNumber;
			
	public BrowserPageSearchOverlay(SherlockFragmentActivity activity, boolean isSinglePage, ContentDetails contentDetails, RelativeLayout rlOverlaysContainer, int brochurePageNumber) {
		this.activity = activity;
		this.isSinglePage = isSinglePage;
		this.contentDetails = contentDetails;
		this.rlOverlaysContainer = rlOverlaysContainer;
		this.brochurePageNumber = brochurePageNumber;
	}
	
	private ArrayList<PointFMP> getListOfCoordinatesPerPage(Integer index)
	{
		// matchingPages is keyed one above the index given, so index 0 reads key 1; a missing key
		// or a null value yields an empty list.
		int pageIndex = index + 1;
		ArrayList<PointFMP> listOfCoordinates = new ArrayList<PointFMP>();
		if(contentDetails.matchingPages.containsKey(pageIndex))
		{
			Map<String, PointFMP[]> coordinates = null;
			
			try
			{
				coordinates = contentDetails.matchingPages.get(pageIndex);
			}
			catch(Exception e)
			{
				LOG.w(TAG, "getListOfCoordinatesPerPage()", e);
			}
			
			if(coordinates != null)
			{				
				// Points from all keys of the page are merged into one list, in the map's own
				// iteration order.
				for (String key : coordinates.keySet()) 
				{
					PointFMP[] value = coordinates.get(key);
					for (int i = 0; i < value.length; i++) 
					{
						PointFMP e = new PointFMP(value[i]);
						
						// Copies are scaled from percent to fractions, so the stored points stay unchanged
						e.x = (float) (e.x / 100.0);  
						e.y = (float) (e.y / 100.0);
						// Example: a stored point (50, 20) is added as (0.5, 0.2).
						listOfCoordinates.add(e);
					}    	 			   	
				}
			}
		}
		
		return listOfCoordinates;
	}

	public boolean loadSearchOverlays() 
	{
		boolean success = true;
		
		// Returns false only when there is no search data; otherwise it returns true, even if
		// building an overlay failed below.
		if((contentDetails != null) && (contentDetails.matchingPages != null))
		{
			int pagesToLoad = 2;
			// pageIndex starts one below brochurePageNumber and advances with i, so two-page mode
			// covers brochurePageNumber and the following page.
			int pageIndex = brochurePageNumber - 1;
			if(isSinglePage)
			{
				// we do not add second overlay
				pagesToLoad = 1;
			}
						
			overlayImages = new SearchOverlayContainer[pagesToLoad][];
			
			for (int i = 0; i < pagesToLoad; i++, pageIndex++) 
			{
				ArrayList<PointFMP> listOfCoordinates = getListOfCoordinatesPerPage(pageIndex);
				overlayImages[i] = new SearchOverlayContainer[listOfCoordinates.size()];
				try
				{
					for (int j = 0; j < listOfCoordinates.size(); j++)
					{
						PointFMP p = listOfCoordinates.get(j); 
						ImageView image = new ImageView(activity);
						image.setBackgroundResource(R.drawable.brochure_swipe_hotspot);
						image.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
						image.setVisibility(View.INVISIBLE);
						rlOverlaysContainer.addView(image, j);
						
						// The stored page number is the zero-based pageIndex, which addOverlay
						// uses to choose the left or right half.
						SearchOverlayContainer container = new SearchOverlayContainer(image, pageIndex, j);
						overlayImages[i][j] = container;
						addOverlay(i, j, p);
					}
				}
				catch(Exception e)
				{
					// Any failure while adding views detaches the whole overlay container from its
					// FrameLayout parent, and the loop then moves on to the next page.
					LOG.e(TAG, "loadOverlays() error:" + e.getMessage(), e);
					FrameLayout parent = (FrameLayout)rlOverlaysContainer.getParent();
					parent.removeView(rlOverlaysContainer);
				}
			}
		}
		else
		{
			success = false;
		}
		return success;
	}
	
	private void addOverlay(final int leftOrRightPage, final int index, final PointFMP overlay)
	{		
		// Two nested posts defer the work to later UI-thread messages, so the container's width
		// and height are read then, not during loadSearchOverlays.
		rlOverlaysContainer.post(new Runnable()
		{			
			@Override
			public void run() 
			{
				overlayImages[leftOrRightPage][index].image.post(new Runnable()
				{
					@Override
					public void run() 
					{
						ImageView image = overlayImages[leftOrRightPage][index].image;
						int pageNumber = overlayImages[leftOrRightPage][index].pageNumber;
						
						int webViewHeight = rlOverlaysContainer.getHeight();
						int webViewWidth  = rlOverlaysContainer.getWidth();					
						// viewRatio is the view's width to height. ratio is the image's width to
						// height, doubled when two pages are shown side by side.
						double viewRatio = (double)webViewWidth / webViewHeight;					
						double ratio = contentDetails.imageRatio;
						
						if(!isSinglePage) { ratio *= 2;}
						
						int imgHeight = webViewHeight;
						int imgWidth  = (int) Math.round(imgHeight * ratio);
						
						// When the image is relatively wider than the view, it is fitted to the
						// width instead: a 1000x600 view with ratio 2.0 gives a 1000x500 image.
						if(ratio > viewRatio) 
						{
							// image is taking all possible width of web view
							LOG.v(TAG, "ratio < 1");
							imgWidth  = webViewWidth;
							imgHeight = (int) Math.round(imgWidth / ratio);
						}
						
						// Both hotspot sides scale with the view height; a 600-pixel-high view
						// gives a 189x247 hotspot.
						int containerHeight = (int) (webViewHeight * 0.412); 
						int containerWidth  = (int) (webViewHeight * 0.315);
						
						// The fitted image is centred in the view; with two pages, an even
						// pageNumber shifts the origin to the right half.
						int imageLeft = (webViewWidth / 2) - (imgWidth / 2);
						int imageTop = (webViewHeight / 2) - (imgHeight / 2);
									
						if(!isSinglePage && (pageNumber % 2 == 0))
						{
							imageLeft = imageLeft + (imgWidth / 2);
						}
						
						// Points are clamped so the hotspot, centred on them, stays inside one
						// page: with a 450x600 page and a 189x247 hotspot, the minimums are 94/450
						// and 123/600, so y 0.1 is moved to 123 pixels.
						final int   imgSinglePageWidth = isSinglePage ? imgWidth : (imgWidth / 2); 
						final float minOverlayX = (float)(containerWidth / 2) / imgSinglePageWidth;
						final float minOverlayY = (float)(containerHeight / 2) / imgHeight;
						
						int pointX = Math.round(overlay.x * imgSinglePageWidth);
						int pointY = Math.round(overlay.y * imgHeight);
						
						if(minOverlayX > overlay.x)
						{
							pointX = containerWidth / 2;							
						}
						
						if(minOverlayY > overlay.y)
						{
							pointY = containerHeight / 2;
						}				 						
						
						float maxOverlayX = (float)(imgSinglePageWidth - containerWidth / 2) / imgSinglePageWidth;						
						float maxOverlayY = (float)(imgHeight - containerHeight / 2) / imgHeight;
											
						if(overlay.x > maxOverlayX)
						{
							pointX = Math.round(imgSinglePageWidth * maxOverlayX);
						}
						
						if(overlay.y > maxOverlayY)
						{
							pointY = Math.round(imgHeight * maxOverlayY);
						}
						
						LOG.v(TAG, "minOverlayX:" + minOverlayX + " overlay.x" + overlay.x + " maxOverlayX:" + maxOverlayX);
						
						LOG.v(TAG, "image:" + imgWidth + "x" + imgHeight + " ratio:" + ratio + " ratio2:" + viewRatio);
				 		LOG.v(TAG, "container:" + webViewWidth + "x" + webViewHeight);
				 		LOG.v(TAG, "pointer:" + containerWidth + "x" + containerHeight);
				 		LOG.v(TAG, "coordinates: x0:" + imageLeft + " y0:" + imageTop);
				 		LOG.v(TAG, "coordinates: x1:" + pointX + " y1:" + pointY);
				 		LOG.v(TAG, "coordinates in window: x0:" + (imageLeft - containerWidth / 2  + pointX) + " y0:" + (imageTop - containerHeight / 2 + pointY));
				 	
				 		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);							 					
						// Margins put the hotspot's centre at the clamped point; for example,
						// imageLeft 500, pointX 225 and width 189 give a left margin of 631.
						relativeParams.setMargins(imageLeft - containerWidth / 2 + pointX, imageTop - containerHeight / 2 + pointY, 0, 0);
						image.setLayoutParams(relativeParams);
						image.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
	
	/**
	 * Pairs a hotspot view with the zero-based page index and its place in that page's point list.
	 */
	class SearchOverlayContainer
	{
		public int pageNumber, index;
		public ImageView image;
		
		public SearchOverlayContainer(ImageView image, int pageNumber, int index)
		{
			this.image = image;
			this.pageNumber = pageNumber;
			this.index = index;
		}

	}
}
