/*
 * Checks that TordeNexUri reads ids from a link's query parameters and gives 0 for ids that are
 * absent, not numeric or negative.
 */
package de.tordenex.androidhd.home;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TordeNexUriTest {

    @Test
    public void linkParametersAreReadAsIds() {
        // A category_city link carrying three ids, each read back as an int.
        TordeNexUri uri = new TordeNexUri(Uri.parse("tordenex://category_city?categoryId=12&locationId=345&merchantId=7"));
        assertEquals(12, uri.getCategoryId());
        assertEquals(345, uri.getLocationId());
        assertEquals(7, uri.getMerchantId());
    }

    @Test
    public void missingOrMalformedIdsGiveZero() {
        // "12a" is not a number and -5 is negative, and both read as 0; merchantId is absent and
        // also reads 0.
        TordeNexUri uri = new TordeNexUri(Uri.parse("tordenex://branch?branchId=12a&categoryId=-5"));
        assertEquals(0, uri.getBranchId());
        assertEquals(0, uri.getCategoryId());
        assertEquals(0, uri.getMerchantId());
    }
}
