/*
 * Holds a merchants response: status, code, message, request context and the merchant array.
 */
package de.tordenex.androidhd.model;

public class MerchantsResult {
	public int code;
	public MerchantItem[] data;
	public String message;
	public int status;
	public RequestContext context;
}
