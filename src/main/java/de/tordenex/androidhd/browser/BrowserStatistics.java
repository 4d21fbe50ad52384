/*
 * Sends brochure usage statistics through DataProvider and the Flurry and Adjust libraries.
 * actionBrowse turns the current and next page numbers into one- or two-page descriptors with
 * getTwoPageProperty, then decides which of the current pages to report. actionOpen starts the
 * timed Flurry event open_brochure that actionClose ends, so the two are meant to be called as a
 * pair. TwoPagesPageProperty getters throw IllegalOperationException when read in the wrong mode,
 * and actionBrowse catches that and only logs it.
 */
package de.tordenex.androidhd.browser;

import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.exception.IllegalOperationException;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.StatisticsAction;

import java.util.HashMap;
import java.util.Map;

public class BrowserStatistics 
{
	private static final String TAG = BrowserStatistics.class.getSimpleName();
	
	/**
	 * Pages pair as (page, page+1) except for page 1, a disallowed layout, or the last page of an
	 * even total; with 10 pages, 1 gives {1}, 4 gives {4,5}, 9 gives {9,10} and 10 gives {10}.
	 */
	private static TwoPagesPageProperty getTwoPageProperty(int page, int totalPages, boolean allowedToHaveTwoPages)
	{
		TwoPagesPageProperty p = new TwoPagesPageProperty();

		if(page == 1 || !allowedToHaveTwoPages)
		{
			// Left startpage or single page
			p.setOnlyPage(page);
		}
		else
		{
			if(page == totalPages && isEven(totalPages))
			{
				p.setOnlyPage(page);
			}
			else
			{
				p.setHasTwoPages(true);
				p.setPageLeft(page);
				p.setPageRight(page + 1);
			}
		}
		return p;
	}
	
	private static boolean isEven(int i)
	{
		return i % 2 == 0;
	}
	
	public static void actionBrowse(DataProvider dp, int contentId, int pageView, int newPageView, String referer, int imageCount, boolean isFirstOpening, boolean isFirstOpeningMysteryCampaign, BrowserStates states)
	{
		try {
			TwoPagesPageProperty currentPageProp = getTwoPageProperty(pageView, imageCount, states.areTwoImagesPerPage());
			// The next view may use two pages only when two pages are allowed but not shown now,
			// which is the layout opposite to the current one.
			TwoPagesPageProperty futurePageProp   = getTwoPageProperty(newPageView, imageCount, (states.allowTwoImagesPerPage() && !states.areTwoImagesPerPage()));

			// On this path the next view's descriptor is not used at all.
			if(!isFirstOpening)
			{
				// Count the current view directly
				if(currentPageProp.hasTwoPages())
				{
					dp.sendStatistic(contentId, currentPageProp.getPageLeft(), currentPageProp.getPageRight(), StatisticsAction.a2, referer);
				}
				else
				{
					dp.sendStatistic(contentId, currentPageProp.getOnlyPage(), StatisticsAction.a2, referer);
				}
				return;
			}

			/*
			 * Otherwise a current page is only counted if the future view does not show it as well.
			 */
			if(currentPageProp.hasTwoPages())
			{
				if(futurePageProp.hasTwoPages())
				{
					// nothing is counted while both views show two pages
					return;
				}
				else
				{	
					// Example: current {4,5} with next {4} sends only 5; current {4} with next
					// {4,5} or {4} sends nothing; current {3} with next {4} sends 3.
					if(futurePageProp.getOnlyPage() != currentPageProp.getPageLeft())
						dp.sendStatistic(contentId, currentPageProp.getPageLeft(), StatisticsAction.a2, referer);
					if(futurePageProp.getOnlyPage() != currentPageProp.getPageRight())
			    		dp.sendStatistic(contentId, currentPageProp.getPageRight(), StatisticsAction.a2, referer);
					return;
				}
			}
			else
			{
				if(futurePageProp.hasTwoPages())
				{
					if(currentPageProp.getOnlyPage() != futurePageProp.getPageLeft() && 
					   currentPageProp.getOnlyPage() != futurePageProp.getPageRight())
					{
						dp.sendStatistic(contentId, currentPageProp.getOnlyPage(), StatisticsAction.a2, referer);
					}
					return;
				}
				else
				{
					if(currentPageProp.getOnlyPage() != futurePageProp.getOnlyPage())
			    		dp.sendStatistic(contentId, currentPageProp.getOnlyPage(), StatisticsAction.a2, referer);
					return;
				}
			}
		} catch (IllegalOperationException e) {
			Log.e(TAG, "actionBrowse()" + e.getMessage());
		}
	}
	
	/**
	 * Flurry and Adjust both receive the same merchant and referer map; the open_brochure event is
	 * timed and stays open until actionClose ends it.
	 */
	public static void actionOpen(DataProvider dp, int contentId, int countPage, String merchantName, String referer, MerchantItem merchantItem, ZoneGroup zonegroup)
	{
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("merchantName", merchantItem.merchantNameNormalized);
		articleParams.put("merchantCategoryId", String.valueOf(merchantItem.defaultMerchantCategoryId));
		articleParams.put("referer", referer);
		articleParams.put("contentId", String.valueOf(contentId));
		articleParams.put("merchantId", String.valueOf(merchantItem.merchantId));
		
		// Flurry
		FlurryAgent.logEvent("open_brochure", articleParams, true);
		
		//Adjust
		Adjust.trackEvent("ADJUST_EVENT_TOKEN", articleParams);	
		
		// internal statistics
		dp.sendStatistic(contentId, countPage, StatisticsAction.a1, merchantName);
		
		// Highlight opens also log open_highlight with the same parameters in a separate map; a
		// null zonegroup skips this.
		if ( ZoneGroup.ANDROID_BROCHURE_HL.equals(zonegroup)) {
			Map<String, String> ccArticleParams = new HashMap<String, String>();
			ccArticleParams.put("merchantName", merchantItem.merchantNameNormalized);
			ccArticleParams.put("merchantCategoryId", String.valueOf(merchantItem.defaultMerchantCategoryId));
			ccArticleParams.put("referer", referer);
			ccArticleParams.put("contentId", String.valueOf(contentId));
			ccArticleParams.put("merchantId", String.valueOf(merchantItem.merchantId));
			FlurryAgent.logEvent("open_highlight", ccArticleParams);
		}
	}
	
	/**
	 * Sends the closing statistic for the page shown and ends the timed event started in
	 * actionOpen.
	 */
	public static void actionClose(DataProvider dp, int contentId, int pageView, String merchantName)
	{		
		dp.sendStatistic(contentId, pageView, StatisticsAction.a3, merchantName);
		FlurryAgent.endTimedEvent("open_brochure");
	}
	
	public static void appWillOpenUrl(Uri uri)
	{
		Adjust.appWillOpenUrl(uri);
	}

	/**
	 * Holds either one page or a left/right pair: the pair setters switch to two-page mode,
	 * setOnlyPage switches back, and each getter throws if called in the other mode.
	 */
	private static class TwoPagesPageProperty
	{
		private boolean hasTwoPages;
		
		private int pageLeft;
		private int pageRight;
		private int onlyPage;
		
		public final boolean hasTwoPages() {
			return hasTwoPages;
		}
		public final void setHasTwoPages(boolean hasTwoPages) {
			this.hasTwoPages = hasTwoPages;
		}
		public final int getPageLeft() throws IllegalOperationException {
			if(!hasTwoPages)
				throw new IllegalOperationException("hasTwoPages not allowed because hasTwoPages is false");
			
			return pageLeft;
		}
		public final void setPageLeft(int pageLeft) {
			this.hasTwoPages = true;
			this.pageLeft = pageLeft;
		}
		public final int getPageRight() throws IllegalOperationException {
			if(!hasTwoPages)
				throw new IllegalOperationException("getPageRight() not allowed because hasTwoPages is false");
			
			return pageRight;
		}
		public final void setPageRight(int pageRight) {
			this.hasTwoPages = true;
			this.pageRight = pageRight;
		}
		public final int getOnlyPage()  throws IllegalOperationException{
			if(hasTwoPages)
				throw new IllegalOperationException("getOnlyPage() not allowed because hasTwoPages is true");
			
			return onlyPage;
		}
		public final void setOnlyPage(int onlyPage) {
			this.hasTwoPages = false;
			this.onlyPage = onlyPage;
		}	
	}
}
