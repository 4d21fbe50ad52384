/*
 * Spinner entry pairing a display label with a menu id.
 */
package de.tordenex.androidhd.model;

import de.tordenex.androidhd.ui.SlidingMenuListFragment;

public class BrochuresSpinnerItem
{
  public String label;
  public SlidingMenuListFragment.Id menuId;
  
  public BrochuresSpinnerItem(String label, SlidingMenuListFragment.Id menuId) {
    this.label = label;
    this.menuId = menuId;
  }
}
