/*
 * Feeds hand-built JSON to PortraitBrochuresJsonParser and checks the rows it produces as a
 * sequence of types and content ids. The cases cover the category filter with a header, the
 * favourites zone with and without expired brochures, advertisement and footer rows on the home
 * list, search results with the exact merchant first, and a failed status.
 */
package de.tordenex.androidhd.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem.ItemType;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ZoneGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortraitBrochuresJsonParserTest {

    /**
     * A validity end far in the future and one in the past; expired brochures are dropped unless
     * asked for.
     */
    private static final String VALID = "2099-01-01T00:00:00+0100";
    private static final String EXPIRED = "2001-01-01T00:00:00+0100";

    /**
     * The favourite value is inserted raw, so callers can pass 1, "1", 0 or false in their JSON
     * forms.
     */
    private static String brochure(int contentId, int merchantId, int categoryId, String favorite, String validTo) {
        return "{\"contentId\":" + contentId + ",\"merchantId\":" + merchantId + ",\"merchantName\":\"M" + merchantId
                + "\",\"merchantCategoryId\":" + categoryId + ",\"isFavorite\":" + favorite + ",\"isNew\":1,\"validTo\":\"" + validTo + "\"}";
    }

    /**
     * Four brochures: 1 (merchant 10, category 3, favourite 1, valid), 2 (merchant 11, category 3,
     * favourite "1", expired), 3 (merchant 12, category 5, valid) and 4 (merchant 13, category 3,
     * false, valid), with a location context that feeds the header.
     */
    private static final String BROCHURES = "{\"status\":1,\"context\":{\"location\":{\"zip\":\"10115\",\"city\":\"Berlin\",\"area\":\"Mitte\"}},\"data\":["
            + brochure(1, 10, 3, "1", VALID) + "," + brochure(2, 11, 3, "\"1\"", EXPIRED) + ","
            + brochure(3, 12, 5, "0", VALID) + "," + brochure(4, 13, 3, "false", VALID) + "]}";

    private static Stack<Integer> watched(Integer... ids) {
        Stack<Integer> stack = new Stack<Integer>();
        for (Integer id : ids) stack.push(id);
        return stack;
    }

    /**
     * Renders rows as, for example, "HEADER BROCHURE:1 BROCHURE:4".
     */
    private static String rows(LinkedList<BrochuresPortraitItem> list) {
        StringBuilder sb = new StringBuilder();
        for (BrochuresPortraitItem item : list) {
            sb.append(item.type).append(item.brochure == null ? "" : ":" + item.brochure.contentId).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void categoryKeepsValidBrochuresOfTheCategoryUnderAHeader() {
        LinkedList<BrochuresPortraitItem> list = new LinkedList<BrochuresPortraitItem>();
        BrochuresBundle bundle = new BrochuresBundle(3, null, "Lebensmittel", 7, 8);
        SparseArray<MerchantItem> merchants = new SparseArray<MerchantItem>();

        assertTrue(new PortraitBrochuresJsonParser(list, bundle, null)
                .parseCategoryBrochuresView(BROCHURES, ZoneGroup.ANDROID_ALL, false, watched(4), merchants, null));

        // Brochure 2 is dropped as expired and 3 as category 5, which leaves the header plus
        // brochures 1 and 4.
        assertEquals("HEADER BROCHURE:1 BROCHURE:4", rows(list));
        assertEquals("Lebensmittel", list.get(0).label);
        // The header joins zip and city, then the area after " - ".
        assertEquals("10115 Berlin - Mitte", list.get(0).headerData.locationStr);
        assertEquals(2, list.get(2).index);
        assertEquals(13, list.get(2).merchantId);
        // Numeric 1 reads as a favourite and false does not; brochure 4 was passed as watched, so
        // it is marked as watched.
        assertTrue(list.get(1).brochure.isFavorite);
        assertFalse(list.get(2).brochure.isFavorite);
        assertTrue(list.get(2).brochure.wasWatched);
        // The two kept brochures add their merchants, 10 and 13.
        assertEquals(2, merchants.size());
    }

    @Test
    public void favouritesKeepOnlyFavouritesAndExpiredOnlyWhenAsked() {
        LinkedList<BrochuresPortraitItem> list = new LinkedList<BrochuresPortraitItem>();
        // Only brochures 1 and 2 are favourites, and 2 is expired, so only 1 stays until expired
        // brochures are requested.
        new PortraitBrochuresJsonParser(list).parseCategoryBrochuresView(BROCHURES, ZoneGroup.ANDROID_FAV, false, watched(), null, null);
        assertEquals("BROCHURE:1", rows(list));

        list.clear();
        new PortraitBrochuresJsonParser(list).parseCategoryBrochuresView(BROCHURES, ZoneGroup.ANDROID_FAV, true, watched(), null, null);
        assertEquals("BROCHURE:1 BROCHURE:2", rows(list));
    }

    @Test
    public void homeListPutsAdvertisementsBetweenBrochuresAndEndsWithFooter() {
        StringBuilder json = new StringBuilder("{\"status\":1,\"data\":[");
        // Six valid brochures from merchants 21 to 26.
        for (int i = 1; i <= 6; i++) json.append(i > 1 ? "," : "").append(brochure(i, 20 + i, 2, "0", VALID));
        json.append("]}");
        BrochureItem ad = new BrochureItem();
        ad.contentId = 99;
        ArrayList<BrochureItem> ads = new ArrayList<BrochureItem>();
        ads.add(ad);
        LinkedList<BrochuresPortraitItem> list = new LinkedList<BrochuresPortraitItem>();

        new PortraitBrochuresJsonParser(list).parseCategoryBrochuresView(json.toString(), ZoneGroup.ANDROID_TB_HOME_CUSTOM, false, watched(), null, ads);

        // The single ad comes after the fifth brochure, and the list ends with a footer.
        assertEquals("BROCHURE:1 BROCHURE:2 BROCHURE:3 BROCHURE:4 BROCHURE:5 ADVERTISEMENT:99 BROCHURE:6 FOOTER", rows(list));
    }

    @Test
    public void searchPutsExactMerchantFirstAndKeepsMatchingPages() {
        // The exact match is merchant 7, and brochure 1 of merchant 9 has a hit for "milch" on
        // page 3 at (0.25, 0.5).
        String json = "{\"status\":1,\"data\":{\"searchTerm\":\"milch\",\"exactMatch\":{\"id\":7},\"brochures\":{\"items\":{"
                + "\"0\":" + brochure(1, 9, 2, "0", VALID).replace("}", ",\"matchingPages\":{\"3\":{\"milch\":[{\"x\":0.25,\"y\":0.5}]}}}")
                + ",\"1\":" + brochure(2, 7, 2, "0", VALID) + ",\"2\":" + brochure(3, 7, 2, "1", EXPIRED) + "}}}}";
        LinkedList<BrochuresPortraitItem> list = new LinkedList<BrochuresPortraitItem>();

        assertTrue(new PortraitBrochuresJsonParser(list).parseSearchBrochuresView(json, "Suchergebnisse für: milch", watched()));

        // Merchant 7's brochures 2 and 3 come first between merchant header and footer, with
        // expired 3 kept here; then a label and brochure 1 at row 6.
        assertEquals("SEARCH_LABEL MERCHANT_HEADER BROCHURE:2 BROCHURE:3 MERCHANT_FOOTER LABEL BROCHURE:1", rows(list));
        assertEquals("Suchergebnisse für: milch", list.get(0).label);
        assertEquals(0.25f, list.get(6).brochure.matchingPages.get(3).get("milch")[0].x, 0f);
        // The first matching page is the map key 3.
        assertEquals(3, list.get(6).brochure.getFirstMatchingPageNumber());
    }

    @Test
    public void failedAnswerAddsNoRows() {
        LinkedList<BrochuresPortraitItem> list = new LinkedList<BrochuresPortraitItem>();
        // Status 0 returns false and adds no rows, even with expired brochures allowed.
        assertFalse(new PortraitBrochuresJsonParser(list).parseCategoryBrochuresView("{\"status\":0}", ZoneGroup.ANDROID_ALL, true, watched(), null, null));
        assertTrue(list.isEmpty());
    }
}
