/*
 * Serializable location with area, city, country code, coordinates, id and zip. It can be built
 * from values, built from a JSON response or left at its defaults, and offers getters, setters and
 * a conversion to a Maps LatLng. The equality helpers compare either locationId alone or city
 * alone.
 */
package de.tordenex.androidhd.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMP implements Serializable {
	@SuppressWarnings("unused")
	private static final String TAG = LocationMP.class.getSimpleName();


	private String area = "";
	private String city = "";
	private String countryCode = "DE";
	/**
	 * With the no-argument constructor the coordinates stay 0,0 and zip stays "0"; the JSON
	 * constructor falls back to different values.
	 */
	private double lat = 0;
	private double lng = 0;
	private int locationId = 0;
	private String zip = "0";


    public LocationMP() {
    }

	public LocationMP(String area, String city, String countryCode, double lat, double lng, int locationId, String zip) {
		super();
		this.area = area;
		this.city = city;
		this.countryCode = countryCode;
		this.lat = lat;
		this.lng = lng;
		this.locationId = locationId;
		this.zip = zip;
	}


	/**
	 * Reads from the nested "data" object; if jo is null or has no "data", every field keeps its
	 * declared default. Missing keys fall back per field: empty area, city and zip, countryCode
	 * "DE", locationId 0, and coordinates 52.5205, 13.40842 instead of 0,0. A "data" value that is
	 * not an object, or a present key of the wrong type, throws JSONException.
	 */
	public LocationMP(JSONObject jo) throws JSONException {
		if (jo != null) {
			JSONObject data = null;
			if (jo.has("data")) {
				data = jo.getJSONObject("data");
			}

			if (data != null) {
				this.area = data.has("area") ? data.getString("area") : "";

				this.city = data.has("city") ? data.getString("city") : "";

				this.countryCode = data.has("countryCode") ? data.getString("countryCode") : "DE";

				this.locationId = data.has("locationId") ? data.getInt("locationId") : 0;

				this.zip = data.has("zip") ? data.getString("zip") : "";

				this.lat = data.has("lat") ? data.getDouble("lat") : 52.5205;

				this.lng = data.has("lng") ? data.getDouble("lng") : 13.40842;
			}

		}
	}

	public String getArea() {
		return area;
	}


	public void setArea(String area) {
		this.area = area;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getCountryCode() {
		return countryCode;
	}


	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}


	public double getLat() {
		return lat;
	}


	public void setLat(double lat) {
		this.lat = lat;
	}


	public double getLng() {
		return lng;
	}


	public void setLng(double lng) {
		this.lng = lng;
	}


	public int getLocationId() {
		return locationId;
	}


	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}


	public String getZip() {
		return zip;
	}


	public void setZip(String zip) {
		this.zip = zip;
	}


	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}


	@Override
	public String toString() {
		return "Location [area=" + area + ", city=" + city + ", countryCode=" + countryCode + ", lat=" + lat + ", lng=" + lng
				+ ", locationId=" + locationId + ", zip=" + zip + "]";
	}


	/**
	 * Compares only locationId, so two locations that both have id 0 match whatever their cities
	 * are.
	 */
	public boolean isEqual(LocationMP location) {
		return location != null && location.locationId == this.locationId;
	}


	public boolean isEqual(int locationId) {
		return locationId == this.locationId;
	}


	/**
	 * A null argument gives false. If the other location's city is null, calling equals on it
	 * throws NullPointerException.
	 */
	public boolean isEqualCity(LocationMP location) {
		return location == null ? false : location.city.equals(city);
	}
}
