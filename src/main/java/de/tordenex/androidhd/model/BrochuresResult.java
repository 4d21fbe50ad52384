/*
 * Response envelope for a brochure request: status, code, message, cache lifetime in seconds,
 * request context and the brochure array. toString prints the array through Arrays.toString, which
 * gives null for a null array.
 */
package de.tordenex.androidhd.model;

import java.util.Arrays;

@SuppressWarnings("javadoc")
public class BrochuresResult {
	public int status;
	public int code;
	public String message;
	public int cacheLifetimeSecs;
	public RequestContext context;
	public BrochureItem[] data;

	@Override
	public String toString() {
		return "BrochuresResult [status=" + status + ", code=" + code
				+ ", message=" + message + ", cacheLifetimeSecs="
				+ cacheLifetimeSecs + ", context=" + context + ", data="
				+ Arrays.toString(data) + "]";
	}
}
