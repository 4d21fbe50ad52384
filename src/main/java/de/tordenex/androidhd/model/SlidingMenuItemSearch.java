/*
 * Menu entry that carries a search query string alongside the usual icon, label and fragment name.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemSearch extends SlidingMenuItem {
	private static final long serialVersionUID = -1915494415468248540L;
	public String query;
	public SlidingMenuItemSearch(int aIcon, String aLabel, String aFragmentName, String aQuery) {
		super(aIcon, aLabel, aFragmentName);
		query = aQuery;
	}
}
