/*
 * Menu entry that carries a URL alongside the usual icon, label and fragment name.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemWebView extends SlidingMenuItem {
	private static final long serialVersionUID = -1915494415468248540L;
	public String url;
	public SlidingMenuItemWebView(int aIcon, String aLabel, String aFragmentName, String aUrl) {
		super(aIcon, aLabel, aFragmentName);
		url = aUrl;
	}
}
