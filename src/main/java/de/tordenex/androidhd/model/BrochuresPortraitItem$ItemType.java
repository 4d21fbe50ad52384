package de.tordenex.androidhd.model;

public enum BrochuresPortraitItem$ItemType
{
  LABEL(0), 
  BROCHURE(1), 
  MORE(2), 
  SPACE(3), 
  HEADER(4), 
  FOOTER(5), 
  SEARCH_LABEL(6), 
  MERCHANT_FOOTER(7), 
  ADVERTISEMENT(8), 
  /**
   * Shares value 7 with MERCHANT_FOOTER, so getValue alone cannot tell the two apart.
   */
  MERCHANT_HEADER(7);
  
  private final int value;
  
  private BrochuresPortraitItem$ItemType(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
