/*
 * Shows a Google map in a child map fragment, loads branch markers from a server for the area
 * around the camera, and opens a list of nearby branches when a marker is tapped. onAttach stores
 * the activity, and onCreate reads the start point and menu flag, sizes a bitmap cache and commits
 * the child map fragment. When the child reports its map, initializeMap registers this class for
 * camera and marker events. Camera moves may start a request that fills the shared markers map;
 * taps and the category filter read or clear it while holding its lock.
 */
package de.tordenex.androidhd.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BranchExtendedData;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MapComponentFragment extends SherlockFragment implements OnNavigationListener, OnCameraChangeListener, OnMarkerClickListener {

	final static String TAG = MapComponentFragment.class.getSimpleName();

	/**
	 * Bitmap cache handed to every marker request; sizeOf below measures its capacity in
	 * kilobytes.
	 */
	private LruCache<String, Bitmap> memoryCache;
	GoogleMap map;
	/**
	 * Center of the last marker request, or the start point; onCameraChange measures each new
	 * camera target against it.
	 */
	LatLng currentLocation = new LatLng(52.5233, 13.4127);

	private GlobalVars appState;

	/**
	 * Markers on the map, filled by the request callback and read or cleared here while holding
	 * its lock.
	 */
	private ConcurrentHashMap<Integer, MarkerContainer> markers;

	private AQuery aq;
	/**
	 * Latest marker request, kept so the next camera change can abort it.
	 */
	private AjaxCallbackGettingJson markersRequest;
	private MapFragmentDropdownMenuHandler dropdownMenu;

	/**
	 * Last chosen dropdown position, so a rebuilt dropdown reselects the same category.
	 */
	private int dropdownMenuItemPosition;

	SupportMapFragmentFixed supportMapFragment;

	/**
	 * Category id sent with marker requests; -1 matches the "Alle" entry the dropdown puts first.
	 */
	private int mapCategoryFilter = -1;

	private boolean hasDropDownMenu;

	Activity activity;

	/**
	 * Screen y of the map view, measured one second after the map is ready and added to marker
	 * points so the dialog is placed in screen coordinates.
	 */
	int fragmentYOffset;

	MapBranchInfoDialog mapBranchInfoDialog;

	private boolean supportsMultitouch;

	private ArrayList<BranchExtendedData> branches;

	/**
	 * Inches per map meter at the current zoom; null means it must be computed again, and
	 * onMarkerClick clears it after each tap.
	 */
	private Float inchToMapMetersProportion;

	OnMapCreatedListener onMapCreated;

	private Handler handler = new Handler();

	private MapMarkerDialog mapMarkerDialog;

	public MapComponentFragment() {

	}

	/**
	 * Stores the start coordinates and the dropdown flag as arguments, which onCreate reads back
	 * under the same keys.
	 */
	static public MapComponentFragment newInstance(LatLng location, boolean displayDropdownMenu) {

		MapComponentFragment fragment = new MapComponentFragment();

		Bundle args = new Bundle();
		args.putDouble("lat", location.latitude);
		args.putDouble("lng", location.longitude);
		args.putBoolean("hasDropDownMenu", displayDropdownMenu);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LOG.v(TAG, "onCreate");

		setHasOptionsMenu(true);

		// activity is set in onAttach, which runs before onCreate.
		appState = ((GlobalVars) activity.getApplicationContext());

		// Max heap in kilobytes; an eighth becomes the cache budget, e.g. a 64 MB heap gives 65536
		// KB and a cache of 8192 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = maxMemory / 8;
		LOG.i(TAG, "cacheSize:" + cacheSize);

		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					// getByteCount needs API 12; older versions compute row bytes times height,
					// e.g. 400 bytes x 100 rows = 40000 bytes, which is 39 KB after integer
					// division.
					return bitmap.getByteCount() / 1024;
				} else {
					return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
				}
			}

		};

		// Multitouch devices get pinch zoom without buttons; others get on-screen zoom controls.
		supportsMultitouch = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

		Bundle data = getArguments();

		if (data != null) {
			// The defaults equal the field's start value, so a missing key keeps the same
			// position.
			currentLocation = new LatLng(data.getDouble("lat", 52.5233), data.getDouble("lng", 13.4127));
			hasDropDownMenu = data.getBoolean("hasDropDownMenu", false);
		}

		markers = new ConcurrentHashMap<Integer, MarkerContainer>();

		GoogleMapOptions options = new GoogleMapOptions();
		// Zoom 14 is above the 10.9 threshold in onCameraChange, so markers load on the first
		// camera event.
		options = options.camera(new CameraPosition(currentLocation, 14, 0, 0));
		options.compassEnabled(false);
		options.rotateGesturesEnabled(false);
		options.tiltGesturesEnabled(false);

		if (supportsMultitouch) {
			options.zOrderOnTop(true);
			options.zoomControlsEnabled(false);
		} else {
			options.zOrderOnTop(false);
			options.zoomControlsEnabled(true);
		}

		Bundle mapOptionBundle = new Bundle();
		mapOptionBundle.putParcelable("MapOptions", options);

		// The options reach the child map fragment as its arguments under the key "MapOptions".
		supportMapFragment = new SupportMapFragmentFixed();
		supportMapFragment.setOnActivityCreatedListener(new SupportMapFragmentFixed.OnMapFragmentCreatedListener() {

			@Override
			public void onMapFragmentCreated() {
				LOG.v(TAG, "MyMapFragment onActivityCreated ");
				// The map exists only after the child's activity is created; if getMap returns
				// null, nothing is initialized and onMapCreated is not called.
				MapComponentFragment.this.map = MapComponentFragment.this.supportMapFragment.getMap();
				if (MapComponentFragment.this.map != null) {
					initializeMap();
					if (MapComponentFragment.this.onMapCreated != null) {
						MapComponentFragment.this.onMapCreated.onMapFragmentCreated();
					}
				}
			}

		});
		supportMapFragment.setArguments(mapOptionBundle);

		LOG.v(TAG, "supportMapFragment: " + supportMapFragment);

		// replace leaves at most one map fragment in the container.
		getChildFragmentManager().beginTransaction().replace(R.id.mapFragmentContainer, supportMapFragment)
				.commit();

		LOG.v(TAG, "onCreate" + currentLocation.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LOG.v(TAG, "onCreateView()" + activity.toString());

		View view = inflater.inflate(R.layout.map, container, false);

		// The dropdown is rebuilt with each new view and restores the last chosen position.
		if (hasDropDownMenu) {
			showDropDownMenu(getSherlockActivity());
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// onCreate and onCreateView use this reference, and onDetach clears it.
		this.activity = activity;
		super.onAttach(activity);

		aq = new AQuery(activity);
	}

	@Override
	public void onDetach() {
		LOG.v(TAG, "onDetach()");

		super.onDetach();

		// Pending requests are cancelled and delayed handler work removed before the activity
		// reference is cleared.
		AbstractAjaxCallback.cancel();

		activity = null;
		aq = null;
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Open dialogs are dismissed and dropped on pause; the next marker tap creates new ones.
		if (mapMarkerDialog != null) {
			mapMarkerDialog.dismiss();
			mapMarkerDialog = null;
		}
		if (mapBranchInfoDialog != null) {
			mapBranchInfoDialog.dismiss();
			mapBranchInfoDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		LOG.v(TAG, "onDestroy()");

		super.onDestroy();

		supportMapFragment = null;

		LOG.v(TAG, "onDestroy() ");
	}

	/* Get the y location of the view on screen */
	final int getFragmentYOffset(View fragmentView) {
		// Returns 0 when the view is null.
		int y = 0;

		if (fragmentView != null) {
			int[] fragmentYOffset = new int[2];
			// getLocationOnScreen fills x then y; only y is kept.
			fragmentView.getLocationOnScreen(fragmentYOffset);
			LOG.v(TAG, "Offset x:" + fragmentYOffset[0] + " y:" + fragmentYOffset[1]);
			y = fragmentYOffset[1];
		}
		return y;
	}

	protected void initializeMap() {

		if (map != null) {
			// The offset is measured one second later on the main thread; onDetach removes this
			// callback if the fragment leaves first.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					fragmentYOffset = getFragmentYOffset(supportMapFragment.getView());
				}

			}, 1000);

			// An exception while setting listeners is logged instead of stopping the fragment.
			try {
				LOG.v(TAG, "initializeMap " + map);

				map.setOnCameraChangeListener(this);
				map.setOnMarkerClickListener(this);

			} catch (Exception e) {
				LOG.e(TAG, "Probably no Android Play store preinstalled, so CameraUpdateFactory error: " + e.getMessage(), e);
			}
		}
	}

	// ===================================
	@Override
	public void onDestroyView() {
		LOG.v(TAG, "onDestroyView");

		super.onDestroyView();

		// Pending requests stop with the view, and the dropdown handler is dropped; onCreateView
		// builds a new one.
		AbstractAjaxCallback.cancel();
		dropdownMenu = null;

	}

	@Override
	public void onCameraChange(CameraPosition position) {
		LOG.i(TAG, "TonCameraChange");
		// aq is null after onDetach, so camera events then do nothing.
		if (aq != null) {
			// The map's marker request still running is aborted first, so a slow reply for an old
			// camera position cannot arrive after the new one. The icons' and the dropdown's
			// requests go on.
			if (markersRequest != null) {
				markersRequest.abort();
			}

			LatLng newLocation = new LatLng(position.target.latitude, position.target.longitude);
			LOG.v("ZOOM", "Zoom:" + map.getCameraPosition().zoom + "lat=" + position.target.latitude + "&lng=" + position.target.longitude);

			// Loads only above zoom 10.9 when the camera moved more than 1000 m from the last
			// request center or no markers exist; e.g. a 600 m pan at zoom 14 with markers shown
			// loads nothing.
			if (map.getCameraPosition().zoom > 10.9 && (distanceBetween(currentLocation, newLocation) > 1000 || markers.size() == 0)) {

				// The callback gets the shared markers map and the cache, and fills the map when
				// the reply arrives.
				AjaxCallbackGettingJson jsonCb = new AjaxCallbackGettingJson(activity, map, markers, aq, memoryCache);
				jsonCb.url(appState.urls.getBranchMarker(position.target, mapCategoryFilter)).type(JSONObject.class);
				aq.ajax(jsonCb);
				markersRequest = jsonCb;
				// The center is updated when a request starts, so later small pans are measured
				// from here.
				currentLocation = newLocation;
			}
		}
	}

	/**
	 * Distance in meters, truncated to whole meters, e.g. 999.9 m gives 999, which does not pass
	 * the 1000 threshold.
	 */
	private long distanceBetween(LatLng latlng1, LatLng latlng2) {
		Location locationA = new Location("point A");
		locationA.setLatitude(latlng1.latitude);
		locationA.setLongitude(latlng1.longitude);
		Location locationB = new Location("point B");
		locationB.setLatitude(latlng2.latitude);
		locationB.setLongitude(latlng2.longitude);
		return (long) locationA.distanceTo(locationB);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// The lock keeps the category reset from clearing markers during the scan.
		synchronized (markers) {

			branches = new ArrayList<BranchExtendedData>();
			for (Map.Entry<Integer, MarkerContainer> entry : this.markers.entrySet()) {

				MarkerContainer itMarker = entry.getValue();

					float[] distResult = new float[1];
					Location.distanceBetween(marker.getPosition().latitude, marker.getPosition().longitude, itMarker.marker.getPosition().latitude,
							itMarker.marker.getPosition().longitude, distResult);

					// Neighbours within 0.3 inch on screen are listed with the clicked marker. The
					// clicked marker itself, at distance 0, is listed too.
					if (mapMetersToInch(distResult[0]) < 0.3f) {
						branches.add(new BranchExtendedData(itMarker.name, itMarker.address, itMarker.branchId, itMarker.merchantId,
								itMarker.marker.getPosition()));
						LOG.v(TAG, itMarker.name + " distance: " + mapMetersToInch(distResult[0]));
					}

			}

			// Cleared after the scan so the next tap recomputes it for the zoom the camera has
			// then.
			inchToMapMetersProportion = null;
			Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
			// Moved down by the map view's screen offset and up by 50 dp, turning the map point
			// into a screen point for the dialog.
			markerPoint.y += fragmentYOffset - FuncHelper.convertDpToPixel(50, activity);

			// Old dialogs are closed so only the newest pair is shown.
			if (mapMarkerDialog != null) {
				mapMarkerDialog.dismiss();
			}
			if (mapBranchInfoDialog != null) {
				mapBranchInfoDialog.dismiss();
			}

			mapMarkerDialog = new MapMarkerDialog(activity, markerPoint, branches, new MapMarkerDialog.OnMapMarkerDialogResult() {

				@Override
				public void onResult(BranchExtendedData branch) {
					// Picking a branch opens its info dialog; the reference lets onPause and the
					// next tap close it.
					mapBranchInfoDialog = new MapBranchInfoDialog(activity, branch);
					mapBranchInfoDialog.show();
				}
			});
			mapMarkerDialog.show();
		}
		// Returning true consumes the click, so the map skips its own marker handling.
		return true;
	}

	/**
	 * Converts ground meters to inches on screen from screen width in inches over visible map
	 * width in meters; e.g. a 2.5-inch screen showing 2500 m gives 0.001 in/m, so 300 m is 0.3 in,
	 * which fails the under-0.3 test.
	 */
	private float mapMetersToInch(float mapMetersDistance) {
		if (inchToMapMetersProportion == null) {
			Projection projection = map.getProjection();
			LatLng leftEdge = projection.getVisibleRegion().farLeft;
			LatLng rightEdge = projection.getVisibleRegion().farRight;

			float[] visibleWidth = new float[1];
			Location.distanceBetween(leftEdge.latitude, leftEdge.longitude, rightEdge.latitude, rightEdge.longitude, visibleWidth);

			long screenWidthMeters = (long) visibleWidth[0];
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidthPixels = metrics.widthPixels;
			float screenWidthDpi = metrics.xdpi;
			// xdpi is physical pixels per inch along x, so 720 px at 288 dpi is 2.5 inches.
			float screenWidthInches = screenWidthPixels / screenWidthDpi;

			inchToMapMetersProportion = screenWidthInches / screenWidthMeters;

			LOG.v(TAG, "screenWidthMeters: " + screenWidthMeters);
			LOG.v(TAG, "screenWidthPixels: " + screenWidthPixels);
			LOG.v(TAG, "screenWidthDpi: " + screenWidthDpi);
			LOG.v(TAG, "screenWidthInches: " + screenWidthInches);
			LOG.v(TAG, "inchToMapMetersProportion proportion: " + inchToMapMetersProportion);
		}
		return inchToMapMetersProportion * mapMetersDistance;
	}

	/**
	 * Moves without animation and resets the distance reference to this point.
	 */
	public void setLocation(LatLng position) {
		currentLocation = position;
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
		}
	}

	/**
	 * Two chained one-second animations, out to zoom 6 and then in to the target at zoom 14;
	 * currentLocation changes only if the first finishes, and a cancel leaves it unchanged.
	 */
	public void setLocationBeautifully(final LatLng position) {
		if (map != null) {
			// Zoom out over central Europe first, then fly in to the target
			LatLng areaOfInterest = new LatLng(50.8333, 12.9167);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(areaOfInterest, 6), 1000, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
					currentLocation = position;
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14), 1000, null);
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	// MARK : OnNavigationListener - implemented Dropdown menu handler
	// ============================================================

	public void showDropDownMenu(SherlockFragmentActivity activity) {
		activity.setTitle("");

		// The handler loads categories itself and wires this fragment as listener, so selections
		// arrive in onNavigationItemSelected.
		dropdownMenu = new MapFragmentDropdownMenuHandler(activity.getApplicationContext(), activity.getSupportActionBar(), this,
				dropdownMenuItemPosition);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// Saved before the checks so a rebuilt dropdown can restore it even when categories are
		// not loaded yet.
		this.dropdownMenuItemPosition = itemPosition;

		if (dropdownMenu != null) {
			CategoryItem item = dropdownMenu.getDropDownMenuItem(itemPosition);

			// An out-of-range position gives null and leaves the filter unchanged.
			if (item != null && map != null) {
				mapCategoryFilter = item.categoryId;
				synchronized (markers) {
					for (MarkerContainer container : markers.values()) {
						// With markers removed and the map emptied, the size-0 check in
						// onCameraChange reloads for the new category without a camera move.
						container.marker.remove();
					}
					markers.clear();
				}
				this.onCameraChange(map.getCameraPosition());
			}
		}

		return true;
	}

	/**
	 * Called after the child map is ready and initialized; null means no notification.
	 */
	public void setOnActivityCreatedListener(OnMapCreatedListener onMapCreated) {
		this.onMapCreated = onMapCreated;
	}

	// =============================================
	public interface OnMapCreatedListener {
		public void onMapFragmentCreated();
	}
}
