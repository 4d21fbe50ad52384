/*
 * One horizontal row of merchandise items, typed by ItemType and identified by an int itemId built
 * from the merchant and the items added. Merchant-based rows start from merchantId times 1,000,000
 * and grow as addItem or addItems append; button-background and header rows get a fixed or random
 * id instead.
 */
package de.tordenex.androidhd.model;

import java.util.Date;
import java.util.ArrayList;

public class BrochuresHorizontalItem {
  public ItemType type = ItemType.BROCHURES;
  public HeaderData headerData;
  public MerchantData merchantData;
  /**
   * Only addItem and addItems update itemId as items arrive.
   */
  private ArrayList<MerchandiseItem> items = new ArrayList<MerchandiseItem>();
  public int merchantId = -100;
  public String label = "";
  
  private int itemId;
  
  public BrochuresHorizontalItem(int merchantId)
  {
    this.merchantId = merchantId;
    // Computed in int arithmetic: merchantId 3 gives 3,000,000, while magnitudes above 2147 wrap
    // past the int range.
    this.itemId = (1000000 * merchantId);
  }
  
  public BrochuresHorizontalItem(int merchantId, String label)
  {
    this.merchantId = merchantId;
    this.label = label;
    this.itemId = (1000000 * merchantId);
  }
  
  /**
   * Types other than BUTTON_BACKGROUND and HEADER leave itemId at 0 and label empty.
   */
  public BrochuresHorizontalItem(ItemType type, int merchantId)
  {
    this.type = type;
    this.merchantId = merchantId;
    if (type == ItemType.BUTTON_BACKGROUND) {
      this.itemId = Integer.MAX_VALUE;
    } else if (type == ItemType.HEADER) {
      // A random non-negative int plus 100, then negated, so header ids fall below zero, apart
      // from positive merchant-based ids.
      this.itemId = (-((int)(Math.random() * Integer.MAX_VALUE) + 100));
    }
  }
  
  @Override
  public String toString()
  {
    return "BrochuresHorizontalItem [items=" + this.items + ", merchantId=" + this.merchantId + ", label=" + this.label + "]";
  }
  
  public int getMerchantId()
  {
    return this.merchantId;
  }
  
  public int getItemId()
  {
    return this.itemId;
  }
  
  /**
   * Adds contentId divided by the new item count plus one, in integer steps: merchant 3 starts at
   * 3,000,000; contentId 900 makes size 1 and adds 900/2 = 450; then contentId 600 makes size 2
   * and adds 600/3 = 200, giving 3,000,650.
   */
  public void addItem(MerchandiseItem merchandiseItem)
  {
    this.items.add(merchandiseItem);
    this.itemId += merchandiseItem.contentId / (this.items.size() + 1);
  }
  
  /**
   * Same id update as addItem, applied per product in list order.
   */
  public void addItems(ArrayList<ProductItem> products) {
    for (MerchandiseItem item : products) {
      this.items.add(item);
      this.itemId += item.contentId / (this.items.size() + 1);
    }
  }
  
  /**
   * Returns the live list; items added through it leave itemId unchanged.
   */
  public ArrayList<MerchandiseItem> getItems() {
    return this.items;
  }

/**
 * Row kinds with fixed int codes read through getValue.
 */
public enum ItemType
{
  UNDEFINED(-1), 
  BROCHURES(0), 
  BUTTON_BACKGROUND(1), 
  OTHER(2), 
  HEADER(3), 
  PRODUCTS(4);
  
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

public static class HeaderData {
  public int logo;
  public int logoLarge;
  public LocationMP location;
  public Date date;
  
  public HeaderData(int logo, int logoLarge, LocationMP location, Date date) {
    this.logo = logo;
    this.logoLarge = logoLarge;
    this.location = location;
    this.date = date;
  }
}

public static class MerchantData {}
}
