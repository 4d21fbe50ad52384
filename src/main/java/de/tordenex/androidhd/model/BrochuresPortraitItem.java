package de.tordenex.androidhd.model;

import java.io.Serializable;

public class BrochuresPortraitItem implements Serializable {
  private static final long serialVersionUID = 1997233424348978115L;
  public BrochureItem brochure;
  public BrochuresPortraitItem$ItemType type;
  public String label;
  public int merchantId;
  public int index;
  public BrochuresPortraitItem$HeaderData headerData;
  
  public BrochuresPortraitItem(BrochureItem brochure, BrochuresPortraitItem$ItemType type)
  {
    // Leaves index 0 and headerData null.
    this.brochure = brochure;
    this.type = type;
    this.label = "";
    this.merchantId = 0;
  }
  
  public BrochuresPortraitItem(BrochureItem brochure, BrochuresPortraitItem$ItemType type, String label, int merchantId) {
    this.brochure = brochure;
    this.type = type;
    this.label = label;
    this.merchantId = merchantId;
  }
  
  public BrochuresPortraitItem(BrochureItem brochure, BrochuresPortraitItem$ItemType type, String label, int merchantId, int index) {
    this.brochure = brochure;
    this.type = type;
    this.label = label;
    this.merchantId = merchantId;
    this.index = index;
  }
  
  /**
   * Throws NullPointerException when type is null.
   */
  public int getType()
  {
    return this.type.getValue();
  }
  
  @Override
  public String toString()
  {
    return "Item type: " + this.type + "label: " + this.label + " merchantId:" + this.merchantId + " brochure:" + this.brochure;
  }
}
