/*
 * Holds a location search response: status, code, message, request context and the array of
 * matching locations.
 */
package de.tordenex.androidhd.model;

public class LocationSearchResult {
	/**
	 * One search hit; zip is an int here, while LocationMP keeps zip as a String.
	 */
	public static class LocationSearchItem {
		public String area;
		public String city;
		public String countryCode;
		public String label;
		public double lat;
		public double lng;
		public int locationId;
		public String nameNormalized;
		public long numberOfInhabitants;
		public int zip;
	}


	public int code;
	public LocationSearchItem[] data;
	public String message;
	public int status;
	public RequestContext context;
}
