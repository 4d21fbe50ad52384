/*
 * Holds a category response: status, code, message, request context and the array of category
 * items.
 */
package de.tordenex.androidhd.model;

public class CategoriesResult {
	public int code;
	public CategoryItem[] data;
	public String message;
	public int status;
	public RequestContext context;
}
