/*
 * Response envelope whose data is an array of BranchItem; BrowserBranches reads the length of data
 * to choose between the list and the no-results text.
 */
package de.tordenex.androidhd.model;

import java.util.Arrays;

public class NearestBranchesInfo {
	public int status;
	public int code;
	public String message;
	public BranchItem[] data;
	public RequestContext context;

	@Override
	public String toString() {
		return "NearestBranchesInfo [status=" + status + ", code=" + code + ", message=" + message
				+ ", data=" + Arrays.toString(data) + ", context=" + context + "]";
	}
}
