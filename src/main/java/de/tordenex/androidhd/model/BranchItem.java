/*
 * Holds one branch record behind getters; only branchId and merchantId are public. getMarkerURL
 * builds the map icon address from the icon type and the merchant id.
 */
package de.tordenex.androidhd.model;

import de.tordenex.androidhd.GlobalVars;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A branch of a merchant as the server sends it; distance in km from the requested point.
 */
public class BranchItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after changes that keep the
	 * fields compatible.
	 */
	private static final long serialVersionUID = -3964829311532093478L;
	public int branchId;
	public int merchantId;
	private String name;
	private String street;
	private String zip;
	private String city;
	private String phone;
	private String[] businessHours;
	private double distance;
	private double lat;
	private double lng;
	/**
	 * Chooses the marker path segment in getMarkerURL; toString leaves it out.
	 */
	private int mapIconType;

	public BranchItem() {
	}

	public String getBranchName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String[] getBranchBusinessHours() {
		return businessHours;
	}

	public double getDistance() {
		return distance;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getMarkerURL() {
		// Example: icon type 2 and merchant 15 give the base URL followed by "2/15.png".
		return GlobalVars.STATIC_MARKER_BASE_URL + mapIconType + "/" + merchantId + ".png";
	}

	@Override
	public String toString() {
		// Arrays.toString prints the hours' contents rather than an array reference.
		return "BranchItem [branchId=" + branchId + ", merchantId=" + merchantId + ", name=" + name
				+ ", street=" + street + ", zip=" + zip + ", city=" + city + ", phone=" + phone
				+ ", businessHours=" + Arrays.toString(businessHours) + ", distance=" + distance
				+ ", lat=" + lat + ", lng=" + lng + "]";
	}
}
