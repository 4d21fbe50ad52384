/*
 * Session, profile, user and location details that come with a server response; toString lists
 * every field.
 */
package de.tordenex.androidhd.model;

public class RequestContext {

	public String sessionName;

	public String sessionId;

	public int profileId;
	
	public int userId;
	
	public String email;

	public LocationMP location;
	
	@Override
	public String toString() {
		return "RequestContext [sessionName=" + sessionName + ", sessionId="
				+ sessionId + ", profileId=" + profileId + ", userId=" + userId
				+ ", email=" + email + ", location=" + location + "]";
	}	
}
