/*
 * Serializable brochure record built on MerchandiseItem, whose contentId and merchantId it sets.
 * The constructor fills defaults so fields can be read before anything else assigns them: zero
 * numbers, empty strings, an image ratio of 1.0, the construction time for all four dates and new
 * ImageURL objects. matchingPages stays null until assigned and feeds getFirstMatchingPageNumber,
 * and PointFMP is the point type stored in it.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class BrochureItem extends MerchandiseItem implements Serializable {

	private static final long serialVersionUID = -7359931566399153102L;

	public ImageURL image;
	public ImageURL logo;
	public BranchItem branch;
	/**
	 * Starts as UNDEFINED rather than null.
	 */
	public ZoneGroup zoneGroup = ZoneGroup.UNDEFINED;
	public int contentTypeId;
	public String contentTitle;
	public double imageRatio;
	public boolean isFavorite;
	public boolean wasWatched;
	public boolean isNew;
	public String merchantName;
	public int merchantCategoryId;
	public int numberOfPages;
	public int rating;
	public Date showFrom;
	public Date showTo;
	public int temporaryWeight;
	public Date validFrom;
	public Date validTo;
	public int parentId;
	public String tan;
	/**
	 * Sorted by integer key, so firstEntry yields the lowest; each key holds string-keyed point
	 * arrays.
	 */
	public TreeMap<Integer, Map<String, PointFMP[]>> matchingPages;
	public double distance;

	public BrochureItem() {
		contentId = 0;
		contentTitle = "";
		contentTypeId = 0;
		imageRatio = 1.0;
		isFavorite = false;
		isNew = false;
		merchantId = 0;
		merchantName = "";
		merchantCategoryId = 0;
		numberOfPages = 0;
		rating = 0;
		showFrom = new Date();
		showTo = new Date();
		temporaryWeight = 0;
		validFrom = new Date();
		validTo = new Date();
		parentId = 0;
		image = new ImageURL();
		logo = new ImageURL();
	}

	/**
	 * Returns the lowest key of matchingPages, or -1 when the map is null or empty: keys {12, 3,
	 * 7} give 3.
	 */
	public int getFirstMatchingPageNumber() {
		int first = -1;

		if (matchingPages != null && matchingPages.size() > 0)
			try {
				first = matchingPages.firstEntry().getKey();
			} catch (Exception ex) {
			}

		return first;
	}

	@Override
	public String toString() {
		return "BrochureItem [contentId=" + contentId + ", contentTitle="
				+ contentTitle + ", contentTypeId=" + contentTypeId
				+ ", imageRatio=" + imageRatio + ", isFavorite=" + isFavorite
				+ ", isNew=" + isNew + ", merchantId=" + merchantId
				+ ", merchantName=" + merchantName + ", merchantCategoryId="
				+ merchantCategoryId + ", numberOfPages=" + numberOfPages
				+ ", rating=" + rating + ", showFrom=" + showFrom + ", showTo="
				+ showTo + ", temporaryWeight=" + temporaryWeight
				+ ", validFrom=" + validFrom + ", validTo=" + validTo
				+ ", parentId=" + parentId + ", image=" + image + ", logo="
				+ logo + ", matchingPages=" + matchingPages + ", distance="
				+ distance + "]";
	}

/**
 * Serializable float x,y pair; its only constructor copies another point.
 */
public static class PointFMP implements Serializable {
	private static final long serialVersionUID = 3128777116595163766L;
	public float x, y;

	public PointFMP(PointFMP point) {
		x = point.x;
		y = point.y;
	}

	@Override
	public String toString() {
		return "PointFMP [x=" + x + ", y=" + y + "]";
	}

}
}
