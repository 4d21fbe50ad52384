/*
 * Wraps the app's web-service calls behind AQuery: each URL comes from appState.urls, and each
 * method either blocks on aq.sync and returns parsed model objects, or checks the local cache and
 * then queues aq.ajax with an AQCallback whose onReceive reports to a listener. The asynchronous
 * getters share one path: a cached copy that FuncHelper still returns is handed to the listener at
 * once, otherwise the network reply goes to onResult, and a false return or a null body becomes
 * onError with PARSING_ERROR or NO_INTERNET. The cache-clearing methods invalidate the same URLs
 * the getters read, and the notify methods send a local broadcast so brochure lists can reload.
 */
package de.tordenex.androidhd.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.location.LocationProviderMP.CountryCode;
import de.tordenex.androidhd.misc.BooleanAsIntAdapter;
import de.tordenex.androidhd.model.BrancheInfoResult;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresResult;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.model.ProductsResult;
import de.tordenex.androidhd.model.RegisterResult;
import de.tordenex.androidhd.model.URLContextResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {
	/**
	 * Log tag, also used by the static statistic methods, which have no instance.
	 */
	final static String TAG = DataProvider.class.getSimpleName();
	/**
	 * Shared AQuery whose cache the invalidate calls clear; its context is also reused by
	 * notifyBrochuresChanged for the local broadcast.
	 */
	private final AQuery aq;
	private final AppPreferences appPrefs;
	/**
	 * Supplies every URL through urls and holds the in-memory brochure strings and categories; the
	 * cast throws ClassCastException if the application object is not a GlobalVars.
	 */
	private final GlobalVars appState;
	/**
	 * Reused by the branch parsers only; the brochure, product and URL-context parsers build their
	 * own GsonBuilder with a date format and BooleanAsIntAdapter, which this plain instance lacks.
	 */
	final Gson gson = new Gson();

	/**
	 * Any Context works, since GlobalVars is taken from getApplicationContext.
	 */
	public DataProvider(Context context) {

		aq = new AQuery(context);
		appPrefs = new AppPreferences(context);
		appState = (GlobalVars) context.getApplicationContext();
	}

	/**
	 * Delivers one content detail as JSON with contentId as user data. contentId 0 reports
	 * WRONG_PARAMETER with a null status and a null callback, so listeners must accept nulls; an
	 * empty URL returns without calling the listener at all.
	 */
	public void getBrochureContent(final OnRequestListener listener,
			final int contentId) {
		if (contentId != 0) {
			final String url = appState.urls.getContentDetail(contentId);
			LOG.v(TAG, "getBrochureContent(" + contentId + "):" + url);

			if (!TextUtils.isEmpty(url)) {

				final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
					@Override
					public void onReceive(String url, JSONObject json,
							AjaxStatus status) {
						// ok
						if (json != null) {
							LOG.v(TAG, url + " " + json.toString() + " "
									+ status.getMessage());
							// AjaxStatus.invalidate keeps AQuery from caching a response the
							// listener could not parse, so a later request fetches it again.
							if (!listener.onResult(json, contentId)) {
								// json parsing error
								status.invalidate();
								listener.onError(status,
										ErrorType.PARSING_ERROR, this);
							}
						}
						// error
						else {
							LOG.w(TAG, "getBrochureContent() - ErrorType.NO_INTERNET");

							status.invalidate();
							listener.onError(status, ErrorType.NO_INTERNET,
									this);
						}
					}

				}.url(url).type(JSONObject.class).fileCache(false);
				cb.policy(2);

				// check is there not expired cache
				JSONObject cached = FuncHelper.getCachedJSONObject(url, aq, GlobalVars.CONTENT_DETAILS_CACHE_EXPIRE);
				// On this cached path the return value of onResult is not checked, so a cached
				// body the listener rejects produces no onError.
				if (cached != null) {
					// return exists json data
					listener.onResult(cached, contentId);
				} else {
					// addQueryToQueue new not synchronous request
					aq.ajax(cb);
				}
			}
		} else {
			LOG.w(TAG, "getBrochureContent(" + contentId + "): ID == 0");
			listener.onError(null, ErrorType.WRONG_PARAMETER, null);
		}
	}

	/**
	 * Blocks the calling thread until the reply arrives and always returns a list, never null: it
	 * is empty for an empty URL, a null reply or any parsing exception.
	 */
	public ArrayList<String> getSearchAutocomplete(String query) {
		ArrayList<String> result = new ArrayList<String>();
		final String url = appState.urls.getSearchAutoCompletion(query);
		LOG.v(TAG, "getSearchAutocomplete(" + query + "):" + url);

		// get synchronous json
		if (!TextUtils.isEmpty(url)) {
			// Plain callback with no onReceive override; aq.sync fills it, so getResult and
			// getStatus can be read once the call returns.
			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>();

			// load rest and parse result
			aq.sync(cb.url(url).type(JSONObject.class).memCache(false)
					.fileCache(false));

			JSONObject jsonRes = cb.getResult();
			AjaxStatus jsonStatus = cb.getStatus();

			if (jsonRes != null) {
				try {
					JSONObject jsonData;
					// Missing data or items keys fall back to empty JSON objects, so such a reply
					// yields an empty list instead of an exception.
					if (jsonRes.has("data")) {
						jsonData = jsonRes.getJSONObject("data");
					} else {
						jsonData = new JSONObject();
					}
					JSONArray jsonResults;
					if (jsonData.has("items")) {
						jsonResults = jsonData.getJSONArray("items");
					} else {
						jsonResults = new JSONArray();
					}

					LOG.v(TAG, "parseAutocompleteSearch() results:"
							+ jsonResults.toString());

					int count = jsonResults.length();
					// Walks the array from the end, so suggestions come out reversed: items [a, b,
					// c] give count 3, then indices 2, 1, 0, then the list [c, b, a].
					while (--count >= 0) {
						result.add(jsonResults
								.getString(count));

					}
				} catch (Exception e) {
					LOG.e(TAG, "getSearchAutocomplete(" + query
							+ ") error parsing results. error:"
							+ e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Searches brochures in the ANDROID_SEARCH zone group and hands the raw string body to the
	 * listener with null user data; an empty URL returns without any callback.
	 */
	public void doSearch(final OnStringRequestListener listener, String query) {
		final String url = appState.urls.getBrochures(ZoneGroup.ANDROID_SEARCH, query);
		LOG.v(TAG, "doSearch(" + query + "):" + url);

		if (!TextUtils.isEmpty(url)) {
			final AQCallback<String> cb = new AQCallback<String>() {
				@Override
				public void onReceive(String url, String data,
						AjaxStatus status) {
					// ok
					if (data != null) {
						LOG.v(TAG, url + " " + data.toString() + " "
								+ status.getMessage());
						if (!listener.onResult(data, null)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR,
									this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getBrochures() - ErrorType.NO_INTERNET");
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(String.class).memCache(true).fileCache(true);
			cb.policy(2);

			// check is there not expired cache
			String cached = FuncHelper.getCachedString(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			// A cached body is passed straight to the listener, and the return value of onResult
			// is not checked here.
			if (cached != null) {
				// return exists json data
				listener.onResult(cached, null);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Fetches the zone's products, passing the fixed arguments 0 and 20 to the URL builder. It
	 * returns an empty list for an empty URL, a status other than 1, missing data or any
	 * exception, and it never returns null.
	 */
	public ArrayList<ProductItem> getProductsSync(int zoneId) {
		ArrayList<ProductItem> result = new ArrayList<ProductItem>();
		try {
			final String url = appState.urls.getProducts(zoneId, 0, 20);
			LOG.d(TAG, "getProductsSync():" + url);

			if (TextUtils.isEmpty(url)) {
				return result;
			}

			// Tries the cache first within PRODUCTS_CACHE_EXPIRE; only on a miss does it block on
			// aq.sync.
			String responseStr = FuncHelper.getCachedString(url, aq, GlobalVars.PRODUCTS_CACHE_EXPIRE);

			if (responseStr == null) {
				// get synchronous json
				final AQCallback<String> cb = new AQCallback<String>();
				aq.sync(cb.url(url).type(String.class).fileCache(false));
				responseStr = cb.getResult();
			}

			// Gson returns null for a null responseStr, and the check below turns that into an
			// empty list.
			ProductsResult productsResult = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
			.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
			.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
			.create().fromJson(responseStr, ProductsResult.class);

			if (productsResult == null
					|| productsResult.status != 1 || productsResult.data == null) {
				return result;
			}
			if (productsResult != null && productsResult.data != null) {
				result = new ArrayList<ProductItem>(
						Arrays.asList(productsResult.data));
			}

		} catch (Exception e) {
			LOG.e(TAG, "getProductsSync()", e);
		}

		// The hint item takes its image from the first product's teaserImageUrl and is placed at
		// index 1. With a single product, add(1, hint) appends it, giving [p0, hint]; with [p0,
		// p1] the result is [p0, hint, p1].
		if (result.size() > 0) {
			// insert hint as second element
			ProductItem hint = new ProductItem();
			hint.imageURL = "http://static.example/" + result.get(0).teaserImageUrl;
			result.add(1, hint);
		}
		return result;
	}

	// use cached value
	public ArrayList<BrochureItem> getBrochuresCachedSync(ZoneGroup zoneGroup) {
		// Reads only the cache, passing the constant 32503683661 as cacheExpireTime, and never
		// touches the network, so a cache miss returns an empty list.
		return getBrochuresCachedOrNotSync(zoneGroup, CacheState.OnlyCache, "", 32503683661L);
	}

	// not use cached value
	public ArrayList<BrochureItem> getBrochuresNoCacheSync(ZoneGroup zoneGroup) {
		// Always blocks on the network; the constant expire argument is replaced by -1 inside.
		return getBrochuresCachedOrNotSync(zoneGroup, CacheState.NoCache, "", 32503683661L);
	}

	// use cached value if not expired
	public ArrayList<BrochureItem> getBrochuresSync(ZoneGroup zoneGroup) {
		return getBrochuresCachedOrNotSync(zoneGroup, CacheState.MaybeCache, "", GlobalVars.JSON_CACHE_EXPIRE);
	}

	// not use cached value, request from home widget
	public ArrayList<BrochureItem> getBrochuresSyncWidget(ZoneGroup zoneGroup) {
		// Network-only like the NoCache form, but appends &ref_=HomeWidget, so the request and its
		// file-cache entry use a different URL key than the plain brochure URL that
		// removeCachedBrochures invalidates.
		return getBrochuresCachedOrNotSync(zoneGroup, CacheState.NoCache, "&ref_=HomeWidget", 32503683661L);
	}

	// cacheState - get brochure if it in cache or not
	// cacheExpireTime - expire time for rest request
	private ArrayList<BrochureItem> getBrochuresCachedOrNotSync(
			ZoneGroup zoneGroup, CacheState cacheState, String additionalUrlPart, long cacheExpireTime) {
		ArrayList<BrochureItem> result = new ArrayList<BrochureItem>();
		try {

			String url = appState.urls.getBrochures(zoneGroup);
			LOG.v(TAG, "getBrochuresSync():" + url);

			if (TextUtils.isEmpty(url)) {
				return result;
			}

			if(!TextUtils.isEmpty(additionalUrlPart)) {
				url += additionalUrlPart;
			}

			String responseStr = null;

			if(cacheState == CacheState.OnlyCache || cacheState == CacheState.MaybeCache) {
				responseStr = FuncHelper.getCachedString(url, aq, cacheExpireTime);
			}

			// && binds tighter than ||, so this reads NoCache || (MaybeCache && empty response).
			if (cacheState == CacheState.NoCache ||
					cacheState == CacheState.MaybeCache && TextUtils.isEmpty(responseStr)) {
				// get synchronous json
				if(cacheState == CacheState.NoCache) {
					cacheExpireTime = -1l;
				}

				final AQCallback<String> cb = new AQCallback<String>();
				// The synchronous request writes its reply to AQuery's file cache under this URL,
				// using the chosen expire value.
				aq.sync(cb.url(url).type(String.class).fileCache(true)
						.expire(cacheExpireTime));
				responseStr = cb.getResult();
			}

			BrochuresResult brochuresResult = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
			.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
			.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
			.create().fromJson(responseStr, BrochuresResult.class);

			// A status other than 1, missing data, or a null parse (for example from an OnlyCache
			// miss) all return the empty list.
			if (brochuresResult == null
					|| brochuresResult.status != 1 || brochuresResult.data == null) {
				return result;
			}
			if (brochuresResult != null && brochuresResult.data != null) {
				result = new ArrayList<BrochureItem>(
						Arrays.asList(brochuresResult.data));
				// save zone group info
				for (final BrochureItem brochureItem : result) {
					brochureItem.zoneGroup = zoneGroup;
				}
			}

		} catch (Exception e) {
			LOG.e(TAG, "getBrochuresSync()", e);
		}

		return result;
	}

	/**
	 * Blocks until the image loads, bypassing the file cache; it returns null when the callback
	 * has no result or when any exception is thrown.
	 */
	public Bitmap getBitmapSync(String url) {
		Bitmap result = null;
		try {
			// get synchronous bitmap
			final AQCallback<Bitmap> cb = new AQCallback<Bitmap>();
			aq.sync(cb.url(url).type(Bitmap.class).fileCache(false));
			result = cb.getResult();

		} catch (Exception e) {
			LOG.e(TAG, "getBitmapSync()", e);
		}

		return result;
	}

	/**
	 * String variant that delivers the raw body with zoneGroup as user data; zoneGroup must not be
	 * null, because name() is called for the log before anything else.
	 */
	public void getBrochures(final OnStringRequestListener listener, final ZoneGroup zoneGroup) {

		final String url = appState.urls.getBrochures(zoneGroup);
		LOG.v(TAG, "getBrochures(" + zoneGroup.name() + "):" + url);

		if (!TextUtils.isEmpty(url)) {

			final AQCallback<String> cb = new AQCallback<String>() {

				@Override
				public void onReceive(String url, String data, AjaxStatus status) {
					// ok
					if (data != null) {
						LOG.v(TAG, url + " " + data.toString() + " " + status.getMessage());
						if (!listener.onResult(data, zoneGroup)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR, this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getBrochures() - ErrorType.NO_INTERNET");
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(String.class)
					.memCache(true)
					.fileCache(true);
			// Uses the same expire as the manual cache check, so AQuery can also answer from its
			// own file cache within that age.
			cb.expire(GlobalVars.JSON_CACHE_EXPIRE);

			// check is there not expired cache
			String cached = FuncHelper.getCachedString(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			if (cached != null) {
				// return exists json data
				listener.onResult(cached, zoneGroup);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * JSONObject variant of the same brochure request; the listener's type selects which overload
	 * runs.
	 */
	public void getBrochures(final OnRequestListener listener, final ZoneGroup zoneGroup) {

		final String url = appState.urls.getBrochures(zoneGroup);
		LOG.v(TAG, "getBrochures(" + zoneGroup.name() + "):" + url);

		if (!TextUtils.isEmpty(url)) {

			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {

				@Override
				public void onReceive(String url, JSONObject json, AjaxStatus status) {
					// ok
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());
						if (!listener.onResult(json, zoneGroup)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR, this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getBrochures() - ErrorType.NO_INTERNET");
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(JSONObject.class)
					.memCache(true)
					.fileCache(true);
			cb.expire(GlobalVars.JSON_CACHE_EXPIRE);

			// check is there not expired cache
			JSONObject json = FuncHelper.getCachedJSONObject(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			if (json != null) {
				// return exists json data
				listener.onResult(json, zoneGroup);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Marks or unmarks a category as a favourite. A null body, a missing status key, a status
	 * other than 1 and any exception thrown by onResult all reach the catch and are reported as
	 * NO_INTERNET; the return value of onResult is ignored.
	 */
	public void setFavoriteCategory(final OnRequestListener listener, final int categoryId,
			boolean favorite) {
		final String url = appState.urls.getMarkDeleteCategoryAsFavorite(categoryId, favorite);
		LOG.v(TAG, "setFavoriteCategory(" + categoryId + ")" + url);

		if (!TextUtils.isEmpty(url)) {
			// mark or unmark category as favorite
			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
				@Override
				public void onReceive(String url, JSONObject json, AjaxStatus status) {
					try {
						// ok
						if (json != null) {
							LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());

							// getInt throws JSONException when the key is missing, which the catch
							// below also reports as NO_INTERNET.
							Integer jsonStatus = json.getInt("status");
							LOG.v(TAG, "jsonStatus" + jsonStatus);
							if (jsonStatus == 1) {
								listener.onResult(json, null);
							} else {
								throw new Exception("setFavoriteCategory() jsonStatus != 1");
							}
						}
						// error
						else {
							throw new NoDataException();
						}
					} catch (Exception e) {
						LOG.e(TAG, "setFavoriteCategory() error", e);
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}

			}.url(url).type(JSONObject.class).memCache(false).fileCache(false);
			aq.ajax(cb);
			// Clears the cached category list right after queueing, before the reply arrives, so
			// the next getCategories call misses AQuery's cache and refetches.
			aq.invalidate(appState.urls.getCategories());
		}
	}

	/**
	 * Delivers the category list as JSON with null user data, first from a cache younger than
	 * JSON_CACHE_EXPIRE, otherwise from the network.
	 */
	public void getCategories(final OnRequestListener listener) {
		final String url = appState.urls.getCategories();
		LOG.v(TAG, "getCategories():" + url);

		if (!TextUtils.isEmpty(url)) {

			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
				@Override
				public void onReceive(String url, JSONObject json, AjaxStatus status) {
					// ok
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());
						if (!listener.onResult(json, null)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR, this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getCategories() - ErrorType.NO_INTERNET");
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(JSONObject.class)
					.memCache(true)
					.fileCache(true);
			cb.expire(GlobalVars.JSON_CACHE_EXPIRE);

			// check is there not expired cache
			JSONObject json = FuncHelper.getCachedJSONObject(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			if (json != null) {
				// return exists json data
				listener.onResult(json, null);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Same flow as setFavoriteCategory, but the status is not invalidated on error and the
	 * merchant cache is left as it is; a null body is logged on its own yet still maps to
	 * NO_INTERNET.
	 */
	public void setFavoriteMerchant(final OnRequestListener listener, final int merchantId,
			boolean favorite) {
		final String url = appState.urls.getMarkDeleteMerchantAsFavorite(merchantId, favorite);
		LOG.v(TAG, "setFavoriteMerchant(" + merchantId + "):" + url);

		if (!TextUtils.isEmpty(url)) {
			// mark or unmark merchant as favorite
			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
				@Override
				public void onReceive(String url, JSONObject json, AjaxStatus status) {
					try {
						// ok
						if (json != null) {
							LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());
							Integer jsonStatus = json.getInt("status");
							LOG.v(TAG, "jsonStatus" + jsonStatus);
							if (jsonStatus == 1) {
								listener.onResult(json, null);
							} else {
								throw new Exception("setFavoriteMerchant() jsonStatus != 1");
							}
						}
						// error
						else {
							throw new NoDataException();
						}
					} catch (NoDataException noDataException) {
						LOG.w(TAG, "setFavorite() - NoDataException");
						listener.onError(status, ErrorType.NO_INTERNET, this);
					} catch (Exception e) {
						LOG.e(TAG, "setFavorite() - error parsing", e);
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}

			}.url(url).type(JSONObject.class).memCache(false).fileCache(false);
			aq.ajax(cb);
		}
	}

	/**
	 * String form of the merchant request; the body goes to the listener with null user data.
	 */
	public void getMerchants(final OnStringRequestListener listener) {
		final String url = appState.urls.getMerchants();
		LOG.v(TAG, "getMerchants():" + url);

		if (!TextUtils.isEmpty(url)) {

			final AQCallback<String> cb = new AQCallback<String>() {
				@Override
				public void onReceive(String url, String json, AjaxStatus status) {
					// ok
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());
						if (!listener.onResult(json, null)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR, this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getMerchants() - ErrorType.NO_INTERNET");
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(String.class)
					.memCache(true)
					.fileCache(true);
			cb.expire(GlobalVars.JSON_CACHE_EXPIRE);

			// check is there not expired cache
			String json = FuncHelper.getCachedString(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			if (json != null) {
				// return exists json data
				listener.onResult(json, null);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * JSONObject form of the merchant request, with the same cache-then-network order as the
	 * string form.
	 */
	public void getMerchants(final OnRequestListener listener) {
		final String url = appState.urls.getMerchants();
		LOG.v(TAG, "getMerchants():" + url);

		if (!TextUtils.isEmpty(url)) {

			final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {
				@Override
				public void onReceive(String url, JSONObject json, AjaxStatus status) {
					// ok
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " " + status.getMessage());
						if (!listener.onResult(json, null)) {
							// json parsing error
							status.invalidate();
							listener.onError(status, ErrorType.PARSING_ERROR, this);
						}
					}
					// error
					else {
						LOG.w(TAG, "getMerchants() - ErrorType.NO_INTERNET");
						status.invalidate();
						listener.onError(status, ErrorType.NO_INTERNET, this);
					}
				}
			}.url(url).type(JSONObject.class)
					.memCache(true)
					.fileCache(true);
			cb.expire(GlobalVars.JSON_CACHE_EXPIRE);

			// check is there not expired cache
			JSONObject json = FuncHelper.getCachedJSONObject(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
			if (json != null) {
				// return exists json data
				listener.onResult(json, null);
			} else {
				// addQueryToQueue new not synchronous request
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Clears AQuery's cache for seven brochure zone-group URLs and the matching in-memory strings
	 * in appState. Other groups such as ANDROID_SEARCH, and URLs with extra parts such as the
	 * widget's, keep their entries.
	 */
	public void removeCachedBrochures() {
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_ALL));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_NOTABLE));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_TOP));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_NEAR));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_TB_HOME_CUSTOM));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_TB_TOP));
		aq.invalidate(appState.urls.getBrochures(ZoneGroup.ANDROID_NEAR_NEW));

		appState.setBrochuresStr(ZoneGroup.ANDROID_ALL, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_NOTABLE, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_TOP, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_NEAR, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_TB_HOME_CUSTOM, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_TB_TOP, null);
		appState.setBrochuresStr(ZoneGroup.ANDROID_NEAR_NEW, null);
	}

	public void notifyBrochuresChanged() {
		notifyBrochuresChanged(false);
	}

	public void notifyBrochuresReloadFromCache() {
		notifyBrochuresChanged(true);
	}

	/**
	 * setAction replaces the action given to the constructor, so with reloadFromCache the intent
	 * carries only BROCHURES_ACTION_USE_CACHE and reaches receivers that filter on that action,
	 * not on BROCHURES_CHANGED.
	 */
	private void notifyBrochuresChanged(boolean reloadFromCache) {
		// send broadcast to lists
		Intent brochuresChanged = new Intent("de.tordenex.androidhd.intent.BROCHURES_CHANGED");
		if (reloadFromCache) {
			brochuresChanged.setAction("BROCHURES_ACTION_USE_CACHE");
		}
		LocalBroadcastManager.getInstance(aq.getContext()).sendBroadcast(brochuresChanged);
	}

	/**
	 * Clears both AQuery's copy and the in-memory categories held by appState.
	 */
	public void removeCachedCategories() {
		aq.invalidate(appState.urls.getCategories());
		appState.setCategories(null);
	}

	/**
	 * Only AQuery's cache entry for the merchant URL is cleared here.
	 */
	public void removeCachedMerchants() {
		aq.invalidate(appState.urls.getMerchants());
	}

	/**
	 * Clears the caches without broadcasting, so open lists are not told to reload.
	 */
	public void reloadCachedBrochuresAndMerchants() {
		removeCachedBrochures();
		removeCachedMerchants();
	}

	public void reloadCachedJsonsDependentOnLocation() {
		removeCachedBrochures();
		removeCachedMerchants();
		// Does the same as reloadCachedBrochuresAndMerchants, then sends a BROCHURES_CHANGED
		// broadcast.
		notifyBrochuresChanged();
	}

	/**
	 * Static and needs only a Context, since it builds its own AQuery. It requests a fixed counter
	 * URL as a Bitmap with a plain callback, so the reply is never read.
	 */
	public static void sendHomeWidgetInstallStatistic(Context context) {
		LOG.v(TAG, "sendHomeWidgetStatistic()");
		String url = "http://c.statcounter.com/INSTALL_PROJECT_ID/0/INSTALL_SECURITY_CODE/1/";
		AQuery aq = new AQuery(context);
		AQCallback<Bitmap> cb = new AQCallback<Bitmap>() ;
		aq.ajax(url, Bitmap.class, cb);
	}

	/**
	 * Same as the install variant, but with the uninstall URL.
	 */
	public static void sendHomeWidgetUninstallStatistic(Context context) {
		LOG.v(TAG, "sendHomeWidgetStatistic()");
		String url = "http://c.statcounter.com/UNINSTALL_PROJECT_ID/0/UNINSTALL_SECURITY_CODE/1/";
		AQuery aq = new AQuery(context);
		AQCallback<Bitmap> cb = new AQCallback<Bitmap>() ;
		aq.ajax(url, Bitmap.class, cb);
	}

	/**
	 * Single-page form that passes -1 as the second page number.
	 */
	public void sendStatistic(final int contentId, final int pageOneNumber,
			final StatisticsAction action, String category) {
		sendStatistic(contentId, pageOneNumber, -1, action, category);
	}

	/**
	 * The outcome only reaches the log: status 1 logs at info level, a null body logs a warning,
	 * and a missing status or any other value logs an error. No listener is called, and the URL is
	 * not checked for emptiness before the request.
	 */
	public void sendStatistic(final int contentId, final int pageOneNumber, final int pageTwoNumber, 
			final StatisticsAction action, String category) {

		final String url = appState.urls.getStatistics(contentId, pageOneNumber, pageTwoNumber, action, category);
		LOG.v(TAG, "sendStatistic(" + contentId + "," + pageOneNumber + ","
				+ action + ") url:" + url);

		final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {

			@Override
			public void onReceive(String url, JSONObject json, AjaxStatus status) {
				try {
					// ok
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " "
								+ status.getMessage());
						Integer jsonStatus = json.getInt("status");

						if (jsonStatus == 1) {
							LOG.i(TAG, "setStatistics() action:"
									+ action.name() + " contentId:" + contentId
									+ " pageNumber:" + pageOneNumber);
						} else {
							throw new Exception(
									"sendStatistic() jsonStatus != 1");
						}
					}
					// error
					else {
						throw new NoDataException();
					}
				} catch (NoDataException noDataException) {
					LOG.w(TAG, "setStatistics() action:" + action.name()
							+ " contentId:" + contentId + " pageNumber:"
							+ pageOneNumber + "error:"
							+ noDataException.getMessage());
				} catch (Exception e) {
					LOG.e(TAG, "setStatistics() action:" + action.name()
							+ " contentId:" + contentId + " pageNumber:"
							+ pageOneNumber + "error:" + e.getMessage(), e);
				}
			}

		}.url(url).type(JSONObject.class).memCache(false).fileCache(false);
		aq.ajax(cb);
	}

	// BrancheInfo getter requests
	public void getNearestBranchesForMerchant(
			final OnGetNearestBranchesInfoRequestListener listener,
			int merchantId, LatLng location, int count) {
		final String url = appState.urls.getBranchListForMerchant(merchantId,
				count, location);
		LOG.v(TAG, "getNearestBranches(" + merchantId + ")");

		// request nearest braches
		requestNearestBranches(listener, url);
	}

	public void getNearestBranchesForMerchant(
			final OnGetNearestBranchesInfoRequestListener listener,
			int merchantId, int count) {
		// Uses the location stored in appState; getLocationMP must not return null here, because
		// getLatLng is called on its result.
		LocationMP location = appState.getLocationMP();
		final String url = appState.urls.getBranchListForMerchant(merchantId,
				count, location.getLatLng());
		LOG.v(TAG, "getNearestBranches(" + merchantId + ") url:" + url);

		// request nearest braches
		requestNearestBranches(listener, url);
	}

	public void getNearestBranchesForBrochure(
			final OnGetNearestBranchesInfoRequestListener listener,
			int brochureId, LatLng location, int count) {
		final String url = appState.urls.getBranchListForBrochure(brochureId,
				count, location);
		LOG.v(TAG, "getNearestBranches(" + brochureId + ")");

		// request nearest braches
		requestNearestBranches(listener, url);
	}

	public void getNearestBranchesForBrochure(
			final OnGetNearestBranchesInfoRequestListener listener,
			int brochureId, int count) {
		// Same precondition as the merchant form: the stored location must be present.
		LocationMP location = appState.getLocationMP();
		final String url = appState.urls.getBranchListForBrochure(brochureId,
				count, location.getLatLng());
		LOG.v(TAG, "getNearestBranches(" + brochureId + ") url:" + url);

		// request nearest braches
		requestNearestBranches(listener, url);
	}

	// request nearest braches
	private void requestNearestBranches(
			final OnGetNearestBranchesInfoRequestListener listener,
			final String url) {
		final AQCallback<String> cb = new AQCallback<String>() {

			@Override
			public void onReceive(String url, String json, AjaxStatus status) {
				// ok
				if (json != null) {
					LOG.v(TAG, url + " " + json + " " + status.getMessage());

					NearestBranchesInfo nearestBranchesInfo = null;
					try {
						nearestBranchesInfo = gson.fromJson(json, NearestBranchesInfo.class);
					} catch (JsonParseException e) {
						// an empty or malformed body is a parsing error below
					}
					if (nearestBranchesInfo == null || nearestBranchesInfo.status != 1
							|| nearestBranchesInfo.data == null) {
						// json parsing error
						status.invalidate();
						listener.onError(status, ErrorType.PARSING_ERROR);
					} else {
						listener.onResult(nearestBranchesInfo);
					}
				}
				// error
				else {
					status.invalidate();
					LOG.w(TAG, "getNearestBranches() - ErrorType.NO_INTERNET");
					listener.onError(status, ErrorType.NO_INTERNET);
				}
			}
		}.url(url).type(String.class).memCache(true).fileCache(true);
		cb.policy(2);

		// check is there not expired cache
		String json = FuncHelper.getCachedString(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
		// This parse has no try block, so a JsonParseException from a malformed cached body
		// propagates to the caller instead of reaching onError.
		if (json != null) {
			// return exists json data
			NearestBranchesInfo nearestBranchesInfo = gson.fromJson(json,
					NearestBranchesInfo.class);
			if (nearestBranchesInfo.status != 1
					|| nearestBranchesInfo.data == null) {
				// json parsing error
				listener.onError(null, ErrorType.PARSING_ERROR);
			} else {
				listener.onResult(nearestBranchesInfo);
			}
		} else {
			// addQueryToQueue new not synchronous request
			aq.ajax(cb);
		}
	}

	/**
	 * Same cache-then-network path as requestNearestBranches, but the listener receives only the
	 * BranchItem in data, and the URL is not checked for emptiness.
	 */
	public void getBranchInfo(
			final OnGetBrancheInfoRequestListener listener, int branchInfoId) {
		String url = appState.urls.getBranch(branchInfoId);
		LOG.v(TAG, "getBranche(" + branchInfoId + ") url:" + url);

		final AQCallback<String> cb = new AQCallback<String>() {

			@Override
			public void onReceive(String url, String json, AjaxStatus status) {
				// ok
				if (json != null) {
					LOG.v(TAG, url + " " + json + " " + status.getMessage());

					BrancheInfoResult brancheInfoResult = null;
					try {
						brancheInfoResult = gson.fromJson(json, BrancheInfoResult.class);
					} catch (JsonParseException e) {
						// an empty or malformed body is a parsing error below
					}
					if (brancheInfoResult == null || brancheInfoResult.status != 1
							|| brancheInfoResult.data == null) {
						// json parsing error
						status.invalidate();
						listener.onError(status, ErrorType.PARSING_ERROR);
					} else {
						listener.onResult(brancheInfoResult.data);
					}
				}
				// error
				else {
					status.invalidate();
					LOG.w(TAG, "getBrancheInfo() - ErrorType.NO_INTERNET");
					listener.onError(status, ErrorType.NO_INTERNET);
				}
			}
		}.url(url).type(String.class).memCache(true).fileCache(true);
		cb.policy(2);

		// check is there not expired cache
		String json = FuncHelper.getCachedString(url, aq, GlobalVars.JSON_CACHE_EXPIRE);
		if (json != null) {
			// return exists json data
			BrancheInfoResult brancheInfoResult = gson.fromJson(json, BrancheInfoResult.class);
			if (brancheInfoResult.status != 1
					|| brancheInfoResult.data == null) {
				// json parsing error
				listener.onError(null, ErrorType.PARSING_ERROR);
			} else {
				listener.onResult(brancheInfoResult.data);
			}
		} else {
			// addQueryToQueue new not synchronous request
			aq.ajax(cb);
		}
	}

	// Get shortened url for 'share via ...' 
	public void getShortenedURL(final OnGetShortenedURLRequestListener listener, String url) {
		// Errors are split by cause: a null body gives NO_INTERNET; a missing status, data or url
		// key, or a status other than 1, gives PARSING_ERROR, because getInt, getJSONObject and
		// getString throw JSONException into the general catch.
		final String shortenerURL = appState.urls.getURLShortener(url);
		LOG.v(TAG, "getShortenedURL(" + url + ")");

		final AQCallback<JSONObject> cb = new AQCallback<JSONObject>() {

			@Override
			public void onReceive(String url, JSONObject json, AjaxStatus status) {
				try {
					if (json != null) {
						LOG.v(TAG, url + " " + json.toString() + " "
								+ status.getMessage());

						Integer jsonStatus = json.getInt("status");
						// getJSONObject throws instead of returning null, so jsonData is never
						// null when the check below runs.
						JSONObject jsonData = json.getJSONObject("data");

						if (jsonStatus == 1 && jsonData != null) {
							listener.onResult(jsonData.getString("url"));
						} else {
							// json parsing error
							throw new Exception(
									"(jsonStatus == 1 && jsonData != null) != true");
						}
					} else {
						throw new NoDataException();
					}
				} catch (NoDataException noDataException) {
					LOG.w(TAG, "getShortenedURL() error: " + noDataException.getMessage());
					listener.onError(ErrorType.NO_INTERNET);
				}  catch (Exception e) {
					LOG.e(TAG, "getShortenedURL() error: " + e.getMessage(), e);
					listener.onError(ErrorType.PARSING_ERROR);
				}
			}
		}.url(shortenerURL).type(JSONObject.class).memCache(false).fileCache(false);
		aq.ajax(cb);
	}

	/**
	 * Blocking registration request using the stored device id; it returns the raw body, or null
	 * on failure, without parsing it.
	 */
	public String getRegisterItemStrSync() {

		final String deviceID = appPrefs.getDeviceId();
		final String url = appState.urls.getRegisterItem(deviceID);
		LOG.v(TAG, "initializeApp():" + url);

		// ask web service for appId
		// get synchronous json
		final AQCallback<String> cb = new AQCallback<String>();
		aq.sync(cb.url(url).type(String.class).memCache(false)
				.fileCache(false));

		return cb.getResult();
	}

	/**
	 * Throws NoDataException on a null body. Otherwise it returns Gson's parse, which is null for
	 * an empty body, and malformed text throws an unchecked JsonSyntaxException.
	 */
	public RegisterResult getRegisterItemSync()  throws NoDataException {
		final String deviceID = appPrefs.getDeviceId();
		final String url = appState.urls.getRegisterItem(deviceID);
		LOG.d(TAG, "initializeApp():" + url);

		// ask web service for appId
		// get synchronous json
		final AQCallback<String> cb = new AQCallback<String>();
		aq.sync(cb.url(url).type(String.class).memCache(false)
				.fileCache(false));

		String registerResultStr = cb.getResult();

		if(registerResultStr == null) {
			throw new NoDataException();
		}

		Gson gson = new Gson();
		RegisterResult registerResult = gson.fromJson(registerResultStr,
				RegisterResult.class);

		return registerResult;
	}

	// get register result from webservice
	public boolean doRegisterCall(GlobalVars appState, AppPreferences appPrefs) {
		// get synchronous json
		boolean okResultSuccess = false;
		try {
			RegisterResult registerItem = getRegisterItemSync();

			// some error occured
			if (registerItem.status == 0) {
				LOG.e(TAG, "(registerItem.status != 0)");
			} else {
				// save appId
				appState.setDeviceId(registerItem.data.deviceId);
				appPrefs.setDeviceId(registerItem.data.deviceId);
				okResultSuccess = true;
			}
		} catch (Exception e) {
			LOG.e(TAG, "initializeAppEnvironment()", e);
		}
		return okResultSuccess;
	}

	// get city suggestions req
	public void getCitySuggestions(final OnStringRequestListener listener, CountryCode contryCode, String enteredText) {
		if(!TextUtils.isEmpty(enteredText)) {
			final String url = appState.urls.getCitySuggestions(contryCode, enteredText);
			LOG.v(TAG, "Async url request: " + url);
			if (!TextUtils.isEmpty(url)) {
				final AQCallback<String> cb = new AQCallback<String>() {
					@Override
					public void onReceive(String url, String json, AjaxStatus status) {
						try {
							// ok result
							if (json != null) {
								LOG.v(TAG, url + " " + json.toString() + " "
										+ status.getMessage());

								if(!listener.onResult(json, null)) {
									// json parsing error
									listener.onError(status, ErrorType.PARSING_ERROR, this);
								}
							} else {
								throw new Exception();
							}
						} catch (Exception e) {
							LOG.w(TAG, "getCitySuggestions() error: " + e.getMessage());
							listener.onError(status, ErrorType.NO_INTERNET, this);
						}
					}
				}.url(url).type(String.class).memCache(false).fileCache(false);
				aq.ajax(cb);
			}			
		}
	}

	/**
	 * Never returns null: empty input, and any reply lacking status 1, data or data.location, give
	 * URLContextResult.NULL. Only a null body throws NoDataException, and malformed text throws
	 * JsonSyntaxException.
	 */
	public URLContextResult getURLContextSync(String url) throws NoDataException {
		URLContextResult contextResult = null;

		if(TextUtils.isEmpty(url)) {
			contextResult = URLContextResult.NULL;
		} else {
			// prepare url
			url = appState.urls.getContext(url);
			LOG.d(TAG, "uRLContextResult url:" + url);

			// get synchronous json
			final AQCallback<String> cb = new AQCallback<String>();
			aq.sync(cb.url(url).type(String.class).memCache(false)
					.fileCache(false));

			String urlContextResultStr = cb.getResult();
			if(urlContextResultStr == null) {
				throw new NoDataException();
			}

			contextResult = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
			.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
			.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
			.create().fromJson(urlContextResultStr, URLContextResult.class);

			if (contextResult == null
					|| contextResult.status != 1 || contextResult.data == null
					|| contextResult.data == null
					|| contextResult.data.location == null) {

				contextResult = URLContextResult.NULL;
			}
		}
		return contextResult;
	}

	/**
	 * Selects the cache behaviour of getBrochuresCachedOrNotSync; its comment lists the three
	 * cases.
	 */
	enum CacheState {
		NoCache,
		OnlyCache,
		MaybeCache
	}

	/**
	 * Passed to listeners. NO_INTERNET covers null bodies and, in the favourite and
	 * city-suggestion calls, any exception at all.
	 */
	public enum ErrorType {
		NO_INTERNET,
		EMPTY_RESULT,
		PARSING_ERROR,
		WRONG_PARAMETER
	}

	/**
	 * Callback for getBranchInfo; status is null when the failure came from a cached body.
	 */
	public interface OnGetBrancheInfoRequestListener {

		abstract void onResult(BranchItem data);
		abstract void onError(AjaxStatus status, ErrorType errorType);
	}

	/**
	 * Callback for the nearest-branch getters; as with branch info, a failure from a cached body
	 * carries a null status.
	 */
	public interface OnGetNearestBranchesInfoRequestListener {

		abstract void onResult(NearestBranchesInfo nearestBranches);
		abstract void onError(AjaxStatus status, ErrorType errorType);
	}

	/**
	 * Callback for getShortenedURL; errors carry no AjaxStatus, only the type.
	 */
	public interface OnGetShortenedURLRequestListener {
		abstract void onResult(String shortedURLStr);
		abstract void onError(ErrorType errorType);
	}

	/**
	 * onResult may run synchronously inside the calling method when a cached copy exists, or later
	 * from the AQuery callback. onError may receive a null status and a null callback, as with
	 * WRONG_PARAMETER.
	 */
	public interface OnRequestListener {

		// return status (true if parse is ok, false is not)
		abstract boolean onResult(JSONObject result, Object userData);
		/**
		 * Receives the callback that failed, or null when no request was made.
		 */
		abstract void onError(AjaxStatus status, ErrorType errorType, AQCallback<JSONObject> callback);
	}

	/**
	 * String form of the listener, used by doSearch, the string getBrochures and getMerchants, and
	 * getCitySuggestions.
	 */
	public interface OnStringRequestListener {

		// return status (true if parse is ok, false is not)
		abstract boolean onResult(String result, Object userData);
		abstract void onError(AjaxStatus status, ErrorType errorType, AQCallback<String> callback);
	}

	/**
	 * Passed to the statistics URL builder and written to the log by name.
	 */
	public enum StatisticsAction {
		a1, a2, a3
	}

}
