/*
 * Menu entry recognised by its type only; it adds no fields beyond SlidingMenuItem.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemIntent extends SlidingMenuItem {

	private static final long serialVersionUID = -1915494123468248540L;

	public SlidingMenuItemIntent(int aIcon, String aLabel, String aFragmentName) {
		super(aIcon, aLabel, aFragmentName);
	}
}
