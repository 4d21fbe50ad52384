/*
 * Serializable product record with merchant, rating, descriptive text, image and shop link,
 * current and original price, and a favorite flag. It is built empty or through the partial
 * constructor.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public class OverlayProductItem implements Serializable {
	private static final long serialVersionUID = 4705887361525271054L;

	public int productId;
	public int productShoppingBasketId;
	public int merchantId;
	public String merchantName;
	public float rating;
	public int ratingCount;
	public String productName;
	public String productBrand;
	public String productDesc;
	public String imageURL;
	public String shopLink;
	public double price;
	public double originalPrice;
	public boolean isFavorite;


	public OverlayProductItem() {
	}


	/**
	 * The int rating is widened to float. productShoppingBasketId, ratingCount, shopLink, price
	 * and originalPrice are not set here, so they keep 0, 0, null, 0.0 and 0.0.
	 */
	public OverlayProductItem(int productId, String productName, boolean isFavorite, int merchantId, String merchantName,
							  String productBrand, String productDesc, int rating, String imageURL) {
		this.productId = productId;
		this.productName = productName;
		this.isFavorite = isFavorite;
		this.merchantId = merchantId;
		this.merchantName = merchantName;
		this.productBrand = productBrand;
		this.productDesc = productDesc;
		this.rating = rating;
		this.imageURL = imageURL;
	}


	@Override
	public String toString() {
		return "Product id: " + productId + "merchantName: " + merchantName;
	}
}
