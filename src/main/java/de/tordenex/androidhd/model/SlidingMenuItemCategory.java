/*
 * Menu entry tied to a category id that also carries a large icon id; like its parent, it starts
 * unselected.
 */
package de.tordenex.androidhd.model;

public class SlidingMenuItemCategory extends SlidingMenuItem {
	private static final long serialVersionUID = -1915494415468248540L;
	public int categoryId;
	public int iconLarge;
	public SlidingMenuItemCategory(int aIcon, int aIconLarge, String aLabel, String aFragmentName, int aCategoryId) {
		super(aIcon, aLabel, aFragmentName);
		categoryId = aCategoryId;
		iconLarge = aIconLarge;
	}
}
