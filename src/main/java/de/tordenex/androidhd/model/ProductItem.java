/*
 * Carries one product as a plain data object: its placement in a theme world, the dates it may be
 * shown, merchant details and prices. Gson can fill it from JSON through the no-argument
 * constructor. The long constructor instead sets every field at once, including the merchantId
 * inherited from MerchandiseItem. Being Serializable, the whole object can be passed where Java
 * serialization is used.
 */
package de.tordenex.androidhd.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ProductItem extends MerchandiseItem implements Serializable {

	private static final long serialVersionUID = 3668339796212546056L;

	public int themeWorldId;
	
	public boolean active;
	
	public int orderOfWorld;
	
	public Date showFrom;
	
	public Date showTo;
	
	/**
	 * String fields start as empty strings, so an object built by the no-argument constructor, or
	 * a Gson result whose JSON lacks the key, holds "" rather than null; an explicit JSON null
	 * still yields null.
	 */
	public String title = "";
	
	public Date lastMod;
	
	public String teaserImageUrl = "";
	
	public String merchantName = "";
	
	public int themeWorldProductId;
	
	public int orderOfProduct;
	
	public int themeWorldProductProductId;
	
	/**
	 * Gson reads and writes this field under the JSON key productId, not contentId.
	 */
	@SerializedName("productId")
	public int contentId;

	public String currency = "";

	public String brand = "";

	public String imageURL = "";

	public String name = "";

	public double originalPrice;

	public String description = "";

	public String link = "";

	public double price;

	public String merchantTeaserImage = "";
	
	public ProductItem() {
	}	
	
	/**
	 * Assigns each parameter to its field; merchantId has no field in this class and is stored in
	 * the one declared by the superclass. Null strings passed here replace the empty-string
	 * defaults.
	 */
	public ProductItem(int themeWorldId, boolean active, int merchantId,
			int orderOfWorld, Date showFrom, Date showTo, String title,
			Date lastMod, String teaserImageUrl, String merchantName,
			int themeWorldProductId, int orderOfProduct,
			int themeWorldProductProductId, int contentId, String currency,
			String brand, String imageURL, String name, double originalPrice,
			String description, String link, double price,
			String merchantTeaserImage) {
		super();
		this.themeWorldId = themeWorldId;
		this.active = active;
		this.merchantId = merchantId;
		this.orderOfWorld = orderOfWorld;
		this.showFrom = showFrom;
		this.showTo = showTo;
		this.title = title;
		this.lastMod = lastMod;
		this.teaserImageUrl = teaserImageUrl;
		this.merchantName = merchantName;
		this.themeWorldProductId = themeWorldProductId;
		this.orderOfProduct = orderOfProduct;
		this.themeWorldProductProductId = themeWorldProductProductId;
		this.contentId = contentId;
		this.currency = currency;
		this.brand = brand;
		this.imageURL = imageURL;
		this.name = name;
		this.originalPrice = originalPrice;
		this.description = description;
		this.link = link;
		this.price = price;
		this.merchantTeaserImage = merchantTeaserImage;
	}

	@Override
	public String toString() {
		return "ProductItem [themeWorldId=" + themeWorldId + ", active="
				+ active + ", merchantId=" + merchantId + ", orderOfWorld="
				+ orderOfWorld + ", showFrom=" + showFrom + ", showTo="
				+ showTo + ", title=" + title + ", lastMod=" + lastMod
				+ ", teaserImageUrl=" + teaserImageUrl + ", merchantName="
				+ merchantName + ", themeWorldProductId="
				+ themeWorldProductId + ", orderOfProduct=" + orderOfProduct
				+ ", themeWorldProductProductId=" + themeWorldProductProductId
				+ ", contentId=" + contentId + ", currency=" + currency
				+ ", brand=" + brand + ", imageURL=" + imageURL + ", name="
				+ name + ", originalPrice=" + originalPrice + ", description="
				+ description + ", link=" + link + ", price=" + price
				+ ", merchantTeaserImage=" + merchantTeaserImage + "]";
	}	

}
