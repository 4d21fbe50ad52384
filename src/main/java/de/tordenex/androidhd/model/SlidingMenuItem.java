package de.tordenex.androidhd.model;

import java.io.Serializable;

/**
 * represents an entry in the sliding menu 
 */
public class SlidingMenuItem implements Serializable {

	/**
	 * Fixed UID. Changing it stops previously serialized menu items from being read.
	 */
	private static final long serialVersionUID = 1997203824348978115L;

	/**
	 * name of the fragment
	 */
	public String fragmentName;
	
	/**
	 * id for the icon
	 */	
	public int icon;
	
	/**
	 * label for the entry
	 */
	public String label;
	
	/**
	 * is currently selected
	 */
	public boolean selected;
	
	/**
	 * creates an entry that is not selected
	 * @param aIcon id for the icon
	 * @param aLabel label for the entry
	 * @param aFragmentName name of the fragment
	 */
	public SlidingMenuItem(int aIcon, String aLabel, String aFragmentName) {
		icon = aIcon;
		label = aLabel;
		fragmentName = aFragmentName;
		selected = false;
	}
	
	@Override
	public String toString() {
		// Returns only the label, so list widgets that render toString show just the label text.
		return label;
	}
}
