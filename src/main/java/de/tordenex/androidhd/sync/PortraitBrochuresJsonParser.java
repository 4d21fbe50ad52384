/*
 * Turns JSON answers of the brochure and search services into display rows and appends them to the
 * list given at construction, so successive calls build one list. Each parse method decodes with a
 * fresh Gson and returns true only when the answer has status 1 and data; otherwise it adds
 * nothing. The category view puts an optional dated header ahead of its rows, an advertisement
 * after every fifth brochure and, for one zone group, a footer. Search puts the exact-match
 * merchant first, and the brochure-only path filters by expiry and merchant.
 */
package de.tordenex.androidhd.sync;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.tordenex.androidhd.misc.BooleanAsIntAdapter;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem.ItemType;
import de.tordenex.androidhd.model.BrochuresResult;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.SearchResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.LOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Stack;

/**
 * Builds rows of BrochuresPortraitItem into the list passed to the constructor, appending to it.
 */
public class PortraitBrochuresJsonParser {

	private static final String TAG = PortraitBrochuresJsonParser.class.getSimpleName();

	/** an advertisement row after every this many brochures */
	private static final int ADVERTISEMENT_EVERY = 5;

	/**
	 * Owned by the caller and never cleared here. Rows are only appended, except the category
	 * header, which is inserted at the position where that parse began.
	 */
	private final LinkedList<BrochuresPortraitItem> portraitBrochures;

	private final BrochuresBundle brochuresBundle;

	/**
	 * Fallback advertisement source for the category view when the caller passes none. It may be
	 * null, which means no ad rows.
	 */
	private final ArrayList<BrochureItem> highlights;

	public PortraitBrochuresJsonParser(LinkedList<BrochuresPortraitItem> portraitBrochures) {
		this(portraitBrochures, null, null);
	}

	public PortraitBrochuresJsonParser(LinkedList<BrochuresPortraitItem> portraitBrochures, BrochuresBundle brochuresBundle,
			ArrayList<BrochureItem> highlights) {
		this.portraitBrochures = portraitBrochures;
		this.brochuresBundle = brochuresBundle;
		this.highlights = highlights;
	}

	private static Gson createGson() {
		// Booleans in the JSON are read through BooleanAsIntAdapter. It is registered for both
		// Boolean and boolean because Gson picks adapters by exact type.
		return new GsonBuilder()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
				.registerTypeAdapter(Boolean.class, new BooleanAsIntAdapter())
				.registerTypeAdapter(boolean.class, new BooleanAsIntAdapter())
				.create();
	}

	/**
	 * Expired items are skipped unless addExpired is set. ANDROID_ALL keeps items of the bundle's
	 * category (all without a bundle or when categoryId is below -2), ANDROID_FAV only favorites,
	 * other groups everything. merchantsOut and advertisements may be null; without
	 * advertisements the highlights given to the constructor are used.
	 */
	public boolean parseCategoryBrochuresView(String jsonString, ZoneGroup zoneGroup, boolean addExpired,
			Stack<Integer> watchedOfferIds, SparseArray<MerchantItem> merchantsOut, ArrayList<BrochureItem> advertisements) {
		boolean result = false;

		BrochuresResult brochuresResult = createGson().fromJson(jsonString, BrochuresResult.class);
		LOG.v(TAG, "parseCategoryBrochuresView: " + brochuresResult);

		// An answer that is missing, has a status other than 1 or has null data returns false and
		// leaves the list unchanged. True only means the answer was accepted, even if every item
		// is filtered out.
		if (brochuresResult != null && brochuresResult.status == 1 && brochuresResult.data != null) {
			result = true;
			final Date currentDate = new Date();
			// The caller's ads win over the constructor's highlights. adIndex walks them in order,
			// and each is used at most once.
			final ArrayList<BrochureItem> ads = advertisements != null ? advertisements : highlights;
			int adIndex = 0;
			int index = 0;
			// Taken before this parse adds anything, so the header later lands in front of this
			// parse's rows and after any rows already in the list.
			final int headerAt = portraitBrochures.size();
			BrochuresPortraitItem header = null;

			if (brochuresBundle != null) {
				LocationMP location = brochuresResult.context == null ? null : brochuresResult.context.location;
				String locationStr = "";
				if (location != null) {
					// For example, zip 10115, city Berlin and area Mitte give 10115 Berlin -
					// Mitte. An empty area drops the dash part, and no location leaves an empty
					// string.
					locationStr = location.getZip() + " " + location.getCity()
							+ (TextUtils.isEmpty(location.getArea()) ? "" : " - " + location.getArea());
				}
				header = new BrochuresPortraitItem(null, ItemType.HEADER, brochuresBundle.categoryName, 0);
				header.headerData = new BrochuresPortraitItem.HeaderData(brochuresBundle.categoryIcon,
						new SimpleDateFormat("EEEE', den 'dd.MM.yyyy", Locale.GERMANY).format(currentDate), locationStr);
			}

			for (BrochureItem brochureItem : brochuresResult.data) {
				if (brochureItem.validTo.before(currentDate) && !addExpired) {
					continue;
				}
				// && binds tighter than ||, so an item is skipped when either (ANDROID_ALL, a
				// bundle, a different merchantCategoryId and a categoryId of -2 or more) or
				// (ANDROID_FAV and not a favorite) holds. With categoryId 4, an item of category 7
				// is dropped; with categoryId -3, nothing is dropped by category.
				if (zoneGroup == ZoneGroup.ANDROID_ALL && brochuresBundle != null && brochureItem.merchantCategoryId != brochuresBundle.categoryId
						&& brochuresBundle.categoryId >= -2
						|| zoneGroup == ZoneGroup.ANDROID_FAV && !brochureItem.isFavorite) {
					continue;
				}
				brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);
				brochureItem.zoneGroup = zoneGroup;

				// Counts only kept brochures, starting at 1 and never counting ad rows. It numbers
				// the rows and drives the ad spacing.
				index++;
				portraitBrochures.addLast(new BrochuresPortraitItem(brochureItem, ItemType.BROCHURE, "", brochureItem.merchantId, index));

				if (merchantsOut != null) {
					MerchantItem merchant = new MerchantItem(brochureItem);
					// Keyed by merchantId, so a later brochure of the same merchant replaces the
					// earlier entry.
					merchantsOut.put(merchant.merchantId, merchant);
				}

				// An ad follows the 5th, 10th, 15th and so on kept brochure while ads remain. With
				// two ads and 17 brochures, they follow the 5th and 10th, and none follows the
				// 15th.
				if (ads != null && adIndex < ads.size() && index % ADVERTISEMENT_EVERY == 0) {
					BrochureItem ad = ads.get(adIndex++);
					portraitBrochures.addLast(new BrochuresPortraitItem(ad, ItemType.ADVERTISEMENT, "", ad.merchantId));
				}
			}

			// the header only heads a list with brochures, so an empty one shows the no-results text
			if (header != null && index > 0) {
				portraitBrochures.add(headerAt, header);
			}
			// Like the header, the footer is added only when at least one brochure was kept.
			if (zoneGroup == ZoneGroup.ANDROID_TB_HOME_CUSTOM && index > 0) {
				portraitBrochures.addLast(new BrochuresPortraitItem(null, ItemType.FOOTER, "", 0));
			}
		}
		return result;
	}

	/**
	 * The exact-match merchant's brochures come first between a merchant header and footer, then
	 * the other results under a label.
	 */
	public boolean parseSearchBrochuresView(String jsonString, String label, Stack<Integer> watchedOfferIds) {
		boolean result = false;

		SearchResult searchResult = createGson().fromJson(jsonString, SearchResult.class);
		LOG.v(TAG, "parseSearchBrochuresView: " + searchResult);

		if (searchResult != null && searchResult.status == 1 && searchResult.data != null) {
			result = true;

			// labelled only when something was found, so an empty result shows the no-results text
			if (searchResult.data.brochures != null && searchResult.data.brochures.items != null
					&& !searchResult.data.brochures.items.isEmpty()) {
				portraitBrochures.addLast(new BrochuresPortraitItem(null, ItemType.SEARCH_LABEL, label, 0));
				// The id is -1 when the answer has no exactMatch. Brochures whose merchantId
				// equals this id go to the merchant group, and all others to the other group.
				final int exactMatchId = searchResult.data.exactMatch == null ? -1 : searchResult.data.exactMatch.id;
				final ArrayList<BrochureItem> merchantBrochures = new ArrayList<BrochureItem>();
				final ArrayList<BrochureItem> otherBrochures = new ArrayList<BrochureItem>();
				// Items come from a map's values, so both groups keep that map's iteration order.
				for (BrochureItem brochureItem : searchResult.data.brochures.items.values()) {
					brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);
					if (brochureItem.merchantId == exactMatchId) {
						merchantBrochures.add(brochureItem);
					} else {
						otherBrochures.add(brochureItem);
					}
				}

				// One counter runs across both groups: three merchant brochures are numbered 1 to
				// 3, and the others continue at 4.
				int index = 0;
				if (!merchantBrochures.isEmpty()) {
					portraitBrochures.addLast(new BrochuresPortraitItem(null, ItemType.MERCHANT_HEADER,
							merchantBrochures.get(0).merchantName, exactMatchId));
					for (BrochureItem brochureItem : merchantBrochures) {
						portraitBrochures.addLast(new BrochuresPortraitItem(brochureItem, ItemType.BROCHURE, "", brochureItem.merchantId, ++index));
					}
					portraitBrochures.addLast(new BrochuresPortraitItem(null, ItemType.MERCHANT_FOOTER, "", exactMatchId));
				}
				if (!otherBrochures.isEmpty()) {
					// With no exact-match group, the label names the searchTerm, as in Ergebnisse
					// zu Brot:. After a merchant group it reads Andere Ergebnisse.
					String otherLabel = merchantBrochures.isEmpty() ? "Ergebnisse zu " + searchResult.data.searchTerm + ":" : "Andere Ergebnisse";
					portraitBrochures.addLast(new BrochuresPortraitItem(null, ItemType.LABEL, otherLabel, 0));
					for (BrochureItem brochureItem : otherBrochures) {
						portraitBrochures.addLast(new BrochuresPortraitItem(brochureItem, ItemType.BROCHURE, "", brochureItem.merchantId, ++index));
					}
				}
			}
		}
		return result;
	}

	public boolean parseMerchantsBrochuresWithoutAdvertisements(String jsonString, int merchantId, boolean addExpired,
			Stack<Integer> watchedOfferIds) {
		return parseBrochuresOnly(jsonString, merchantId, addExpired, watchedOfferIds);
	}

	public boolean parseMerchantsRelatedContentWithoutAdvertisements(String jsonString, boolean addExpired,
			Stack<Integer> watchedOfferIds) {
		return parseBrochuresOnly(jsonString, -1, addExpired, watchedOfferIds);
	}

	/**
	 * BROCHURE rows only; merchantId -1 keeps every merchant.
	 */
	private boolean parseBrochuresOnly(String jsonString, int merchantId, boolean addExpired, Stack<Integer> watchedOfferIds) {
		boolean result = false;

		BrochuresResult brochuresResult = createGson().fromJson(jsonString, BrochuresResult.class);

		if (brochuresResult != null && brochuresResult.status == 1 && brochuresResult.data != null) {
			result = true;
			final Date currentDate = new Date();
			int index = 0;
			for (BrochureItem brochureItem : brochuresResult.data) {
				// An item is kept when it has not expired or addExpired is set, and when
				// merchantId is -1 or matches. Rows are numbered from 1 over the kept items only.
				if ((!brochureItem.validTo.before(currentDate) || addExpired)
						&& (merchantId == -1 || brochureItem.merchantId == merchantId)) {
					brochureItem.wasWatched = watchedOfferIds.contains(brochureItem.contentId);
					portraitBrochures.addLast(new BrochuresPortraitItem(brochureItem, ItemType.BROCHURE, "", brochureItem.merchantId, ++index));
				}
			}
		}
		return result;
	}
}
