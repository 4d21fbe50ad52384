/*
 * Caches the child views of one brochure row, found once when BrochuresOldAdapter inflates it and
 * stored in the row's tag. These include the five buttons wired to its listener.
 */
package de.tordenex.androidhd.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class BrochuresOldViewHolder {
	ImageView ivImage;
	ProgressBar pbImageProgress;
	TextView tvIndex;
	TextView tvTitle;
	TextView tvDescription;
	ImageView  ivStars;
	TextView tvNumberOfPages;
	TextView tvDistance;
	TextView tvExpiration;
	ImageView ivNavigationButton;
	ImageView ivFavoriteButton;
	LinearLayout llFacebookButton;
	TextView tvFilialenButton;
	TextView tvFavoritButton;
}
