/*
 * Text-only menu entry whose icon is 0 and whose fragment name is empty.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemLabel extends SlidingMenuItem {

	private static final long serialVersionUID = -1915494415461238540L;

	public SlidingMenuItemLabel(String aLabel) {
		super(0, aLabel, "");
	}
}
