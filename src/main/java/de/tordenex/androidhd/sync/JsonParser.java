/*
 * Converts JSON responses into the app's model objects, using static methods that fill a
 * caller-supplied container and return whether parsing succeeded. parseBrochureContent walks a
 * brochure's "data" object by hand with org.json and builds pages of overlays. The brochure-list
 * parsers map each "data" element through parseJsonDataElement with Gson and then filter, count,
 * index or sort the results. The category, merchant and city parsers let Gson map the whole
 * response, with BooleanAsIntAdapter registered for booleans except in the city parser. Most
 * methods catch failures, log them through LOG and return false, but both parseCategories
 * overloads let Gson exceptions reach the caller.
 */
package de.tordenex.androidhd.sync;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.tordenex.androidhd.misc.BooleanAsIntAdapter;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.CategoriesResult;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.ContentDetails.Action;
import de.tordenex.androidhd.model.ContentDetails.Event;
import de.tordenex.androidhd.model.ContentDetails.Overlay;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData.DataType;
import de.tordenex.androidhd.model.ContentDetails.Overlay.OverlayData.Uri;
import de.tordenex.androidhd.model.ContentDetails.Page;
import de.tordenex.androidhd.model.ContentDetails.Type;
import de.tordenex.androidhd.model.ImageURL;
import de.tordenex.androidhd.model.LocationSearchResult;
import de.tordenex.androidhd.model.LocationSearchResult.LocationSearchItem;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.MerchantsResult;
import de.tordenex.androidhd.model.PointF;
import de.tordenex.androidhd.model.RectF;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.LOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private static final String TAG = JsonParser.class.getSimpleName();

	/**
	 * Parses the result of getBrochureContent() into the given ContentDetails.
	 */
	public static boolean parseBrochureContent(JSONObject brochureContentObj, ContentDetails contentDetails, int numPages) {
		// success only turns false in the outer catch; a failing page is logged by the inner catch
		// and does not change the result.
		boolean success = true;
		
		try {
			// A missing "data" key throws here, and the outer catch returns false; on any later
			// failure contentDetails keeps whatever fields were already assigned.
			JSONObject result = brochureContentObj.getJSONObject("data");
			// parse whole result
			contentDetails.contentId = result.getInt("contentId");
			// Optional fields use has() with defaults ("" for strings, 5 for contentTypeId and
			// rating, 0 for merchantCategoryId and temporaryWeight), while contentId, imageRatio,
			// merchantId, merchantName, numberOfPages and the four dates use plain getters and
			// abort the whole parse when absent.
			contentDetails.contentDescription = result.has("contentDescription") ? result.getString("contentDescription") : "";
			contentDetails.contentSubtitle = result.has("contentSubtitle") ? result.getString("contentSubtitle") : "";
			contentDetails.contentTitle = result.has("contentTitle") ? result.getString("contentTitle") : "";
			contentDetails.contentTypeId = result.has("contentTypeId") ? result.getInt("contentTypeId") : 5;
			contentDetails.imageRatio = result.getDouble("imageRatio");
			// The flags arrive as integers; only exactly 1 counts as true, so 0, 2 or a missing
			// key all give false.
			contentDetails.isFavorite = result.has("isFavorite") ? result.getInt("isFavorite") == 1 : false;
			contentDetails.isNew = result.has("isNew") ? result.getInt("isNew") == 1 : false;
			contentDetails.merchantId = result.getInt("merchantId");
			contentDetails.merchantName = result.getString("merchantName");
			contentDetails.merchantCategoryId = result.has("merchantCategoryId") ? result.getInt("merchantCategoryId") : 0;
			contentDetails.numberOfPages = result.getInt("numberOfPages");
			contentDetails.rating = result.has("rating") ? result.getInt("rating") : 5;
			String showFromStrOld = result.getString("showFrom");
			String showToStrOld = result.getString("showTo");
			// A string that does not fit the pattern throws ParseException, which the outer catch
			// turns into a false result.
			contentDetails.showFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",Locale.GERMANY).parse(showFromStrOld);
			contentDetails.showTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",Locale.GERMANY).parse(showToStrOld);
			contentDetails.temporaryWeight = result.has("temporaryWeight") ? result.getInt("temporaryWeight"):0;
			String validFromStr = result.getString("validFrom");
			String validToStr = result.getString("validTo");
			contentDetails.validFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",Locale.GERMANY).parse(validFromStr);
			contentDetails.validTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ",Locale.GERMANY).parse(validToStr);
			contentDetails.tan = result.has("tan") ? result.getString("tan") : "";
			
			// Image
			JSONObject image = result.has("image")? result.getJSONObject("image") : null;
			if (image != null) {
				String baseURL = image.getString("baseURL");
				String extension = image.getString("extension");
				contentDetails.image = new ImageURL(baseURL, extension);
			}
			// Logo
			JSONObject logo = result.has("logo")? result.getJSONObject("logo") : null;
			if (logo != null) {
				String baseURL = logo.getString("baseURL");
				String extension = logo.getString("extension");
				contentDetails.logo = new ImageURL(baseURL, extension);
			}
			
			// The array has one slot per page from numberOfPages; slots for pages without
			// "overlays" stay null.
			contentDetails.pages = new Page[contentDetails.numberOfPages];
			// "pages"
			if(result.has("pages")) {
				// Pages
				JSONObject pages = result.getJSONObject("pages");
				Iterator<String> names = pages.keys();
				while (names.hasNext()) {
					String name = names.next();
					try {
						// A non-numeric key throws NumberFormatException, which is not a
						// JSONException, so it skips the per-page catch and the outer catch
						// returns false; the value computed here is not used to place the page.
						int pageNumber = Integer.valueOf(name) - 1;
						JSONObject pageContents = pages.getJSONObject(name);
						if (pageContents.has("overlays")) {
							// gather the overlays and generate a page
							JSONArray pageOverlays = pageContents.getJSONArray("overlays");
							ArrayList<Overlay> currentPageOverlays = new ArrayList<Overlay>();
							// The slot is chosen from this 1-based "pageNumber" field, not from
							// the key; a value of 0 or above numberOfPages throws
							// ArrayIndexOutOfBoundsException, which the outer catch turns into
							// false.
							int counter = pageContents.getInt("pageNumber");
							// overlays
							for (int j = 0; j < pageOverlays.length(); j++) {
								Overlay currentOverlay = new Overlay();
								JSONObject overlay = pageOverlays.getJSONObject(j);
								// Overlays without their own contentId inherit the brochure's.
								currentOverlay.contentId = overlay.has("contentId") ? overlay.getInt("contentId") : contentDetails.contentId;
								// Matching is by substring, so "external_link" also contains
								// "link"; the first test excludes it, letting "link" map to LINK
								// and "external_link" to EXTERNAL_LINK.
								if (overlay.getString("action").contains("link") && !overlay.getString("action").contains("external_link")) {
									currentOverlay.action = Action.LINK;
								} else if (overlay.getString("action").contains("external_link")) {
									currentOverlay.action = Action.EXTERNAL_LINK;
								} else if (overlay.getString("action").contains("popup")) {
									currentOverlay.action = Action.POPUP;
								} else {
									currentOverlay.action = Action.OTHER;
								}
								// Any handler string containing "click" counts, e.g. "onclick"
								// gives CLICK.
								if (overlay.getString("eventHandler").contains("click")) {
									currentOverlay.eventHandler = Event.CLICK;
								} else {
									currentOverlay.eventHandler = Event.OTHER;
								}
								currentOverlay.pageNumber = overlay.getInt("pageNumber");
								// Overlay Data
								JSONObject data = overlay.getJSONObject("data");
								if (data != null) {
									currentOverlay.data = new OverlayData();
									currentOverlay.data.currency = data.has("currency") ? data.getString("currency") : "";
									currentOverlay.data.description = data.has("description") ? data.getString("description") : "";
									currentOverlay.data.imageURL = data.has("imageURL") ? data.getString("imageURL") : "";
									currentOverlay.data.linkText = data.has("linkText") ? data.getString("linkText") : "";
									// The price is read as double and narrowed to float; a missing
									// price becomes 0.
									currentOverlay.data.price = (float) (data.has("price") ? data.getDouble("price") : 0.0f);
									currentOverlay.data.productId = data.has("productId") ? data.getInt("productId") : 0;
									currentOverlay.data.title = data.has("title") ? data.getString("title") : "";
									// Without a "type" key the data type is OTHER, which also
									// keeps the video branch from running.
									currentOverlay.data.type = data.has("type") ? DataType.getEnum(data
											.getString("type")) : DataType.OTHER;
									currentOverlay.data.url = data.has("url") ? data.getString("url") : "";
								}
								// coordinates (point or area)
								if (overlay.getString("type").contains("point")) {
									currentOverlay.type = Type.POINT;
									JSONObject point = overlay.getJSONObject("point");
									float x = (float) point.getDouble("x1");
									float y = (float) point.getDouble("y1");
									currentOverlay.point = new PointF(x, y);
								} else if (overlay.getString("type").contains("area")) {
									currentOverlay.type = Type.AREA;
									JSONObject area = overlay.getJSONObject("area");
									float x1 = (float) area.getDouble("x1");
									float y1 = (float) area.getDouble("y1");
									float x2 = (float) area.getDouble("x2");
									float y2 = (float) area.getDouble("y2");
									currentOverlay.area = new RectF(x1, y1, x2, y2);
								} else {
									currentOverlay.type = Type.OTHER;
								}
								// video sources, each with "src" and "type"
								if (currentOverlay.data.type == DataType.VIDEO) {
									if (data.has("sources")) {
										JSONArray sources = data.getJSONArray("sources");
										for (int k = 0; k < sources.length();k++) {
											JSONObject source = sources.getJSONObject(k);
											String src = source.getString("src");
											String videoType = source.getString("type");
											currentOverlay.data.sources.add(new Uri(src, videoType));
										}
									}
								}
								// url
								currentOverlay.url = overlay.has("url") ? overlay.getString("url") : "#";
								currentPageOverlays.add(currentOverlay);
							} // for loop over overlays ends here
							// If two page objects carry the same pageNumber, the later one
							// replaces the earlier one in the slot.
							contentDetails.pages[counter - 1] = new Page(currentPageOverlays);
						}
					} catch (JSONException ex) {
						// Only the current page is lost here; the loop continues with the
						// remaining keys.
						LOG.e(TAG, "Parsing ContentDetails pages went wrong:" + ex.getMessage(), ex);
					}
				} // loop over pages ends here
			} // "pages" section ends here
		} catch (Exception ex) {
			LOG.e(TAG, "Error parsing getBrochureContent():" + ex.getMessage(), ex);
			success = false;
		} 

		return success;
	}
	
	/**
	 * Appends, without clearing, the brochures whose merchantId equals queryId, in the order of
	 * the "data" array; if an element fails midway, earlier matches stay in the list and false is
	 * returned.
	 */
	public static boolean parseBrochuresForGivenMerchantId(JSONObject brochuresJSONObj, ArrayList<BrochureItem> orderedItems,
			int queryId) {
		boolean success = true;

		try {
			JSONArray jDataArray = brochuresJSONObj.getJSONArray("data");
			// Logs the whole array at verbose level before parsing.
			LOG.v(TAG, "parseBrochuresForGivenMerchantId() result:" + jDataArray.toString());
			int numBrochures = jDataArray.length();

			// parse all brochures in jArray
			for (int i = 0; i < numBrochures; i++) {
				JSONObject currentBrochure = jDataArray.getJSONObject(i);
				BrochureItem item = parseJsonDataElement(currentBrochure);
				if (item.merchantId == queryId) {
					orderedItems.add(item);
				}
			}
		} catch (Exception ex) {
			LOG.e(TAG, "parseBrochuresForGivenMerchantId():" + ex.getMessage(), ex);
			success = false;
		}

		return success;
	}
	
	/**
	 * Counts brochures per merchantName into the caller's map without clearing it, so counts add
	 * up across calls; e.g. brochures from A, A and B add {A=2, B=1}.
	 */
	public static boolean parseBrochuresForSearchSuggestions(JSONObject brochuresJSONObj,
			HashMap<String, Integer> suggestionsToCount) {
		boolean success = true;
				
		try {
			JSONArray jDataArray = brochuresJSONObj.getJSONArray("data");
			LOG.v(TAG, "parseBrochuresForSearchSuggestions() result:" + jDataArray.toString());
			int numBrochures = jDataArray.length();

			// parse all brochures in jArray
			for (int i = 0; i < numBrochures; i++) {
				JSONObject currentBrochure = jDataArray.getJSONObject(i);
				BrochureItem item = parseJsonDataElement(currentBrochure);
				
				Integer oldValue;
				// The lookup result is saved in oldValue so the increment needs no second get.
				if ((oldValue = suggestionsToCount.get(item.merchantName)) == null) {
					suggestionsToCount.put(item.merchantName, 1);
				} else {
					suggestionsToCount.put(item.merchantName, oldValue + 1);
				}
			}
		} catch (Exception ex) {
			LOG.e(TAG, "parseBrochuresForSearchSuggestions():" + ex.getMessage(), ex);
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Builds one MerchantItem per brochure keyed by merchantId, using merchantName for both name
	 * arguments and "" and 0 for the fields a brochure lacks; a merchant with several brochures is
	 * overwritten by its last one.
	 */
	public static boolean parseBrochuresForMerchantsData(String jsonString, SparseArray<MerchantItem> merchantsMap) {
		boolean success = true;
		
		try {
			JSONObject brochuresJSONObj = new JSONObject(jsonString);
			JSONArray jDataArray = brochuresJSONObj.getJSONArray("data");
			LOG.v(TAG, "parseBrochuresForMerchantsData() result:" + jDataArray.toString());
			int numBrochures = jDataArray.length();

			// parse all brochures in jArray
			for (int i = 0; i < numBrochures; i++) {
				JSONObject currentBrochure = jDataArray.getJSONObject(i);
				BrochureItem item = parseJsonDataElement(currentBrochure);
				
				// SparseArray works because keys are integer
				MerchantItem newMerchant = new MerchantItem(item.merchantId, item.merchantName,
						item.merchantName, item.merchantCategoryId, "", item.isFavorite, 0);
				
				// Both branches store the entry under merchantId; SparseArray.append is the
				// variant optimised for keys above all existing ones, and the test compares the id
				// with the current entry count.
				if (item.merchantId < merchantsMap.size()) {
					merchantsMap.put(item.merchantId, newMerchant);
				} else {
					merchantsMap.append(item.merchantId, newMerchant);
				}
			}
		} catch (Exception ex) {
			LOG.e(TAG, "parseBrochuresForMerchantsData():" + ex.getMessage(), ex);
			success = false;
		}

		return success;
	}

	/**
	 * Clears the list first, then adds each parsed brochure; for ANDROID_NEAR the list is
	 * re-sorted by distance after every add, so it ends in ascending distance order.
	 */
	public static boolean parseBrochuresForOldFragment(JSONObject brochuresJSONObj, ZoneGroup which, ArrayList<BrochureItem> brochureList) {
		boolean success = true;

		try {
			JSONArray jDataArray = brochuresJSONObj.getJSONArray("data");
			brochureList.clear();
			// parse all brochures in jArray
			for (int i = 0; i < jDataArray.length(); i++) {
				JSONObject brochure = jDataArray.getJSONObject(i);
				BrochureItem item = parseJsonDataElement(brochure);				
				brochureList.add(item);
				if (which == ZoneGroup.ANDROID_NEAR) {
					Collections.sort(brochureList, new CustomComparator());
				}
			}

		} catch (Exception ex) {
			LOG.e(TAG, "parseBrochuresForOldFragment():" + ex.getMessage(), ex);
			success = false;
		}

		return success;
	}

	public static BrochureItem parseJsonDataElement(JSONObject currentBrochure) {
		// A new Gson is built for every element, parsing dates with the same pattern as
		// parseBrochureContent and reading booleans through BooleanAsIntAdapter; the JSONObject is
		// serialised to text and mapped onto BrochureItem.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter()).create();

		return gson.fromJson(currentBrochure.toString(), BrochureItem.class);

	}

	public static boolean parseCategories(String categoriesResultAsString, SparseArray<CategoryItem> categories) {
		boolean success = true;

		// Nothing here is caught, so a Gson exception from malformed input reaches the caller
		// instead of returning false.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
				.create();

		CategoriesResult response = gson.fromJson(categoriesResultAsString, CategoriesResult.class);
		LOG.v(TAG, "parseCategories(): " + response.toString());
		// Success needs status 1 and at least one category; otherwise the map is left untouched.
		if (response.status != 1 || response.data.length == 0) {
			success = false;
			LOG.e(TAG, "parseCategories() (response.status != 1 || response.data.length == 0) != true");
		} else {
			// fill result
			categories.clear();
			int length = response.data.length;
			for (int i = 0; i < length; i++) {
				CategoryItem category = response.data[i];
				// Entries are keyed by categoryId, so a repeated id keeps the last category.
				categories.put(category.categoryId , category);
			}
		}

		return success;
	}
	
	/**
	 * Same checks as the SparseArray overload, but the categories are appended without clearing
	 * the list first.
	 */
	public static boolean parseCategories(String categoriesResultAsString, ArrayList<CategoryItem> categories) {
		boolean success = true;

		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
				.create();

		CategoriesResult response = gson.fromJson(categoriesResultAsString, CategoriesResult.class);
		LOG.v(TAG, "parseCategories(): " + response.toString());
		if (response.status != 1 || response.data.length == 0) {
			success = false;
			LOG.e(TAG, "parseCategories() (response.status != 1 || response.data.length == 0) != true");
		} else {
			// fill result
			int length = response.data.length;
			for (int i = 0; i < length; i++) {
				categories.add(response.data[i]);
			}
		}

		return success;
	}

	public static boolean parseMerchants(JSONObject merchantsResult, ArrayList<MerchantItem> merchantResultContainer) {
		// Serialises the object back to text and reuses the string overload.
		return parseMerchants(merchantsResult.toString(), merchantResultContainer);
	}

	public static boolean parseMerchants(String merchantResult, ArrayList<MerchantItem> merchantResultList) {
		boolean success = true;

		try {
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
					.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
					.create();
			MerchantsResult response = gson.fromJson(merchantResult, MerchantsResult.class);
			// Clearing happens only after Gson has parsed, so a parse failure leaves the previous
			// list contents in place.
			merchantResultList.clear();
			merchantResultList.addAll(new ArrayList<MerchantItem>(Arrays.asList(response.data)));
		} catch (Exception e) {
			LOG.e(TAG, "parseMerchants(): " + e.getMessage(), e);
			success = false;
		}

		return success;
	}

	public static boolean parseCitySuggestions(String locationSuggestionsResult, ArrayList<LocationSearchItem> returnList) {
		boolean success = true;
		try {
			// Gson
			Gson gson = new Gson();
			LocationSearchResult citySuggestionsResults = gson.fromJson(locationSuggestionsResult, LocationSearchResult.class);
			// The list is filled before the status check, so it may hold items even when false is
			// returned for a status other than 1.
			returnList.clear();
			if (citySuggestionsResults.data != null && citySuggestionsResults.data.length > 0) {
				returnList.addAll(new ArrayList<LocationSearchItem>(Arrays.asList(citySuggestionsResults.data)));
			}
			if (citySuggestionsResults.status != 1) {
				LOG.e(TAG, "parseCitySuggestions(): (locationSearchResult.status != 1) != true " + "message:"
						+ citySuggestionsResults.message + " code: " + citySuggestionsResults.code);
				success = false;
			}
		} catch (Exception e) {
			LOG.e(TAG, "parseCitySuggestions(): " + e.getMessage(), e);
			success = false;
		}

		return success;
	}

	/**
	 * Orders brochures by ascending distance, comparing the difference scaled by 100000 and
	 * rounded; e.g. 1.234567 against 1.234561 gives 0.6, rounded to 1, so the first sorts after
	 * the second, while differences below 0.000005 round to 0 and count as equal.
	 */
	public static class CustomComparator implements Comparator<BrochureItem> {
		@Override
		public int compare(BrochureItem object1, BrochureItem object2) {
			return (int) Math.round(object1.distance * 100000.0 - object2.distance * 100000.0);
		}
	}
}
