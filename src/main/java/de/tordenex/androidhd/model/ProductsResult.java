/*
 * Response envelope holding an array of products plus status, code, message and request context.
 */
package de.tordenex.androidhd.model;

public class ProductsResult {
	
	public ProductItem[] data;
	public int status;
	public int code;
	public String message;
	public RequestContext context;	

}
