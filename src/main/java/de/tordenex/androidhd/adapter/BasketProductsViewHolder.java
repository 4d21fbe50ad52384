/*
 * Holds the child views of one basket row, looked up once when BasketProductsAdapter inflates the
 * row and kept in its tag for reuse.
 */
package de.tordenex.androidhd.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

class BasketProductsViewHolder {
	ImageView ivImage;
	ProgressBar pbImageProgress;
	TextView tvTitle;
	TextView tvBrand;
	TextView tvDescription;
	RatingBar rbStars;
	TextView tvRatingCount;
	ImageView ivFavoriteButton;
	ImageView ivDeleteItem;
	ImageView ivMerchantLogo;
	ImageView ivNavigationButton;
}
