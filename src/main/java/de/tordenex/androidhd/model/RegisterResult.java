/*
 * Models a registration result as nested Serializable objects. It holds a payload with service
 * URL, device and user details and update intervals, plus status fields. It also holds a context
 * with session data, an info box and an info banner. Most levels have a toString that the parent's
 * toString concatenates.
 */
package de.tordenex.androidhd.model;

import java.io.Serializable;

public class RegisterResult implements Serializable {

	private static final long serialVersionUID = -7359931123499153102L;
	public Data data;
	public int status;
	public int code;
	public String message;
	public int cacheLifetimeSecs;
	public Context context;
	
	@Override
	public String toString() {
		return "RegisterResult [data=" + data + ", status=" + status
				+ ", code=" + code + ", message=" + message
				+ ", cacheLifetimeSecs=" + cacheLifetimeSecs + ", context="
				+ context + "]";
	}	

	public static class Data implements Serializable {
		
		public String serviceURL;
		
		public String appVersion;
		
		public String deviceId;
		
		public LocationMP location;
		
		public User user;
		
		public int notificationUpdateFrequencySec;
		
		public int widgetUpdateFrequencySec;

		/**
		 * Prints only serviceURL, appVersion, deviceId and location; user and both frequency
		 * fields are left out of the text.
		 */
		@Override
		public String toString() {
			return "Data [serviceURL=" + serviceURL + ", appVersion="
					+ appVersion + ", deviceId=" + deviceId + ", location="
					+ location + "]";
		}	

		/**
		 * Declared as an inner class, so each instance is bound to an enclosing Data object.
		 */
		public class User implements Serializable {
			
			public String email;
		}
	}

	public static class Context implements Serializable {

		public String sessionName;
		
		public String sessionId;
		
		public int profileId;
		
		public InfoBox infoBox;	
		
		public InfoBanner infoBanner;

		@Override
		public String toString() {
			return "Context [sessionName=" + sessionName + ", sessionId="
					+ sessionId + ", profileId=" + profileId + ", infoBox="
					+ infoBox + ", inforBanner=" + infoBanner + "]";
		}		

		public static class InfoBox implements Serializable {

			public String text;
			public String url;
			
			@Override
			public String toString() {
				return "InfoBox [text=" + text + ", url=" + url + "]";		
			}
		}

		public static class InfoBanner implements Serializable {

			public String text;
			public String title;
			public String linkTarget;
			/**
			 * Refers to the nested InfoBanner.Data below, not to RegisterResult.Data, because the
			 * inner name shadows the outer one.
			 */
			public Data data;
			
			@Override
			public String toString() {
				return "InfoBanner [text=" + text + ", title=" + title
						+ ", linkTarget=" + linkTarget + ", data=" + data + "]";
			}	

			public static class Data implements Serializable {

				public int merchantId;
				public int brochureId;
				
				/**
				 * Prints only brochureId; merchantId is not included.
				 */
				@Override
				public String toString() {
					return "Data [brochureId=" + brochureId + "]";
				}	
			}
		}
	}
}
