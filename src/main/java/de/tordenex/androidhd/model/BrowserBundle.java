/*
 * Serializable value object that carries what is needed to open one brochure: merchant and content
 * ids, an optional starting page, a tan string, a zone group and per-page matching points. Each
 * constructor fills a different subset of fields. Fields a constructor leaves alone keep their
 * defaults: startingPageNumber -1, empty tan and className, and null matchingPages and zoneGroup.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class BrowserBundle implements Serializable {
	private static final long serialVersionUID = -3174172972097128547L;

	public int merchantId;
	public int contentId;
	public TreeMap<Integer, Map<String, BrochureItem.PointFMP[]>> matchingPages;

	/**
	 * -1 means no starting page was given; only the five-argument and BrochureItem constructors
	 * overwrite it.
	 */
	public int startingPageNumber = -1;
	public String tan = "";
	public ZoneGroup zoneGroup;
	public String className = "";


	public BrowserBundle(int merchantId, int contentId) {
		this.merchantId = merchantId;
		this.contentId = contentId;
	}


	public BrowserBundle(int merchantId, int contentId, int startingPageNumber, String tan, ZoneGroup zoneGroup) {
		this.merchantId = merchantId;
		this.contentId = contentId;
		this.startingPageNumber = startingPageNumber;
		this.tan = tan;
		this.zoneGroup = zoneGroup;
	}


	public BrowserBundle(int merchantId, int contentId, String tan, ZoneGroup zoneGroup) {
		this.merchantId = merchantId;
		this.contentId = contentId;
		this.tan = tan;
		this.zoneGroup = zoneGroup;
	}

    public BrowserBundle(BrochureItem brochureItem) {
        this.contentId = brochureItem.contentId;
        this.merchantId = brochureItem.merchantId;
        this.startingPageNumber = brochureItem.getFirstMatchingPageNumber();
        this.tan = brochureItem.tan;
        // The reference is shared, not copied, so changes made to the map through either object
        // are seen by both.
        this.matchingPages = brochureItem.matchingPages;
        this.zoneGroup = brochureItem.zoneGroup;
    }


	@Override
	public String toString() {
		return "BrowserBundle [merchantId=" + merchantId + ", contentId=" + contentId + ", startingPageNumber=" + startingPageNumber
				+ ", tan=" + tan + "]";
	}
}
