/*
 * Response envelope for login auth with status, code, message and context, but no data payload.
 */
package de.tordenex.androidhd.model;

public class LoginAuthResult {
	public int status;
	public int code;
	public String message;
	public RequestContext context;

	@Override
	public String toString() {
		return "LoginAuthResult [status=" + status + ", code=" + code + ", message=" + message
				+ ", context=" + context + "]";
	}
}
