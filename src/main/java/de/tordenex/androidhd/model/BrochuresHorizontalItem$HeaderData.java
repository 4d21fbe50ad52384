package de.tordenex.androidhd.model;

import java.util.Date;

/**
 * Plain holder filled once by its constructor.
 */
public class BrochuresHorizontalItem$HeaderData {
  public int logo;
  public int logoLarge;
  public LocationMP location;
  public Date date;
  
  public BrochuresHorizontalItem$HeaderData(int logo, int logoLarge, LocationMP location, Date date) {
    this.logo = logo;
    this.logoLarge = logoLarge;
    this.location = location;
    this.date = date;
  }
}
