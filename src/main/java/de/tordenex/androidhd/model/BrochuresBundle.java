/*
 * Serializable description of a brochure category: its id, the menu id it belongs to, its display
 * name and two icon values. The no-arg constructor leaves every field at its default, with
 * categoryName already set to the empty string.
 */
package de.tordenex.androidhd.model;

import de.tordenex.androidhd.ui.SlidingMenuListFragment;

import java.io.Serializable;

public class BrochuresBundle implements Serializable {
  private static final long serialVersionUID = 6274158550725535881L;
  public int categoryId;
  public SlidingMenuListFragment.Id menuId;
  public String categoryName = "";
  public int categoryIcon;
  public int categoryIconLarge;

  public BrochuresBundle() {}

  public BrochuresBundle(int categoryId, SlidingMenuListFragment.Id menuId, String categoryName, int categoryIcon, int categoryIconLarge)
  {
    this.categoryId = categoryId;
    this.menuId = menuId;
    this.categoryName = categoryName;
    this.categoryIcon = categoryIcon;
    this.categoryIconLarge = categoryIconLarge;
  }
}
