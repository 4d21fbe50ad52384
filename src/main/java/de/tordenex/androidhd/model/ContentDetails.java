/*
 * Extends a brochure with a description, a subtitle and an array of pages, each page holding a
 * list of overlays. An overlay is a clickable point or area on a page, with an action, a
 * triggering event and optional video or product data. getImgUrl builds per-page image URLs from
 * the inherited image base URL and extension. hasOverlays scans every page for an overlay whose
 * action is not OTHER.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ContentDetails extends BrochureItem implements Serializable {
	@SuppressWarnings("unused")
	private static final String TAG = ContentDetails.class.getSimpleName();
	private static final long serialVersionUID = 1997203824348974115L;

	/**
	 * The no-argument constructor starts with an empty list, while the other keeps whatever list
	 * it is given, including null.
	 */
	public static class Page implements Serializable {

		private static final long serialVersionUID = 1997203111238974115L;

		public ArrayList<Overlay> overlays;


		public Page(ArrayList<Overlay> overlays) {
			super();
			this.overlays = overlays;
		}


		public Page() {
			overlays = new ArrayList<Overlay>();
		}


		@Override
		public String toString() {
			return "Page [overlays=" + overlays + "]";
		}
	}


	public enum Action {
		LINK, EXTERNAL_LINK, POPUP, OTHER;
	}


	public enum Event {
		CLICK, OTHER;
	}


	public enum Type {
		POINT, AREA, OTHER;
	}


	/**
	 * The point constructor fills area with an empty RectF and the area constructor fills point
	 * with an empty PointF, so only the field that matches type carries real geometry. The
	 * no-argument constructor leaves every reference null, and no constructor sets action, so it
	 * stays null until assigned.
	 */
	public static class Overlay implements Serializable {
		private static final long serialVersionUID = 1887203824348974115L;

		public static class OverlayData implements Serializable {

			public enum DataType {
				/**
				 * Each value carries the lowercase text that toString returns and that getEnum
				 * parses back.
				 */
				VIDEO("video"), PRODUCT("product"), OTHER("other");

				private final String text;


				private DataType(final String text) {
					this.text = text;
				}


				@Override
				public String toString() {
					return text;
				}


				/**
				 * Only the exact lowercase strings "video" and "product" match; any other text,
				 * including "Video", gives OTHER. A null argument throws NullPointerException,
				 * because a switch on a String dereferences it.
				 */
				public static DataType getEnum(String type) {
					DataType rType;
					switch (type) {
					case "video":
						rType = DataType.VIDEO;
						break;
					case "product":
						rType = DataType.PRODUCT;
						break;
					default:
						rType = OTHER;
						break;
					}
					return rType;
				}
			}

			/**
			 * One media source; the empty-string defaults are always overwritten by the
			 * constructor's arguments, which may be null.
			 */
			public static class Uri implements Serializable {
				public String src = "";
				public String type = "";


				public Uri(String src, String type) {
					super();
					this.src = src;
					this.type = type;
				}

			}

			private static final long serialVersionUID = 1887203543543974115L;

			public DataType type;
			public String url;
			/** Image URL for items. */
			public String imageURL;
			/** Title for items. */
			public String title;
			/** Display text for items. */
			public String linkText;
			/** Description for items. */
			public String description;
			/** ID of product. */
			public int productId;
			/** Price of item. */
			public float price;
			/** Currency for price. */
			public String currency;
			/** Source objects with src and type properties. */
			public ArrayList<Uri> sources = new ArrayList<Uri>();


			@Override
			public String toString() {
				return "OverlayData [currency=" + currency + ", description=" + description + ", imageURL=" + imageURL + ", linkText="
						+ linkText + ", price=" + price + ", productId=" + productId + ", title=" + title + ", type=" + type + ", url="
						+ url + "]";
			}

		}

		public int contentId;
		/** Action on selected element */
		public Action action;
		/** Event to trigger */
		public Event eventHandler;
		/** Number of page where to find overlay */
		public int pageNumber;
		/** Element type */
		public Type type;
		public String url;
		public OverlayData data;
		public PointF point;
		public RectF area;


		public Overlay(int contentId, Event eventHandler, int pageNumber, Type type, String url, OverlayData data,
				PointF point) {
			super();
			this.contentId = contentId;
			this.eventHandler = eventHandler;
			this.pageNumber = pageNumber;
			this.type = type;
			this.url = url;
			this.data = data;
			this.point = point;
			area = new RectF();
		}


		public Overlay(int contentId, Event eventHandler, int pageNumber, Type type, String url, OverlayData data, RectF area) {
			super();
			this.contentId = contentId;
			this.eventHandler = eventHandler;
			this.pageNumber = pageNumber;
			this.type = type;
			this.url = url;
			this.data = data;
			point = new PointF();
			this.area = area;
		}


		public Overlay() {
		}


		@Override
		public String toString() {
			return "Overlay [contentId=" + contentId + ", action=" + action + ", eventHandler=" + eventHandler + ", pageNumber="
					+ pageNumber + ", type=" + type + ", url=" + url + ", data=" + data + ", point=" + point
					+ ", area=" + area + "]";
		}
	}

	public String contentDescription;

	/**
	 * Entries may be null; hasOverlays skips them.
	 */
	public Page[] pages;

	public String contentSubtitle;


	public ContentDetails() {
	}


	/**
	 * Builds baseURL/size/page.extension, padding the size to two digits and the page to three.
	 * For example, thumbnailSize 2 and page 7 with extension "jpg" give base/02/007.jpg. Wider
	 * numbers are not cut, so a size of 150 stays 150.
	 */
	public String getImgUrl(int thumbnailSize, int page) {
		return image.baseURL + "/" + String.format("%02d", thumbnailSize) + "/" + String.format("%03d", page) + "." + image.extension;
	}


	/**
	 * Walks the pages from last to first and returns true at the first non-null overlay whose
	 * action is not OTHER; an overlay whose action was never set (null) also counts. Null pages
	 * and null overlay lists are skipped, but a null pages array throws NullPointerException.
	 */
	public boolean hasOverlays() {
		for (int i = pages.length - 1; i >= 0; i--) {
			Page page = pages[i];
			if (page == null) {
				continue;
			}

			if (page.overlays != null) {
				for (Overlay overlay : page.overlays) {
					if (overlay != null && overlay.action != Action.OTHER) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
