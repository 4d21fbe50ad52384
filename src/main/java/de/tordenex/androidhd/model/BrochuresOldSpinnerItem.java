/*
 * Spinner entry that is either a checkable favorites toggle with no zone group, or a zone-group
 * choice that cannot be checked and starts unchecked.
 */
package de.tordenex.androidhd.model;

public class BrochuresOldSpinnerItem
{
  public String label;
  public ZoneGroup zoneGroup;
  public boolean isChecked;
  public boolean isCheckable;
  
  public BrochuresOldSpinnerItem() {}
  
  /**
   * isFavorites becomes the initial checked state.
   */
  public BrochuresOldSpinnerItem(String label, boolean isFavorites)
  {
    this.label = label;
    this.zoneGroup = null;
    this.isChecked = isFavorites;
    this.isCheckable = true;
  }
  
  public BrochuresOldSpinnerItem(String label, ZoneGroup zoneGroup) {
    this.label = label;
    this.zoneGroup = zoneGroup;
    this.isChecked = false;
    this.isCheckable = false;
  }
}
