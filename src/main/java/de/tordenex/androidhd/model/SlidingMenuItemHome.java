/*
 * Home menu entry that adds a large icon id to its parent's fields and starts unselected.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemHome extends SlidingMenuItem {
	private static final long serialVersionUID = -1915494415468248540L;
	public int iconLarge;
	public SlidingMenuItemHome(int aIcon, int aIconLarge, String aLabel, String aFragmentName) {
		super(aIcon, aLabel, aFragmentName);
		iconLarge = aIconLarge;
	}
}
