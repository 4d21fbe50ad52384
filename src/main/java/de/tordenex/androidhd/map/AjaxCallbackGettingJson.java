/*
 * Receives a JSON list of branch nodes and turns the visible ones into map markers with downloaded
 * icons. onReceive copies the "data" array and records the visible map bounds. It prunes the
 * shared marker map when it grows too large. For each node inside the bounds that has no marker
 * yet, it looks for the icon first in the LRU memory cache and then in AQuery's cache. A cached
 * icon is passed straight to an AjaxCallbackAddingMarker; otherwise that callback downloads the
 * icon, which is kept on file for a week. The callback then adds the marker under the shared
 * markers lock, keyed by branch id.
 */
package de.tordenex.androidhd.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjaxCallbackGettingJson extends AQCallback<JSONObject> {

	final static String TAG = AjaxCallbackGettingJson.class.getSimpleName();
	final GoogleMap map;
	/**
	 * Marker map keyed by branch id; the caller passes it in, and callbacks created here add and
	 * remove entries under its monitor.
	 */
	final ConcurrentHashMap<Integer, MarkerContainer> markers;
	private final AQuery aq;
	private LatLngBounds bounds;
	private Vector<JSONObject> data;

	final Activity activity;
	final LruCache<String, Bitmap> memoryCache;
	
	public AjaxCallbackGettingJson(Activity activity, GoogleMap map,
			ConcurrentHashMap<Integer, MarkerContainer> markers, AQuery aq,
			LruCache<String, Bitmap> memoryCache) {

		this.map = map;
		this.markers = markers;
		this.aq = aq;
		this.activity = activity;
		this.memoryCache = memoryCache;
	}

	@Override
	public void onReceive(String url, JSONObject json, AjaxStatus status) {

		if (json != null && json.has("data")) {

			data = new Vector<JSONObject>();

			try {

				JSONArray arr = json.getJSONArray("data");

				for (int i = 0; i < arr.length(); i++) {

					data.add(arr.getJSONObject(i));

				}

				LOG.v(TAG, "Total Nodes: " + arr.length());

				// Must be set before the pruning below, because removeMarkersOutOfView reads this
				// field.
				bounds =  map.getProjection().getVisibleRegion().latLngBounds;

				// Two thresholds: above 300, only off-screen markers go; if still above 600, all
				// markers are cleared. Example: 700 markers with 50 off-screen leaves 650, so
				// everything is removed and rebuilt.
				if (markers.size() > 300) 
					removeMarkersOutOfView();
				
				if (markers.size() > 600)
					removeMarkers();

				LOG.v("marker", "Number of markers:" + markers.size());
				

				for (JSONObject o : data) {

					LatLng res = new LatLng(o.getDouble("lat"),
							o.getDouble("lng"));

					Integer branchId = o.getInt("id");
					String iconUrl = "http://static.leaflets.example/marker/"
							+ o.getInt("mapIconType") + "/"
							+ o.getInt("merchantId") + ".png";

					LOG.v(TAG, "iconUrl:" + iconUrl);

					// Nodes already marked are skipped here, but two pending downloads for one
					// branch can both get through; the marker callback checks again under the
					// lock.
					if (bounds.contains(res) && (markers.get(branchId) == null)) {

						Bitmap bmp = getBitmapFromMemCache(iconUrl);
						
						if (bmp == null)
						    bmp = aq.getCachedImage(iconUrl);
						else
							LOG.i(TAG, "is mem cached");

						if (bmp != null) {

							// Icon already available, so the marker callback is invoked directly
							// with a fresh status instead of issuing a request.
							new AjaxCallbackAddingMarker (this, o).callback(iconUrl, bmp,
									new AjaxStatus());

						} else {

							AQCallback<Bitmap> cb = new AjaxCallbackAddingMarker(this,  o);

							// cache for one week
							cb.url(iconUrl).type(Bitmap.class)
									.policy(AQuery.CACHE_PERSISTENT)
									.expire(DateUtils.WEEK_IN_MILLIS)
									.fileCache(true);

							aq.ajax(cb);

						}

					}

				}
				
			} catch (JSONException e) {
				LOG.e(TAG , "Problem parsing json: " + e.getMessage(),e);
				// Markers already added for earlier entries stay on the map; parsing stops at the
				// first bad node.
				status.invalidate();
			}

			LOG.v("marker", "Refreshed (" + data.size() + ")");

		} else {
			LOG.w(TAG, "Error in AjaxCallbackGettingJson():"
					+ status.getCode() + status.getError());
		}

	}

	/**
	 * Removing entries while iterating is allowed by ConcurrentHashMap's weakly consistent
	 * iterator. Each removed entry also has its marker taken off the map.
	 */
	final void removeMarkersOutOfView() {
		synchronized (markers) {
			Set<Map.Entry<Integer, MarkerContainer>> entries = markers
					.entrySet();
			for (Map.Entry<Integer, MarkerContainer> entry : entries) {
				Marker m = entry.getValue().marker;
				Integer key = entry.getKey();

				if (!bounds
						.contains(m.getPosition())) {
					m.remove();
					markers.remove(key);

				}
			}

		}

	}
	
	private void removeMarkers() {
		synchronized (markers) {
			Collection<MarkerContainer> v = markers.values();
			for (MarkerContainer mc : v) {
				mc.marker.remove();
			}
			markers.clear();
		}

	}
	
	private Bitmap getBitmapFromMemCache(String key) {
			return memoryCache.get(key);
	}
	
	/**
	 * The check and put happen under the cache's lock, so the first bitmap stored for a URL is
	 * kept and later ones are dropped.
	 */
	final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		
		synchronized (memoryCache) {
		if (getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
		}
	}
	
	
	/**
	 * Holds the fields of one node for use after the icon arrives. If parsing fails part way, the
	 * fields set before the failure keep their values. A missing "name" therefore still yields a
	 * marker with an empty name and street, while a missing id leaves branchId null.
	 */
	class AjaxCallbackAddingMarker extends AQCallback<Bitmap> {
		
		final AjaxCallbackGettingJson owner;
		
		private Integer branchId = null;
		private Integer merchantId = null;
		private LatLng coordinate = null;
		private String merchantName = "";
		private String street = "";
		
		
		  AjaxCallbackAddingMarker(AjaxCallbackGettingJson caller, JSONObject json) {
			
			this.owner = caller;
	    	
	        try {

				this.coordinate = new LatLng(
						json.getDouble("lat"),
						json.getDouble("lng"));

				this.branchId = json.getInt("id");
				this.merchantId = json.getInt("merchantId");
				this.merchantName = json.getString("name");
				this.street = json.getString("street");

	        } catch (JSONException e) {
				LOG.v(TAG, "Incorrect coordinate: "
						+ e.getMessage());
			}

		}
	
		@Override
		public synchronized void onReceive(String url, Bitmap bmp, AjaxStatus status) {
			
			if (branchId != null && merchantId != null && coordinate != null && bmp != null) {
				
				synchronized (owner.markers) {
					
			       // Another callback for the same branch may have added its marker first.
			       if (owner.markers.get(branchId) != null) return;

					
					try {

						owner.addBitmapToMemoryCache(url, bmp);

						int diameter = FuncHelper.convertDpToPixel(bmp.getWidth() * 1, owner.activity);
						int height = FuncHelper.convertDpToPixel(bmp.getHeight() * 1, owner.activity);

						BitmapDescriptor descriptor = BitmapDescriptorFactory
								.fromBitmap(Bitmap.createScaledBitmap(bmp,
										diameter, height, true));

						Marker m = owner.map.addMarker(new MarkerOptions()
								.position(this.coordinate).icon(descriptor));

						MarkerContainer mc = new MarkerContainer(this.merchantName, this.street, branchId,
								merchantId, m);

						owner.markers.put(this.branchId, mc);
					

					} catch (Exception | OutOfMemoryError e) {
						LOG.e(TAG,
								"Memory allocation error in  BitmapDescriptorFactory.fromBitmap"
										+ e.getMessage(), e);
						owner.removeMarkersOutOfView();
						owner.memoryCache.evictAll();
						System.gc();
					}
				}
			} else {
				// Incomplete node data or a missing bitmap invalidates the status, and no marker
				// is added.
				status.invalidate();
			}

		}
		
	}
}
