package de.tordenex.androidhd.model;

public class BrochuresPortraitItem$HeaderData
{
  public int logo;
  
  public String subtitle;
  
  public String locationStr;
  
  public BrochuresPortraitItem$HeaderData(int logo, String subtitle, String locationStr)
  {
    this.logo = logo;
    this.subtitle = subtitle;
    this.locationStr = locationStr;
  }
}
