/*
 * Resolves device fixes, city names and location ids into LocationMP values by calling server
 * endpoints built from appState.urls, parsing the JSON replies and passing results to an
 * OnLocationProviderMPListener. Every request disables AQuery's memory and file caches. All
 * requests run asynchronously except registerLocationRemotelySync, which uses aq.sync.
 * requestZipForCity feeds its first search hit into getLocationForCountryCodeAndZip. Both register
 * methods save a changed location in AppPreferences and then ask the DataProvider to reload
 * location-dependent cached data.
 */
package de.tordenex.androidhd.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.location.LocationProviderMP.CountryCode;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSync {

    static final String TAG = LocationSync.class.getSimpleName();

    private final AQuery aq;
    private final OnLocationProviderMPListener listener;
    final GlobalVars appState;
    final AppPreferences appPrefs;

    /**
     * The listener may be null, because the three forwarders at the bottom check it before every
     * call.
     */
    public LocationSync(final Context context, final OnLocationProviderMPListener listener) {
        this.listener = listener;
        this.aq = new AQuery(context);
        // The application object must be a GlobalVars, or this cast throws a ClassCastException
        // while the object is being constructed.
        this.appState = (GlobalVars) context.getApplicationContext();
        this.appPrefs = new AppPreferences(context);
    }

    /**
     * Latitude, longitude and timestamp come from the given fix, not from the reply. Reply fields
     * that are absent default to empty strings, 0 or "DE".
     */
    public void getLocationMPFromLocation(final Location location)  {
        String url = appState.urls.getLocationGet(location);
        LOG.v(TAG, "getLocationMPFromLocation():" + url);
        AQCallback<JSONObject> callback = new AQCallback<JSONObject>() {
            @Override
            public void onReceive(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        LOG.v(TAG, url + " " + json.toString() +" "+ status.getMessage());
                        // A reply without a "data" object is turned into an exception so it takes
                        // the same failure path as a parse error.
                        JSONObject data = json.has("data") ? json.getJSONObject("data") : null;
                        if (data != null) {
                            String area = data.has("area") ? data.getString("area") : "";
                            String city = data.has("city") ? data.getString("city") : "";
                            String countryCode = data.has("countryCode") ? data.getString("countryCode") : "DE";
                            int locationId = data.has("locationId") ? data.getInt("locationId") : 0;
                            String zip = data.has("zip") ? data.getString("zip") : "";
                            LocationMP locationMP = new LocationMP(area, city, countryCode,
                                        location.getLatitude(), location.getLongitude(),
                                        locationId, zip);
                            // The fix's own time is passed on, so the listener can tell how old
                            // the position is.
                            onGotLocation(locationMP, location.getTime());
                        } else {
                            throw new Exception("getLocationMPFromLocation() data is null");
                        }
                    } catch (Exception error) {
                        LOG.e(TAG, error.getMessage(), error);
                        // Any failure here, including a wrongly typed field, is reported to the
                        // listener with the provider flag set to false.
                        onGettingLocationFailure(false);
                    }
                } else {
                    LOG.w(TAG, "error in onLocationChanged(Location location) - error parsing http request");
                    onGettingLocationFailure(false);
                }
            }
        };
        callback.url(url).type(JSONObject.class);
        // With both caches off, every call reaches the server and the result always reflects its
        // current answer.
        aq.ajax(callback.memCache(false).fileCache(false));
    }

    /**
     * A null locationMP sends nothing and never touches the stored location. The reply is parsed
     * into a new LocationMP. A JSONException is only logged.
     */
    public void registerLocationRemotely(final LocationMP locationMP, final DataProvider dataProvider) {
        if (locationMP != null) {
            String url = appState.urls.getLocationSet(locationMP);
            LOG.v(TAG, "registerLocationRemotely():" + url);
            AQCallback<JSONObject> callback = new AQCallback<JSONObject>() {
                @Override
                public void onReceive(String url, JSONObject json, AjaxStatus status) {
                    try {
                        LocationMP newLocationMP = new LocationMP(json);
                        LocationMP oldLocationMP = appState.getLocationMP();
                        // The check compares the stored location with the requested one, not with
                        // the reply. Registering the location that is already stored therefore
                        // skips both the save and the cache reload.
                        if (!oldLocationMP.isEqual(locationMP)) {
                            appPrefs.setLocation(newLocationMP);
                            // The reload runs only after the new location is saved, so the
                            // reloaded data is built for the updated location.
                            dataProvider.reloadCachedJsonsDependentOnLocation();
                        }
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error parsing LocationMP", e);
                    }
                }
            };
            callback.url(url).type(JSONObject.class);
            aq.ajax(callback.memCache(false).fileCache(false));
        }
    }

    /**
     * This works like registerLocationRemotely but identifies the location by id. Because it uses
     * aq.sync, the calling thread blocks until the reply has been handled.
     */
    public void registerLocationRemotelySync(final int locationId, final DataProvider dataProvider) {
        String url = appState.urls.getLocationSet(locationId);
        LOG.v(TAG, "registerLocationRemotely():" + url);
        AQCallback<JSONObject> callback = new AQCallback<JSONObject>() {
            @Override
            public void onReceive(String url, JSONObject json, AjaxStatus status) {
                try {
                    LocationMP newLocationMP = new LocationMP(json);
                    LocationMP oldLocationMP = appState.getLocationMP();
                    // Here the stored location is compared by id alone.
                    if (!oldLocationMP.isEqual(locationId)) {
                        appPrefs.setLocation(newLocationMP);
                        dataProvider.reloadCachedJsonsDependentOnLocation();
                    }
                } catch (JSONException e) {
                    LOG.e(TAG, "Error parsing LocationMP", e);
                }
            }
        };
        callback.url(url).type(JSONObject.class);
        aq.sync(callback.memCache(false).fileCache(false));
    }

    /**
     * If the country is null or the city is empty, nothing is requested and the listener is never
     * called.
     */
    public void requestZipForCity(final CountryCode countryCode, final String city) {
        if (countryCode != null && !TextUtils.isEmpty(city)) {
            String url = appState.urls.getLocationSearch(countryCode, city);
            LOG.v(TAG, "requestZipForCity():" + url);
            AQCallback<JSONObject> callback = new AQCallback<JSONObject>() {
                @Override
                public void onReceive(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            LOG.v(TAG, url + " " + json.toString() +" "+ status.getMessage());
                            JSONArray array = json.getJSONArray("data");
                            // An empty result list is only logged, so the listener hears nothing
                            // back.
                            if (array.length() == 0) {
                                LOG.i(TAG, "requestZipForCity: no results for this search");
                            } else {
                                // Only the first search hit is used; the rest are ignored.
                                JSONObject jsonObject = (JSONObject) array.get(0);
                                if (jsonObject != null) {
                                    int locationId = jsonObject.getInt("locationId");
                                    String label = jsonObject.getString("label");
                                    // The hit's locationId goes into the zip parameter of the
                                    // follow-up lookup.
                                    getLocationForCountryCodeAndZip(countryCode, locationId);
                                    // This fires before the asynchronous location lookup above has
                                    // answered. The label therefore always arrives before the
                                    // matching onGotLocation.
                                    onGotZipForCity(label);
                                } else {
                                    LOG.e(TAG, "JSONObject jsonObject = (JSONObject) jsonArray.get(0); == null!");
                                }
                            }
                        } catch (Exception error) {
                            // Failures in the search are only logged, unlike
                            // getLocationMPFromLocation, which reports them to the listener.
                            LOG.e(TAG, error.getMessage(), error);
                        }
                    } else {
                        LOG.w(TAG, "error in requestZipForCity - reult empty");
                    }
                }
            };
            callback.url(url).type(JSONObject.class);
            aq.ajax(callback.memCache(false).fileCache(false));
        }
    }

    /**
     * There is no device fix here, so the coordinates must come from the reply. Errors are only
     * logged, never reported through onGettingLocationFailure.
     */
    public void getLocationForCountryCodeAndZip(final CountryCode countryCode, final int zip)  {
        String url = appState.urls.getLocationGet(countryCode, zip);
        LOG.v(TAG, "getLocationForCountryCodeAndZip():" + url);
        AQCallback<JSONObject> callback = new AQCallback<JSONObject>() {
            @Override
            public void onReceive(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        LOG.v(TAG, url + " " + json.toString() +" "+ status.getMessage());
                        JSONObject data = json.has("data") ? json.getJSONObject("data") : null;
                        if (data != null) {
                            String area = data.has("area") ? data.getString("area") : "";
                            String city = data.has("city") ? data.getString("city") : "";
                            String countryCode = data.has("countryCode") ? data.getString("countryCode") : "DE";
                            // lat and lng have no defaults. If either is missing, a JSONException
                            // is thrown and caught below.
                            double lat = data.getDouble("lat");
                            double lng = data.getDouble("lng");
                            int locationId = data.has("locationId") ? data.getInt("locationId") : 0;
                            String zip = data.has("zip") ? data.getString("zip") : "";
                            LocationMP locationMP = new LocationMP(area, city, countryCode,
                                        lat, lng,
                                        locationId, zip);
                            // A time of 0 tells the listener that this location came from a lookup
                            // rather than a timed fix.
                            onGotLocation(locationMP, 0L);
                        } else {
                            throw new Exception("getLocationMPFromLocation() data is null");
                        }
                    } catch (Exception error) {
                        LOG.e(TAG, error.getMessage(), error);
                    }
                } else {
                    LOG.w(TAG, "error in getLocationForCountryCodeAndZip - result empty");
                }
            }
        };
        callback.url(url).type(JSONObject.class);
        aq.ajax(callback.memCache(false).fileCache(false));
    }

    /**
     * These forwarders let the callbacks report results without checking for a null listener each
     * time.
     */
    final void onGotLocation(final LocationMP location, final long time) {
        if (listener != null) listener.onGotLocation(location, time);
    }

    final void onGettingLocationFailure(boolean isLocationProviderEnabled) {
        if (listener != null) listener.onGettingLocationFailure(isLocationProviderEnabled);
    }

    final void onGotZipForCity(String label) {
        if (listener != null) listener.onGotZipForCity(label);
    }

}
