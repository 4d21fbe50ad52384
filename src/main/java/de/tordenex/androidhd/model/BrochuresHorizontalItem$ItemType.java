package de.tordenex.androidhd.model;

/**
 * The int value is what getValue returns for each constant.
 */
public enum BrochuresHorizontalItem$ItemType
{
  UNDEFINED(-1), 
  BROCHURES(0), 
  BUTTON_BACKGROUND(1), 
  OTHER(2), 
  HEADER(3), 
  PRODUCTS(4);
  
  private final int value;
  
  private BrochuresHorizontalItem$ItemType(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
