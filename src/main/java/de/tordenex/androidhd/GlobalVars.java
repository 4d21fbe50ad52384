/*
 * Holds process-wide state for the app as its Application subclass. onCreate seeds the domain,
 * user agent, app version, device id, saved location and memory class, and the rest of the app
 * reads and writes cached brochures, categories, merchants, products and the brochure session
 * timer through the getters and setters. The nested Urls class builds service request URLs from
 * that state at call time, so they only become usable once onCreate has filled the base domain,
 * app version and device id. The brochure maps and the raw categories result are guarded by the
 * instance lock; the other fields are not synchronized. ApplicationExit sends the task back,
 * clears the brochure and category caches and marks the app uninitialized.
 */
package de.tordenex.androidhd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.model.LatLng;

import de.tordenex.androidhd.location.LocationProviderMP.CountryCode;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.DataProvider.StatisticsAction;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Stack;

public class GlobalVars extends Application {
	/**
	 * Used by the LOG calls here and inside the static nested Urls class, which can reach it
	 * without an instance.
	 */
	final static String TAG = GlobalVars.class.getSimpleName();
	public static final boolean DEBUG_MODE = false;

	public static final String MIME_TYPE = "text/html";
	public static final String ENCODING = "UTF-8";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final int FACEBOOK_REQUEST_CODE = 2;
	public static final String ADJUST_EVENT_OPEN_BROCHURE = "uajosz";

	// Caches
	public static final int CACHE_TRIGGER_SIZE = 30000000;
	public static final int CACHE_TARGET_SIZE = 20000000;
	/**
	 * Only the first entry is read, through DOMAIN; setDomain can later point domain_name at
	 * another host at runtime.
	 */
	private static final String[] domains = { "api.example", "test1.example", "test2.example", "test3.example",
			"test4.example" };
	public static final String DOMAIN = domains[0];
	// Cache Expirations
	public static final int CONTENT_DETAILS_CACHE_EXPIRE = 60 * 60 * 1000;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	public static final int PRODUCTS_CACHE_EXPIRE = 24 * 60 * 60 * 1000;
	public static final int JSON_CACHE_EXPIRE = 60 * 60 * 1000;
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which still fits below Integer.MAX_VALUE
	 * of 2,147,483,647.
	 */
	public static final int MARKERS_CACHE_EXPIRE = 7 * 24 * 60 * 60 * 1000;
	/**
	 * The product is computed in int arithmetic and then widened to long; it does not overflow, so
	 * the value is the same 604,800,000 ms.
	 */
	public static final long BROCHURES_EXPIRE = 7 * 24 * 60 * 60 * 1000;

	// Statistics Tags
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final String FLURRY_EVENT_DEVICE_PARAMETERS = "device_parameters";
	public static final String FLURRY_EVENT_USER_PARAMETERS = "user_parameters";
	public static final String FLURRY_EVENT_USER_PARAMETERS_2 = "user_parameters_2";
	public static final String FLURRY_EVENT_OPEN_BROCHURE = "open_brochure";
	public static final String FLURRY_EVENT_OPEN_HIGHLIGHT = "open_highlight";
	public static final String FLURRY_EVENT_BROCHURE_START_VIDEO = "brochure_start_video";
	public static final String FLURRY_EVENT_BROCHURE_OPEN_OVERLAY = "brochure_open_overlay";
	public static final String FLURRY_EVENT_OVERLAY_ACTION = "overlay_action";
	public static final String FLURRY_EVENT_MENU_ACTION = "menu_action";
	public static final String FLURRY_EVENT_ACTIONBAR_DROPDOWN = "actionbar_dropdown";
	public static final String FLURRY_EVENT_ACTIONBAR_CLICK = "actionbar_click";
	public static final String FLURRY_EVENT_BANNER_CLICK = "banner_click";
	public static final String FLURRY_EVENT_REQUEST_NOTIFICATION = "requests_notification";
	public static final String FLURRY_EVENT_REQUEST_APP_WIDGET = "requests_app_widget";
	public static final String FLURRY_EVENT_BROCHURES_PORTRAIT_LIST = "brochures_portrait_list";
	public static final String FLURRY_EVENT_BROCHURES_HORIZONTAL_LIST = "brochures_horizontal_list";
	public static final String FLURRY_EVENT_BROCHURE_OPEN_THUMBNAILS = "brochure_open_thumbnails";
	public static final String FLURRY_EVENT_BROCHURE_OPEN_BRANCHES = "brochure_open_branches";

	// Bugsense
	public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";

	// Timings
	public static final int DELAY_BETWEEN_BROWSER_CLICKS_MILLI = 1000;
	public static final int DELAY_HANDLER_SHOW_DIALOG_FRAGMENT = 100;
	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, three hours.
	 */
	public static final int GPS_LOCATION_IF_LAST_FIX_OLDER_THAN = 3 * 60 * 60 * 1000;

	// Backgrounds!
	public static final int MIN_MEMORY_FOR_IMAGE_BROWSER_HAVING_BACKGROUND_IMAGE = 100;
	/**
	 * The background arrays and BACKGROUND_COLOR_BROCHURES_LIST_ITEM are index-aligned, with 15
	 * entries each, so one index selects the same background in every variant; adding a background
	 * means adding to all of them at the same position.
	 */
	public static final int[] BACKGROUNDS_MINIATURES = new int[] { R.drawable.bg_bmii_aegypten_s, R.drawable.bg_bmii_cordoba_s, R.drawable.bg_bmii_cuenca_s,
			R.drawable.bg_bmii_dubai_s, R.drawable.bg_bmii_dublin_s, R.drawable.bg_bmii_paris_s, R.drawable.bg_bmii_reykjavik_s, R.drawable.bg_sign_bremen_s,
			R.drawable.bg_sign_dresden_s, R.drawable.bg_sign_nuernberg_s, R.drawable.bg_sign_ulm_s, R.drawable.bg_sign_wuerzburg_s,
			R.drawable.bg_startscreen_6e725e_s, R.drawable.bg_worms_s, R.drawable.bg_promo__aeifdf_s };
	public static final int[] BACKGROUNDS = new int[] { R.drawable.bg_bmii_aegypten, R.drawable.bg_bmii_cordoba, R.drawable.bg_bmii_cuenca,
			R.drawable.bg_bmii_dubai, R.drawable.bg_bmii_dublin, R.drawable.bg_bmii_paris, R.drawable.bg_bmii_reykjavik, R.drawable.bg_sign_bremen,
			R.drawable.bg_sign_dresden, R.drawable.bg_sign_nuernberg, R.drawable.bg_sign_ulm, R.drawable.bg_sign_wuerzburg,
			R.drawable.bg_startscreen_6e725e, R.drawable.bg_worms, R.drawable.bg_promo__aeifdf };

	/**
	 * The last two entries reuse the plain worms and promo drawables, so those backgrounds have no
	 * separate panoramic or blurred variant in this or the next two arrays.
	 */
	public static final int[] BACKGROUNDS_PANORAMIC = new int[] { R.drawable.bg_bmii_aegypten_pano, R.drawable.bg_bmii_cordoba_pano,
			R.drawable.bg_bmii_cuenca_pano, R.drawable.bg_bmii_dubai_pano, R.drawable.bg_bmii_dublin_pano, R.drawable.bg_bmii_paris_pano,
			R.drawable.bg_bmii_reykjavik_pano, R.drawable.bg_sign_bremen_pano, R.drawable.bg_sign_dresden_pano, R.drawable.bg_sign_nuernberg_pano,
			R.drawable.bg_sign_ulm_pano, R.drawable.bg_sign_wuerzburg_pano, R.drawable.bg_startscreen_6e725e_pano, R.drawable.bg_worms,
			R.drawable.bg_promo__aeifdf };

	public static final int[] BACKGROUNDS_BLUR = new int[] { R.drawable.bg_bmii_aegypten_blur, R.drawable.bg_bmii_cordoba_blur, R.drawable.bg_bmii_cuenca_blur,
			R.drawable.bg_bmii_dubai_blur, R.drawable.bg_bmii_dublin_blur, R.drawable.bg_bmii_paris_blur, R.drawable.bg_bmii_reykjavik_blur,
			R.drawable.bg_sign_bremen_blur, R.drawable.bg_sign_dresden_blur, R.drawable.bg_sign_nuernberg_blur, R.drawable.bg_sign_ulm_blur,
			R.drawable.bg_sign_wuerzburg_blur, R.drawable.bg_startscreen_6e725e_blur, R.drawable.bg_worms, R.drawable.bg_promo__aeifdf };

	public static final int[] BACKGROUNDS_LIST_BLUR = new int[] { R.drawable.bg_bmii_aegypten_list_blur, R.drawable.bg_bmii_cordoba_list_blur,
			R.drawable.bg_bmii_cuenca_list_blur, R.drawable.bg_bmii_dubai_list_blur, R.drawable.bg_bmii_dublin_list_blur, R.drawable.bg_bmii_paris_list_blur,
			R.drawable.bg_bmii_reykjavik_list_blur, R.drawable.bg_sign_bremen_list_blur, R.drawable.bg_sign_dresden_list_blur,
			R.drawable.bg_sign_nuernberg_list_blur, R.drawable.bg_sign_ulm_list_blur, R.drawable.bg_sign_wuerzburg_list_blur,
			R.drawable.bg_startscreen_6e725e_list_blur, R.drawable.bg_worms, R.drawable.bg_promo__aeifdf };

	/**
	 * ARGB colour ints, with the high byte as alpha; for example 0x29000000 is black with alpha
	 * 0x29, that is 41 of 255.
	 */
	public static final int[] BACKGROUND_COLOR_BROCHURES_LIST_ITEM = new int[] { 0x29000000, 0x4060CAFF, 0x59C1A78A, 0x19F8A25E, 0x8F14A5B5, 0x7F7ABFCE,
			0x7FD55917, 0x40D4D62C, 0x33000000, 0x8F303303, 0x8AB47F59, 0x24CDFF50, 0x59C1A78A, 0x66FFFFFF, 0x30000000 };

	/**
	 * These static asset URLs use plain http on a fixed host and do not follow domain_name, unlike
	 * getBaseUrl.
	 */
	public static final String STATIC_IMG_BASE_URL = "http://cdn.example/img/";
	public static final String STATIC_BASE_URL = "http://cdn.example/";
	public static final String STATIC_DATA_BASE_URL = "http://cdn.example/Data/";
	public static final String STATIC_MARKER_BASE_URL = "http://cdn.example/marker/";
	public static final int GOOGLE_STATIC_MAP_ZOOM = 15;
	public static final int REPLACE_START_SCREEN_AFTER_STARTS_NUMBER = 5;

	public static final int MIN_MEMORY_TO_SHOW_GOOD_QUALITY_IMGS = 50;
	public static final int MINIMUM_MEMORY_FOR_OVERLAYS = 50;
	public static final int MINIMUM_MEMORY_FOR_TWO_PAGES = 90;

	// minutes
	public static final int BROCHURES_VIEW_EXPIRATION_TIME = 30;

	/**
	 * Wall-clock start of the brochure session in ms; 0 means unset, and
	 * getBrochuresSessionStartTime then starts a session lazily.
	 */
	private long brochuresSessionStartTime;

	/**
	 * Set by setApplicationInitialized and reset to false by ApplicationExit.
	 */
	private boolean isApplicationInitialized = false;
	private String domain_name = GlobalVars.DOMAIN;

	/**
	 * Megabytes; holds 32 until onCreate replaces it with ActivityManager.getMemoryClass.
	 */
	private int max_memory_suggested = 32;
	private String user_email_address = "";
	private LocationMP locationMP = null;
	/**
	 * Fallback user agent and version, overwritten in onCreate with the values FuncHelper derives
	 * from the application context.
	 */
	private String useragent = "Dalvik/?.0 (Linux; U; Android ?; ???;AndroidTB_7.00_0001;tablet)";
	private String app_version = "AndroidTB_7.00_0001";
	/**
	 * While this stays empty, Urls.getBrochures returns an empty string for every zone group.
	 */
	private String device_id = "";
	private boolean is_user_logged_in;
	/**
	 * Stack is used here as a growable list; addWatchedBrochures appends on top, in viewing order.
	 */
	private Stack<Integer> watchedBrochures = new Stack<Integer>();
	/**
	 * Product lists keyed by theme world id.
	 */
	private SparseArray<ArrayList<ProductItem>> productItems = new SparseArray<ArrayList<ProductItem>>();

	/**
	 * Raw request results and parsed brochure lists are kept per ZoneGroup in separate maps; both
	 * are replaced together in clearBrochures.
	 */
	private EnumMap<ZoneGroup, AsyncTaskResult<String>> brochuresStr = new EnumMap<ZoneGroup, AsyncTaskResult<String>>(ZoneGroup.class);
	private EnumMap<ZoneGroup, ArrayList<BrochureItem>> brochures = new EnumMap<ZoneGroup, ArrayList<BrochureItem>>(ZoneGroup.class);

	private AsyncTaskResult<String> categories;
	private SparseArray<CategoryItem> categoriesArray = new SparseArray<CategoryItem>();
	private SparseArray<MerchantItem> merchants = new SparseArray<MerchantItem>();

	/**
	 * Created during field initialization, before onCreate runs, so Urls reads the live values
	 * from this instance on each call rather than copies.
	 */
	public Urls urls = new Urls(this);

	@Override
	public void onCreate() {
		// The framework's own setup must run first.
		super.onCreate();

		LOG.i(TAG, "onCreate() ShopFlyer main process starts");

		// The AQuery bitmap pixel limits are set before any image request so that they apply to
		// all later loads.
		BitmapAjaxCallback.setPixelLimit(250000);
		BitmapAjaxCallback.setMaxPixelLimit(3000000);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		}

		// The sync manager must be created before CookieSyncManager.getInstance is used; accepting
		// cookies is then switched on for the process-wide CookieManager.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Starts the brochure session clock at process start.
		resetBrochuresSession();

		setDomain(GlobalVars.DOMAIN);

		String app_version = FuncHelper.getAppVersion(getApplicationContext());
		String useragent = FuncHelper.getUserAgent(getApplicationContext());

		// Setze AjaxAgent fuer Filecache
		AbstractAjaxCallback.setAgent(useragent);

		setUserAgent(useragent);
		setAppVersion(app_version);

		AppPreferences prefs = new AppPreferences(getApplicationContext());

		// An empty id from preferences leaves getBrochures returning empty URLs until setDeviceId
		// is called again.
		String deviceId = prefs.getDeviceId();
		setDeviceId(deviceId);

		// Whatever preferences return is stored as is; a null here makes the location-dependent
		// brochure URLs empty.
		setLocation(prefs.getLocation());
		final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass reports the per-app heap limit in megabytes.
		setMaxMemorySuggested(am.getMemoryClass());
	}

	/**
	 * From javadoc: <i>"This method is for use in emulated process environments. 
	 * It will never be called on a production Android device, where processes are removed by simply killing them; 
	 * no user code (including this callback) is executed when doing so."</i>
	 */
	@Override
	public void onTerminate() {
		LOG.i(TAG, "onTerminate() ShopFlyer main process ends");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		// Drops AQuery's in-memory bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}

	public long getBrochuresSessionStartTime() {
		// A zero start time means no session has begun, so one starts at this call.
		if (brochuresSessionStartTime == 0) {
			resetBrochuresSession();
		}
		return brochuresSessionStartTime;
	}

	public void resetBrochuresSession() {
		this.brochuresSessionStartTime = System.currentTimeMillis();
	}

	public boolean doesBrochuresViewExpirationTimePassed() {
		// 30 * 60 * 1000L = 1,800,000 ms; the L makes the arithmetic long. A session that started
		// at t counts as expired from t + 1,800,000 on, because the test is >=.
		return (System.currentTimeMillis() - getBrochuresSessionStartTime()) >= BROCHURES_VIEW_EXPIRATION_TIME * 60 * 1000L;
	}

	public boolean isApplicationInitialized() {
		return this.isApplicationInitialized;
	}

	public void setApplicationInitialized() {
		this.setApplicationInitialized(true);
	}

	public void setApplicationInitialized(boolean isApplicationInitialized) {
		this.isApplicationInitialized = isApplicationInitialized;
	}

	public String getDomain() {
		return this.domain_name;
	}

	public String getBaseUrl() {
		return "https://" + this.domain_name + "/";
	}

	public String getTopLevelDomain() {
		return FuncHelper.getTopLevelDomain(this.domain_name);
	}

	public void setDomain(String domain_name) {
		this.domain_name = domain_name;
	}

	public int getMaxMemorySuggested() {
		return this.max_memory_suggested;
	}

	public void setMaxMemorySuggested(int max_memory_suggested) {
		this.max_memory_suggested = max_memory_suggested;
	}

	public String getUsersEmailAddress() {
		return this.user_email_address;
	}

	public void setUsersEmailAddress(String user_email_address) {
		this.user_email_address = user_email_address;
	}

	public LocationMP getLocationMP() {
		return this.locationMP;
	}

	/**
	 * Builds a new Location with an empty provider name and only its latitude and longitude set
	 * from locationMP, which must be non-null at this point.
	 */
	public Location getLocation() {
		Location location = new Location("");
		location.setLatitude(this.locationMP.getLat());
		location.setLongitude(this.locationMP.getLng());
		return location;
	}

	public void setLocation(LocationMP locationMP) {
		this.locationMP = locationMP;
	}

	public String getUserAgent() {
		return this.useragent;
	}

	public void setUserAgent(String useragent) {
		this.useragent = useragent;
	}

	public String getAppVersion() {
		return this.app_version;
	}

	public void setAppVersion(String app_version) {
		this.app_version = app_version;
	}

	public String getDeviceId_2() {
		return this.device_id;
	}

	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * The primitive field is autoboxed, so the returned Boolean is never null.
	 */
	public Boolean isLoggedIn() {
		return this.is_user_logged_in;
	}

	public void setLoggedIn(boolean is_user_logged_in) {
		this.is_user_logged_in = is_user_logged_in;
	}

	public void setWatchedBrochures(Stack<Integer> watchedBrochures) {
		this.watchedBrochures = watchedBrochures;
	}

	/**
	 * Returns the live stack held in the field, so changes the caller makes show up here.
	 */
	public Stack<Integer> getWatchedBrochures() {
		return this.watchedBrochures;
	}

	public void addWatchedBrochures(Integer brochureId) {
		// Duplicates are kept; the same brochure id can appear more than once.
		this.watchedBrochures.add(brochureId);
	}

	public void setProducts(int themeWorldId, ArrayList<ProductItem> items) {
		// SparseArray.append is fast for keys larger than all existing ones and otherwise behaves
		// like put, so a repeated theme world id replaces its list.
		this.productItems.append(themeWorldId, items);
	}

	public ArrayList<ProductItem> getProducts(int themeWorldId) {
		// On a miss, a new empty list is returned but not stored, so items added to it are not
		// kept.
		return this.productItems.get(themeWorldId, new ArrayList<ProductItem>());
	}

	public SparseArray<ArrayList<ProductItem>> getProductsThemeWorlds() {
		return this.productItems;
	}

	/**
	 * Returns null for a zone group that was never set, or for any zone group after
	 * clearBrochures.
	 */
	public synchronized ArrayList<BrochureItem> getBrochures(ZoneGroup zoneGroup) {
		return this.brochures.get(zoneGroup);
	}

	public synchronized AsyncTaskResult<String> getBrochuresStr(ZoneGroup zoneGroup) {
		return this.brochuresStr.get(zoneGroup);
	}

	public synchronized void setBrochures(ZoneGroup zoneGroup, ArrayList<BrochureItem> items) {
		this.brochures.put(zoneGroup, items);
	}

	public synchronized void setBrochuresStr(ZoneGroup zoneGroup, AsyncTaskResult<String> result) {
		this.brochuresStr.put(zoneGroup, result);
	}

	/**
	 * Replacing both maps under the lock drops every zone group at once, and no reader sees one
	 * map cleared while the other is not.
	 */
	public synchronized void clearBrochures() {
		this.brochuresStr = new EnumMap<ZoneGroup, AsyncTaskResult<String>>(ZoneGroup.class);
		this.brochures = new EnumMap<ZoneGroup, ArrayList<BrochureItem>>(ZoneGroup.class);
	}

	/**
	 * Only this raw result is guarded by the lock; categoriesArray is read and written without
	 * synchronization.
	 */
	public synchronized AsyncTaskResult<String> getCategories() {
		return this.categories;
	}

	public synchronized void setCategories(AsyncTaskResult<String> categories) {
		this.categories = categories;
	}

	public void setCategoriesArray(SparseArray<CategoryItem> categoriesArray) {
		this.categoriesArray = categoriesArray;
	}

	public void clearCategories() {
		// Resets only categoriesArray; the raw categories result held in categories stays in
		// place.
		this.categoriesArray = new SparseArray<CategoryItem>();
	}

	public SparseArray<CategoryItem> getCategoriesArray() {
		return this.categoriesArray;
	}

	public void setMerchants(SparseArray<MerchantItem> merchants) {
		this.merchants = merchants;
	}

	public SparseArray<MerchantItem> getMerchants() {
		return this.merchants;
	}

	public MerchantItem getMerchantItem(int merchantId) {
		// On a miss, a new default MerchantItem is returned and not stored in merchants.
		return this.merchants.get(merchantId, new MerchantItem());
	}

	/**
	 * The activity is sent back and finished, but the process keeps running, so the cached
	 * brochures and categories are cleared here, and code that checks isApplicationInitialized
	 * afterwards sees false.
	 */
	public void ApplicationExit(FragmentActivity fragmentActivity) {
		fragmentActivity.moveTaskToBack(true);
		fragmentActivity.finish();

		// Empfohlene Prospekte leeren
		clearBrochures();
		// Kategorien leeren
		clearCategories();

		setApplicationInitialized(false);
	}

	@Override
	public String toString() {
		// Lists all 18 instance fields. Urls has no toString of its own, so it prints as the
		// default identity string, and printing it does not call back into this method.
		return "GlobalVars [brochuresSessionStartTime=" + brochuresSessionStartTime + ", isApplicationInitialized="
				+ isApplicationInitialized + ", domain_name=" + domain_name + ", max_memory_suggested=" + max_memory_suggested + ", user_email_address="
				+ user_email_address + ", locationMP=" + locationMP + ", useragent=" + useragent + ", app_version=" + app_version + ", device_id=" + device_id
				+ ", is_user_logged_in=" + is_user_logged_in + ", watchedBrochures=" + watchedBrochures + ", productItems=" + productItems
				+ ", brochuresStr=" + brochuresStr + ", brochures=" + brochures + ", categories=" + categories + ", categoriesArray=" + categoriesArray
				+ ", merchants=" + merchants + ", urls=" + urls + "]";
	}

	/**
	 * Static nested class that holds an explicit reference to the GlobalVars it reads from.
	 */
	public static class Urls {
		final GlobalVars vars;

		public Urls(final GlobalVars vars) {
			super();
			this.vars = vars;
		}

		/**
		 * Same as the two-argument form with an empty search query.
		 */
		public String getBrochures(ZoneGroup zoneGroup) {
			return getBrochures(zoneGroup, "");
		}

		public String getBrochures(ZoneGroup zoneGroup, String query) {
			String q;
			try {
				// A null query is treated as empty. Form encoding turns spaces into '+', so "shoe
				// store" becomes "shoe+store".
				if (query == null) {
					query = "";
				}
				q = URLEncoder.encode(query, "utf-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getBrochures() UnsupportedEncodingException", e);
				// UTF-8 support is required on every Java platform, so this fallback of one
				// unencoded space is effectively never taken.
				q = " ";
			}

			// Checked after encoding, so an empty device id gives an empty string for every zone
			// group, including search and favorites.
			if (TextUtils.isEmpty(vars.getDeviceId_2())) {
				return "";
			}

			LocationMP location = vars.getLocationMP();
			boolean locationNotSet = location == null;
			// The location id is only appended when a location is set; the cases below that depend
			// on it return an empty string otherwise.
			String locationPath = location == null ? "" : "&locationId=" + vars.getLocationMP().getLocationId();

			// Shared content request; the zone-specific cases append the location and a zoneGroup
			// parameter.
			String base_url = vars.getBaseUrl() + "service/Content/getContents?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&contentType=5";

			// Search always asks for the first 20 hits, starting at 0.
			String baseSearchUrl = vars.getBaseUrl() + "service/Search/search?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
					+ vars.getDeviceId_2() + "&start=0&limit=20&q=";

			String base_url_favorits = vars.getBaseUrl() + "service/Content/getFavorites?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
					+ vars.getDeviceId_2() + "&contentType=5";

			// zoneGroup must be non-null, because a switch on a null enum throws
			// NullPointerException. HOME_SCREEN recurses through getNotableFavoritesTopBrochures
			// into TOP_HL, FAV and TOP, none of which leads back to HOME_SCREEN, so the recursion
			// ends.
			switch (zoneGroup) {
			case HOME_SCREEN:
				return getNotableFavoritesTopBrochures();
			case ANDROID_WIDGET_CUSTOM:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_WIDGET_CUSTOM";
			case ANDROID_TB_HOME_CUSTOM:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_TB_HOME_CUSTOM";
			case ANDROID_TOP_HL:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_TOP_HL";

			case ANDROID_ALL:
				// ANDROID_ALL and ANDROID_NEAR produce the same URL: the location and no zoneGroup
				// filter.
				return locationNotSet ? "" : base_url + locationPath;
			case ANDROID_NOTABLE:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_NOTABLE";
			case ANDROID_TOP:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_TOP";
			case ANDROID_BROCHURE_HL:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_BROCHURE_HL";
			case ANDROID_TB_TOP:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=ANDROID_TB_TOP";
			case ANDROID_FAV:
				// Favorites do not depend on the location, so they are built even when no location
				// is set.
				return base_url_favorits;
			case ANDROID_NEAR: {
				return locationNotSet ? "" : base_url + locationPath;
			}
			case ANDROID_NEAR_NEW:
				// Adds part=branchDetails instead of a zoneGroup parameter.
				return locationNotSet ? "" : base_url + locationPath + "&part=branchDetails";
			case A_RELATED_CONTENT_01:
				return locationNotSet ? "" : base_url + locationPath + "&zoneGroup=A_RELATED_CONTENT_01";
			case ANDROID_SEARCH:
				// Search ignores the location; q is the encoded query from above.
				return baseSearchUrl + q;
			default:
				// Zone groups without their own case get an empty string, which callers must treat
				// as having no request.
				return "";
			}

		}

		public String getCategories() {
			return vars.getBaseUrl()
					+ "service/Category/getCategories?version=2.0&appVersion=" + vars.getAppVersion()
					+ "&deviceId=" + vars.getDeviceId_2() + "&type=1";
		}

		public String getMerchants() {
			return vars.getBaseUrl()
					+ "service/Merchant/getMerchants?version=2.0&appVersion=" + vars.getAppVersion()
					+ "&deviceId=" + vars.getDeviceId_2();
		}

		/**
		 * Concatenates the top highlight, favorite and top brochure requests into a single request.
		 */
		private String getNotableFavoritesTopBrochures() {
			// Each sub-URL is fully encoded and added as a repeated service[] parameter in the
			// order TOP_HL, FAV, TOP; "service[]" itself encodes to "service%5B%5D". Without a
			// location, the TOP_HL and TOP values are empty.
			String url = vars.getBaseUrl() + "service/Content/concatContent?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();

			String encoding = "utf-8";
			try {
				url += "&" + URLEncoder.encode("service[]", encoding) + "=" + URLEncoder.encode(getBrochures(ZoneGroup.ANDROID_TOP_HL), encoding);
				url += "&" + URLEncoder.encode("service[]", encoding) + "=" + URLEncoder.encode(getBrochures(ZoneGroup.ANDROID_FAV), encoding);
				url += "&" + URLEncoder.encode("service[]", encoding) + "=" + URLEncoder.encode(getBrochures(ZoneGroup.ANDROID_TOP), encoding);
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getNotableFavoritesTopBrochuresUrl(" + url + ") error UnsupportedEncodingException", e);
			}

			return url;
		}

		public String getCitySuggestions(CountryCode country, String name) {
			String q;
			try {
				// name must be non-null, because URLEncoder.encode throws NullPointerException on
				// null.
				q = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getCitySuggestions() UnsupportedEncodingException", e);
				q = " ";
			}
			return vars.getBaseUrl() + "service/Location/search?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&limit=20&countryCode=" + country.name() + "&q=" + q;
		}

		public String getRegisterItem(String deviceID) {
			// TextUtils.isEmpty covers both null and "", and in either case the deviceId parameter
			// is left out.
			if (TextUtils.isEmpty(deviceID)) {
				return vars.getBaseUrl() + "service/Device/register?version=2.0&appVersion=" + vars.getAppVersion();
			} else {
				return vars.getBaseUrl() + "service/Device/register?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + deviceID;
			}

		}

		public String getURLShortener(String url) {
			String long_url;
			try {
				// The long URL is encoded as a single query value, so its own '?' and '&' do not
				// split this request's parameters.
				long_url = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getCitySuggestions() UnsupportedEncodingException", e);
				long_url = " ";
			}
			return vars.getBaseUrl() + "service/URLShortener/shorten?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2() + "&url="
					+ long_url;
		}

		/**
		 * Coordinates are appended through double-to-string conversion, for example 52.52 becomes
		 * "52.52", and are not encoded; centerPosition must be non-null.
		 */
		public String getBranchListForMerchant(int merchant, int limit, LatLng centerPosition) {
			return vars.getBaseUrl() + "service/Branches/getBranchList?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&limit=" + limit + "&merchantIds=" + merchant + "&lat=" + centerPosition.latitude + "&lng=" + centerPosition.longitude;
		}

		/**
		 * Same endpoint as the merchant variant, but filtered by contentIds instead of
		 * merchantIds.
		 */
		public String getBranchListForBrochure(int brochureId, int limit, LatLng centerPosition) {
			return vars.getBaseUrl() + "service/Branches/getBranchList?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&limit=" + limit + "&contentIds=" + brochureId + "&lat=" + centerPosition.latitude + "&lng=" + centerPosition.longitude;
		}

		/**
		 * Unlike its neighbours, this URL carries neither appVersion nor deviceId.
		 */
		public String getBranch(int branch) {
			return vars.getBaseUrl() + "service/Branches/getDetail?version=2.0&branch=" + branch;
		}

		public String getStatistics(final int productId, final int page, final int subPage, StatisticsAction statisticsAction, String category) {

			// A subPage of -1 means no sub page, so pageNumber is just the page; otherwise it
			// becomes "page,subPage", for example page 3 and subPage 1 give "3,1". ts is read at
			// each call, so two calls produce different URLs, and category is appended unencoded.
			if (subPage == -1) {
				return vars.getBaseUrl() + "service/T/" + statisticsAction.name() + "?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&contentId=" + productId + "&pageNumber=" + page + "&ts=" + System.currentTimeMillis() + "&tan=" + category;
			} else {
				return vars.getBaseUrl() + "service/T/" + statisticsAction.name() + "?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&contentId=" + productId + "&pageNumber=" + page + "," + subPage + "&ts=" + System.currentTimeMillis() + "&tan="
						+ category;
			}
		}

		public String getMarkDeleteMerchantAsFavorite(int merchantId, boolean mark_as_favorite) {
			// The flag picks between the mark and delete endpoints; the merchant id parameter is
			// the same for both.
			if (mark_as_favorite) {
				return vars.getBaseUrl() + "service/Profile/markMerchantAsFavorite?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&merchantId=" + merchantId;
			} else {
				return vars.getBaseUrl() + "service/Profile/deleteFavoriteMerchant?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&merchantId=" + merchantId;
			}
		}

		public String getMarkDeleteCategoryAsFavorite(int categoryId, boolean mark_as_favorite) {
			// The same pattern as the merchant variant, applied to categories.
			if (mark_as_favorite) {
				return vars.getBaseUrl() + "service/Profile/markCategoryAsFavorite?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&categoryId=" + categoryId;
			} else {
				return vars.getBaseUrl() + "service/Profile/deleteFavoriteCategory?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId="
						+ vars.getDeviceId_2() + "&categoryId=" + categoryId;
			}
		}

		public String getSearchAutoCompletion(String search_string) {
			String search;
			try {
				// search_string must be non-null for the same reason as in getCitySuggestions.
				search = URLEncoder.encode(search_string, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getCitySuggestions() UnsupportedEncodingException", e);
				search = " ";
			}
			return vars.getBaseUrl() + "service/Search/autoCompletion?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&term=" + search;
		}

		public String getContentDetail(int contentId) {
			return vars.getBaseUrl()
					+ "service/Content/getContentDetail?version=2.0&appVersion=" + vars.getAppVersion()
					+ "&deviceId=" + vars.getDeviceId_2() + "&dimensions=overlays&id=" + contentId;
		}

		/**
		 * Resolves a location from coordinates; the overload below resolves it from country and
		 * location id.
		 */
		public String getLocationGet(Location location) {
			return vars.getBaseUrl() + "service/Location/getLocation?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
		}

		public String getLocationGet(CountryCode country, int location_id) {
			return vars.getBaseUrl() + "service/Location/getLocation?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&countryCode=" + country.name() + "&locationId=" + location_id;
		}

		public String getLocationSet(LocationMP location) {
			// A location id of 0 means the location has none, so the zip code is sent instead.
			if (location.getLocationId() != 0) {
				return vars.getBaseUrl() + "service/Profile/setLocation?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
						+ "&locationId=" + location.getLocationId();
			} else {
				return vars.getBaseUrl() + "service/Profile/setLocation?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
						+ "&zip=" + location.getZip();

			}
		}

		public String getLocationSet(int best_match_id) {
			return vars.getBaseUrl() + "service/Profile/setLocation?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&locationId=" + best_match_id;

		}

		public String getLocationSearch(CountryCode country, String string) {
			String q;
			try {
				q = URLEncoder.encode(string, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getCitySuggestions() UnsupportedEncodingException", e);
				q = " ";
			}

			// limit=1 asks for the single best match only, unlike getCitySuggestions, which uses
			// limit 20.
			return vars.getBaseUrl() + "service/Location/search?version=2.0&limit=1&countryCode=" + country.name() + "&appVersion=" + vars.getAppVersion()
					+ "&deviceId=" + vars.getDeviceId_2() + "&q=" + q;
		}

		public String getBranchMarker(LatLng latLng, int categoryId) {
			// This URL sends no appVersion; the coordinates are appended unencoded.
			return vars.getBaseUrl() + "service/Map/getBranchMarkers?version=2.0&lat=" + latLng.latitude + "&lng=" + latLng.longitude + "&addresses=true&deviceId="
					+ vars.getDeviceId_2() + "&categoryId=" + categoryId;
		}

		public String getLoginAuth() {
			// The account URLs below carry only version, app version and device id.
			return vars.getBaseUrl() + "service/Accounts/loginAuth?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();
		}

		public String getCreateAccount() {
			return vars.getBaseUrl() + "service/Accounts/createAccount?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();
		}

		public String getLogout() {
			return vars.getBaseUrl() + "service/Accounts/logout?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();
		}

		public String getPasswordChange() {
			return vars.getBaseUrl() + "service/Accounts/changePassword?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();
		}

		public String getAccountRecovery() {
			return vars.getBaseUrl() + "service/Accounts/recoverAccount?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2();
		}

		public String getProducts(int themeWorldId, int startIndex, int limit) {
			// Paging is done with startIndex and limit; for example startIndex 20 and limit 20
			// fetch the second page of 20.
			return vars.getBaseUrl() + "service/ThemeWorld/getList?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2()
					+ "&themeWorldId=" + themeWorldId + "&limit=" + limit + "&startIndex=" + startIndex;
		}

		public String getContext(String url) {
			String encoded;
			try {
				// The target URL is encoded as a single query value so that its own query string
				// stays intact.
				encoded = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOG.e(TAG, "getContext() UnsupportedEncodingException", e);
				encoded = " ";
			}
			return vars.getBaseUrl() + "service/URL/getContext?version=2.0&appVersion=" + vars.getAppVersion() + "&deviceId=" + vars.getDeviceId_2() + "&url="
					+ encoded;
		}
	}

}
