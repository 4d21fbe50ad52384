/*
 * Turns JSON brochure responses into the ordered list of horizontal rows that a view shows. Each
 * parse method decodes the string with a Gson that uses a fixed date pattern and
 * BooleanAsIntAdapter for Boolean and boolean fields. It then marks the items whose contentId is
 * in the watched stack and groups items into one row per id, found with a linear getElement scan.
 * The two instance methods drop expired items unless addExpired is set, append to the list given
 * to the constructor, take category data from the BrochuresBundle and finish with a header row at
 * index 0; parseMainBrochuresView also inserts product rows. parseSearchBrochuresView is static
 * and fills the list passed to it.
 */
package de.tordenex.androidhd.sync;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.tordenex.androidhd.misc.BooleanAsIntAdapter;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrochuresResult;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.model.SearchResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class HorizontalBrochuresJsonParser {

	private static final String TAG = HorizontalBrochuresJsonParser.class.getSimpleName();

	/** received horizontalBrochures will be stored here */
	private final LinkedList<BrochuresHorizontalItem> horizontalBrochures;

	/**
	 * Supplies categoryName, categoryIcon and categoryIconLarge for the header row, and categoryId
	 * for the ANDROID_ALL filter.
	 */
	private final BrochuresBundle brochuresBundle;


	// ==========================================================================
	// Constructor
	// ==========================================================================

	public HorizontalBrochuresJsonParser(LinkedList<BrochuresHorizontalItem> horizontalBrochures, BrochuresBundle brochuresBundle) {
		// The caller's list is kept by reference and is never cleared here, so rows from earlier
		// calls stay, take new items for their merchant and count in later positions.
		this.horizontalBrochures = horizontalBrochures;
		this.brochuresBundle = brochuresBundle;
	}


	// ==========================================================================
	// Public Methods
	// ==========================================================================

	public boolean parseMainBrochuresView(String jsonString, SparseArray<MerchantItem> merchantItemsOut, String merchantLabel, 
			boolean addExpired, LocationMP locationMP, Stack<Integer> watchedOfferIds, SparseArray<ArrayList<ProductItem>> allProducts) {
		// The result is true when status is 1 and data is present, even if every item is filtered
		// out.
		boolean result = false;

		GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter());

		Gson gson = gsonBuilder.create();


		LOG.v(TAG, "jsonString: " + jsonString);
		BrochuresResult brochuresNotable = gson.fromJson(jsonString, BrochuresResult.class);

		LOG.v(TAG, "parseBrochures: " + brochuresNotable.toString());


		// One timestamp is taken before the loop, so every item is compared with the same instant
		// and the header carries that same date.
		final Date currentDate = new Date();

		if (brochuresNotable.status == 1 && brochuresNotable.data != null) {
			result = true;

			if (brochuresNotable != null && brochuresNotable.data != null) {
				LOG.v(TAG, "brochuresNotable.data.length" + brochuresNotable.data.length);
				for (BrochureItem brochureItem : brochuresNotable.data) {

					// Only add if the date of the item hasn't expired 
					if (!brochureItem.validTo.before(currentDate) || addExpired) { 

						// Stack.contains scans the whole stack, so each item costs one pass over
						// all watched ids.
						brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);

						final int merchantId = brochureItem.merchantId;
						// Items of a merchant that already has a row join that row, whatever order
						// they arrive in. A new merchant gets a row at the end, labelled with its
						// merchant name, a space and merchantLabel.
						BrochuresHorizontalItem element = getElement(horizontalBrochures, merchantId);

						if (element == null) {
							String name = brochureItem.merchantName + " " + merchantLabel;
							element = new BrochuresHorizontalItem(merchantId, name);

							horizontalBrochures.addLast(element);
						}

						element.addItem(brochureItem);

						// add MerchantItem keyed by its merchantId
						MerchantItem merchant = new MerchantItem(brochureItem);
						// Keyed by merchant.merchantId, so a later item with the same key replaces
						// the earlier entry.
						merchantItemsOut.put(merchant.merchantId, merchant);
					}
				}
			}

			// Add horizontal header element
			if (horizontalBrochures.size() > 0) {
				// The header is added before the product rows so that the positions computed in
				// populateProducts count it.
				addHeader(locationMP, currentDate);
				populateProducts(merchantLabel, allProducts);
			}
		}

		return result;
	}	// parseMainBrochuresView()

	private void addHeader(LocationMP locationMP, final Date currentDate) {
		// The header reuses the merchant id of the first row, which is the first row the list
		// held.
		final int merchantId = horizontalBrochures.get(0).merchantId;
		final BrochuresHorizontalItem currentElement = new BrochuresHorizontalItem(BrochuresHorizontalItem.ItemType.HEADER, merchantId);
		currentElement.label = brochuresBundle.categoryName;
		currentElement.headerData = new BrochuresHorizontalItem.HeaderData(brochuresBundle.categoryIcon,
				brochuresBundle.categoryIconLarge, locationMP, currentDate);
		// Inserting at index 0 shifts every merchant row down by one.
		horizontalBrochures.add(0, currentElement);
	}

	private void populateProducts(String merchantLabel, SparseArray<ArrayList<ProductItem>> allProducts) {		
		// Goes from the highest index down, so each target position is counted without the lower
		// product rows. For indices 0 and 1 the targets are 5 and 10; the second ends at 11 once
		// the first is inserted before it. With fewer rows a products row goes to the end.
		for (int index = allProducts.size() - 1; index >= 0; --index) {
			// valueAt follows ascending key order, so the smallest key has index 0 and gets the
			// highest row of products.
			ArrayList<ProductItem> products = allProducts.valueAt(index);
			// A null or empty list adds no row, but its index still fixes the slots used by the
			// other indices.
			if (products != null && products.size() > 0) {
				// The row id and label come from the first product only.
				BrochuresHorizontalItem element = new BrochuresHorizontalItem(BrochuresHorizontalItem.ItemType.PRODUCTS, products.get(0).merchantId);
				String label = products.get(0).merchantName + " " + merchantLabel;
				element.label = label;
				element.addItems(products);
				// a products row after every 5 entries
				horizontalBrochures.add(Math.min(index * 5 + 5, horizontalBrochures.size()), element);
			}
		}
	}


	public boolean parseCategoryBrochuresView(String jsonString, ZoneGroup zoneGroup, boolean addExpired, LocationMP locationMP, Stack<Integer> watchedOfferIds) {
		// True only for status 1 with a non-empty data array; unlike parseMainBrochuresView, an
		// empty array returns false.
		boolean isInternetFunctional = false;

		GsonBuilder gsonBuilder = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter());

		Gson gson = gsonBuilder.create();
		BrochuresResult brochuresNotable = gson.fromJson(jsonString, BrochuresResult.class);


		final Date currentDate = new Date();

		if (brochuresNotable.status == 1 && brochuresNotable.data != null && brochuresNotable.data.length != 0) {
			isInternetFunctional = true;

			for (BrochureItem brochureItem : brochuresNotable.data) {

				// Only add offers that haven't expired
				if (!brochureItem.validTo.before(currentDate) || addExpired) {

					brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);

					// Because && binds tighter than ||, each zone group is its own case.
					// ANDROID_ALL keeps items of the bundle's category, or every item when
					// categoryId is below -2. ANDROID_FAV keeps favourites. NOTABLE, TB_TOP and
					// NEAR_NEW keep every item, and any other group keeps none.
					if (zoneGroup == ZoneGroup.ANDROID_ALL && (brochureItem.merchantCategoryId == brochuresBundle.categoryId || brochuresBundle.categoryId < -2) 
							|| zoneGroup == ZoneGroup.ANDROID_FAV && brochureItem.isFavorite 
							|| zoneGroup == ZoneGroup.ANDROID_NOTABLE  
							|| zoneGroup == ZoneGroup.ANDROID_TB_TOP  
							|| zoneGroup == ZoneGroup.ANDROID_NEAR_NEW  
							) { 

						final int merchantId = brochureItem.merchantId;
						BrochuresHorizontalItem element = getElement(horizontalBrochures, merchantId);

						if (element == null) {
							// Unlike in the main view, the label is the bare merchant name.
							element = new BrochuresHorizontalItem(merchantId, brochureItem.merchantName);
							horizontalBrochures.addLast(element);
						}
						element.addItem(brochureItem);
					}
				}
			}

			if (zoneGroup == ZoneGroup.ANDROID_NEAR_NEW) {
				for (BrochuresHorizontalItem item : horizontalBrochures) {
					// Only brochure rows whose first item has a branch get a suffix, and that
					// first item's distance stands for the whole row: 2.34 becomes " - 2.3 km".
					// String.format uses the default locale, so the decimal separator may be a
					// comma.
					if (item.type == BrochuresHorizontalItem.ItemType.BROCHURES && item.getItems().size() > 0 && ((BrochureItem) item.getItems().get(0)).branch != null) {
						final double distance = ((BrochureItem) item.getItems().get(0)).branch.getDistance();
						String distanceLabel = String.format("%.1f", distance) + " km";
						item.label += " - " + distanceLabel;
					}
				}
			}

			if (zoneGroup == ZoneGroup.ANDROID_TB_TOP) {
				// Runs before the header is added, so numbering starts at the first merchant row
				// and the third row becomes "Top 3: " followed by its label. Rows left from an
				// earlier call are numbered as well.
				int index = 1;
				for (BrochuresHorizontalItem item : horizontalBrochures) {
					item.label = "Top " + index + ": " + item.label;
					index++;
				}
			}

			// Add horizontal header element
			if (horizontalBrochures.size() > 0) {
				// Builds the same header that addHeader builds for the main view.
				final int merchantId = horizontalBrochures.get(0).merchantId;
				final BrochuresHorizontalItem currentElement = new BrochuresHorizontalItem(BrochuresHorizontalItem.ItemType.HEADER, merchantId);
				currentElement.label = brochuresBundle.categoryName;
				currentElement.headerData = new BrochuresHorizontalItem.HeaderData(brochuresBundle.categoryIcon,
						brochuresBundle.categoryIconLarge, locationMP, currentDate);
				horizontalBrochures.add(0, currentElement);
			}
		}

		return isInternetFunctional;
	}

	/**
	 * Sorts search hits into at most two rows keyed by the fixed ids 0 and 1: row 0 for brochures
	 * of the exact-match merchant and row 1 for the rest. Expiry is not checked, and each row is
	 * created when its first item appears in map order.
	 */
	public static boolean parseSearchBrochuresView(String jsonString, LinkedList<BrochuresHorizontalItem> horizontalBrochures,
			String merchantLabel, Stack<Integer> watchedOfferIds) {
		boolean isInternetFunctional = false;

		GsonBuilder gsonBuilder = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter());

		Gson gson = gsonBuilder.create();

		SearchResult searchResult = gson.fromJson(jsonString, SearchResult.class);
		LOG.v(TAG, "rezultatl: " + searchResult.toString());


		if (searchResult.status == 1 && searchResult.data != null) {
			isInternetFunctional = true;

			if (searchResult != null && searchResult.data != null && searchResult.data.brochures != null && searchResult.data.brochures.items != null) {
				final LinkedHashMap<Integer, BrochureItem> merchantHash = searchResult.data.brochures.items;

				// With no exact match the key is 0, so only items whose merchantId is 0 go to row
				// 0.
				final int merchIDKey = searchResult.data.exactMatch == null ? 0 : searchResult.data.exactMatch.id;
				// This flag only picks the label of row 1: "Andere Ergebnisse" when the first hit
				// belongs to the matched merchant, otherwise a label that names the searchTerm.
				final boolean firstItemHasThisId = searchResult.data.exactMatch != null && isFirstElementGivenMerchantId(merchantHash, merchIDKey);
				BrochuresHorizontalItem element;

				// The LinkedHashMap keeps the order of the decoded JSON object, so items and rows
				// follow the server's order.
				for (Integer id : merchantHash.keySet()) {
					BrochureItem brochureItem = merchantHash.get(id);

					brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);

					if (brochureItem.merchantId == merchIDKey) {
						element = getElement(horizontalBrochures, 0);
					} else {
						element = getElement(horizontalBrochures, 1);
					}

					if (element == null) {
						if (brochureItem.merchantId == merchIDKey) {
							element = new BrochuresHorizontalItem(0, "Prospekte des H\u00e4ndlers:");
						} else {
							String label = firstItemHasThisId ? "Andere Ergebnisse" : "Ergebnisse zu " + searchResult.data.searchTerm + ":";
							element = new BrochuresHorizontalItem(1, label);
						}
						horizontalBrochures.addLast(element);
					}
					element.addItem(brochureItem);
				}
			}
		}

		return isInternetFunctional;
	}

	/**
	 * Checks only the first entry in iteration order; an empty map or a null first value gives
	 * false.
	 */
	private static boolean isFirstElementGivenMerchantId(LinkedHashMap<Integer,BrochureItem> hashMap, int merchantId)	{
		boolean result = false;
		if (hashMap.size() != 0) {
			Map.Entry<Integer,BrochureItem> firstEntry = hashMap.entrySet().iterator().next();
			BrochureItem firstItem = firstEntry.getValue();
			result = firstItem != null && firstItem.merchantId == merchantId;
		}
		return result;
	}


	/**
	 * Linear scan that returns the first row whose merchantId matches, or null if none does.
	 * Header and product rows can match too, because only merchantId is compared.
	 */
	private static BrochuresHorizontalItem getElement(List<BrochuresHorizontalItem> list, int merchantId) {
		for(BrochuresHorizontalItem item : list) {
			if (item.merchantId == merchantId) {
				return item;
			}
		}
		return null;
	}
}
