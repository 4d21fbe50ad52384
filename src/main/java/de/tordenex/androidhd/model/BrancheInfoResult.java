/*
 * Response envelope carrying status, code, message and request context around a single BranchItem;
 * toString lists every field.
 */
package de.tordenex.androidhd.model;

public class BrancheInfoResult {
	public int status;
	public int code;
	public String message;
	public BranchItem data;
	public RequestContext context;

	@Override
	public String toString() {
		return "BrancheInfoResult [status=" + status + ", code=" + code + ", message=" + message
				+ ", data=" + data + ", context=" + context + "]";
	}
}
