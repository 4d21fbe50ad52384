/*
 * Holds a location, branch and merchant together with status and request context. Every nested
 * object is created up front, so a freshly built instance has no null references.
 */
package de.tordenex.androidhd.model;

public class URLContextResult {
	
	/**
	 * A single shared empty instance; its fields are mutable, so a change made through one
	 * reference shows up for every user of NULL.
	 */
	public static URLContextResult NULL = new URLContextResult();
	
	public Data data = new Data();
	
	public int status;
	
	public int code;
	
	public String message = "Null Object";
	
	public RequestContext context = new RequestContext();

	@Override
	public String toString() {
		return "URLContextResult [data=" + data + ", status=" + status
				+ ", code=" + code + ", message=" + message + ", context="
				+ context + "]";
	}

	public static class Data {
		
		public LocationMP location = new LocationMP();
		public BranchItem branch = new BranchItem();
		public MerchantItem merchant = new MerchantItem();
		
		@Override
		public String toString() {
			return "Data [location=" + location + ", merchant=" + merchant
					+ ", branch=" + branch + "]";
		}
	}

}
