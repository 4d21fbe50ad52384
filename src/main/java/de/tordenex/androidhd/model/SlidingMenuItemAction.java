/*
 * A menu entry set apart from its parent only by its type; it adds no state.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemAction extends SlidingMenuItem {

	private static final long serialVersionUID = -1915494122368248540L;

	public SlidingMenuItemAction(int aIcon, String aLabel, String aFragmentName) {
		super(aIcon, aLabel, aFragmentName);
	}
}
