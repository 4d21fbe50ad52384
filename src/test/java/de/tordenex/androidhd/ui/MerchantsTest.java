/*
 * Robolectric tests of the merchants screen, opened from the sliding menu: ordering by weight,
 * opening the merchant screen from a row, the shortened list with its trailing row to all
 * merchants, clearing favourites down to the no-results view, and rolling a favourite back when
 * the server cannot be reached. The helpers open and navigate wait on the fragment's merchants
 * list, which the tests also read and clear directly. An empty list is therefore the signal that
 * fresh data has not yet arrived.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.MerchantItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MerchantsTest {

	/**
	 * Opens the screen through the menu and waits until the first load has filled the list.
	 */
	static MerchantsFragment open(HomeActivity a) {
		MerchantsFragment f = (MerchantsFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_MERCHANTS);
		Host.idleUntil(() -> !f.merchants.isEmpty());
		return f;
	}

	static void navigate(HomeActivity a, MerchantsFragment f, int index) {
		// Clearing first keeps stale entries from ending the wait early. The wait also ends when
		// the no-results view shows, which is how an empty result, such as no favourites left, is
		// noticed.
		f.merchants.clear();
		a.getSupportActionBar().setSelectedNavigationItem(index);
		Host.idleUntil(() -> !f.merchants.isEmpty() || f.tvNoResults.getVisibility() == View.VISIBLE);
	}

	@Test
	public void popularMerchantsByWeightAndARowOpensTheMerchant() {
		HomeActivity a = App12.start();
		MerchantsFragment f = open(a);
		// Checks each neighbouring pair, so weights never rise down the list.
		for (int i = 1; i < f.merchants.size(); i++) {
			assertTrue(f.merchants.get(i - 1).weight >= f.merchants.get(i).weight);
		}
		// A tap on the row opens the merchant without jumping to branches, while the info area of
		// a row asks for the branches.
		App12.click(f.getListView(), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerchantActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(f.merchants.get(0).merchantId, next.getIntExtra("merchantId", 0));
		assertFalse(next.getBooleanExtra("scrollToBranches", true));

		App12.row(f.getListView(), 1).findViewById(R.id.merchant_info).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(f.merchants.get(1).merchantId, next.getIntExtra("merchantId", 0));
		assertTrue(next.getBooleanExtra("scrollToBranches", false));
	}

	@Test
	public void topFiftyEndsInARowToAllAndFavouritesShowNoResultsWhenNone() {
		HomeActivity a = App12.start();
		MerchantsFragment f = open(a);
		int all = f.merchants.size();
		// Limiting to all - 3 leaves that many merchants plus one trailing row, hence all - 2
		// entries. With 10 merchants, 7 plus the row gives 8, and the row sits at index 7.
		f.sortListByWeight(all - 3);
		f.merchantsAdapter.notifyDataSetChanged();
		assertEquals(all - 2, f.merchants.size());
		// Tapping that last row reloads the whole list and switches the navigation to index 2.
		App12.click(f.getListView(), all - 3);
		Host.idleUntil(() -> f.merchants.size() == all);
		assertEquals(2, a.getSupportActionBar().getSelectedNavigationIndex());

		// Navigation index 1 lists only favourites.
		navigate(a, f, 1);
		assertFalse(f.merchants.isEmpty());
		for (MerchantItem m : f.merchants) {
			assertTrue(m.isFavorite);
		}
		// untick every favourite; the server is told each time
		while (!f.merchants.isEmpty()) {
			MerchantItem m = f.merchants.get(0);
			((CheckBox) App12.row(f.getListView(), 0).findViewById(R.id.merchant_checkbox)).performClick();
			assertFalse(m.isFavorite);
			// Android reports no selection of the item already selected: away and back.
			navigate(a, f, 2);
			navigate(a, f, 1);
		}
		assertEquals(View.VISIBLE, f.tvNoResults.getVisibility());
		navigate(a, f, 2);
		assertEquals(View.GONE, f.tvNoResults.getVisibility());
		assertEquals(all, f.merchants.size());
	}

	@Test
	public void favouriteRollsBackAndListErrorsAlertWhenTheServerIsUnreachable() {
		HomeActivity a = App12.start();
		MerchantsFragment f = open(a);
		((GlobalVars) a.getApplication()).setDomain("offline.example");
		MerchantItem m = f.merchants.get(0);
		boolean was = m.isFavorite;
		App12.row(f.getListView(), 0).findViewById(R.id.merchant_checkbox).performClick();
		// The checkbox flips the flag before the server replies. After the no-internet alert, both
		// the flag and the checkbox go back to the old value.
		assertEquals(!was, m.isFavorite);
		App12.await(() -> App12.dialogSays(a.getString(R.string.old_local_data_reason_no_internet)));
		assertEquals(was, m.isFavorite);
		assertTrue(((CheckBox) App12.row(f.getListView(), 0).findViewById(R.id.merchant_checkbox)).isChecked() == was);

		// the list fails too: after its alert no spinner turns over the empty list
		int shown = ShadowDialog.getShownDialogs().size();
		f.merchants.clear();
		a.getSupportActionBar().setSelectedNavigationItem(1);
		// Waits for a dialog beyond those already counted, which is the list's own failure alert.
		App12.await(() -> ShadowDialog.getShownDialogs().size() > shown);
		assertEquals(View.GONE, f.pbProgress.getVisibility());
	}
}
