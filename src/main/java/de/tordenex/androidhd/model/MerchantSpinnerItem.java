/*
 * Pairs a display label with one of three filter values: ALL, TOP or FAVORITE.
 */
package de.tordenex.androidhd.model;

public class MerchantSpinnerItem {
	public static enum Filter {
		ALL, TOP, FAVORITE;
	}


	public String label;
	public Filter filter;


	public MerchantSpinnerItem() {
	}


	public MerchantSpinnerItem(String label, Filter filter) {
		this.label = label;
		this.filter = filter;
	}
}
