/*
 * One entry of a portrait brochure list: a brochure together with its row kind, label, merchant
 * id, position index and header data. The constructors differ only in how many of these they set,
 * and none sets headerData.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public class BrochuresPortraitItem implements Serializable {
  private static final long serialVersionUID = 1997233424348978115L;
  public BrochureItem brochure;
  public ItemType type;
  public String label;
  public int merchantId;
  public int index;
  public HeaderData headerData;
  
  /**
   * The label becomes empty, and merchantId and index become 0.
   */
  public BrochuresPortraitItem(BrochureItem brochure, ItemType type)
  {
    this.brochure = brochure;
    this.type = type;
    this.label = "";
    this.merchantId = 0;
  }
  
  public BrochuresPortraitItem(BrochureItem brochure, ItemType type, String label, int merchantId) {
    this.brochure = brochure;
    this.type = type;
    this.label = label;
    this.merchantId = merchantId;
  }
  
  public BrochuresPortraitItem(BrochureItem brochure, ItemType type, String label, int merchantId, int index) {
    this.brochure = brochure;
    this.type = type;
    this.label = label;
    this.merchantId = merchantId;
    this.index = index;
  }
  
  /**
   * Returns the int code of type; a null type throws NullPointerException.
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

public enum ItemType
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
   * Shares the value 7 with MERCHANT_FOOTER, so getType returns the same number for both.
   */
  MERCHANT_HEADER(7);
  
  private final int value;
  
  private ItemType(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return this.value;
  }
}

/**
 * Header row content: a logo value, a subtitle and a location string.
 */
public static class HeaderData
{
  public int logo;
  
  public String subtitle;
  
  public String locationStr;
  
  public HeaderData(int logo, String subtitle, String locationStr)
  {
    this.logo = logo;
    this.subtitle = subtitle;
    this.locationStr = locationStr;
  }
}
}
