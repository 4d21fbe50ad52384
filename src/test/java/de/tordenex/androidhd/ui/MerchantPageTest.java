/*
 * Covers the merchant page, reached from the merchants list or from a tordenex merchant_city link.
 * fromList opens the list through MerchantsTest.open, taps a row or a button in it, follows into
 * MerchantActivity and waits until the progress bar is gone and brochures have loaded; link builds
 * the activity straight from a link. The tests check brochure and branch rows, a favourite that
 * flips every row, scrolling to branches, empty results, a new intent on a stopped page, and
 * rollback when requests fail.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.LocationMP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MerchantPageTest {

	static MerchantFragment page(MerchantActivity m) {
		return (MerchantFragment) m.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
	}

	/**
	 * A button of 0 means tapping the row itself; any other value is the id of a view clicked
	 * inside the row.
	 */
	static MerchantFragment fromList(HomeActivity a, int row, int button) {
		MerchantsFragment list = MerchantsTest.open(a);
		View v = App12.row(list.getListView(), row);
		if (button == 0) {
			App12.click(list.getListView(), row);
		} else {
			v.findViewById(button).performClick();
		}
		MerchantFragment f = page(App12.follow(a, MerchantActivity.class));
		Host.idleUntil(() -> f.pbProgress.getVisibility() == View.GONE && !f.brochures.isEmpty());
		return f;
	}

	static MerchantFragment link(String query) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tordenex://merchant_city?" + query));
		return page(Robolectric.buildActivity(MerchantActivity.class, view).setup().get());
	}

	@Test
	public void merchantPageListsBrochuresAndBranchesAndOpensBrowserAndBranches() {
		HomeActivity a = App12.start();
		MerchantFragment f = fromList(a, 0, 0);
		ListView list = f.listView;
		assertEquals(2, f.brochures.size());
		assertEquals(4, f.branches.size());
		// The adapter shows 2 brochures plus 4 branches, 6 rows in all.
		assertEquals(6, list.getAdapter().getCount());
		App12.click(list, 0);
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		// Row 4 is a branch row, and tapping it must start no activity.
		App12.click(list, 4);
		assertEquals(null, shadowOf(f.getActivity()).getNextStartedActivity());

		boolean fav = f.brochures.get(0).brochure.isFavorite;
		// The star on the first row must flip the flag on every brochure, which the loop checks.
		App12.row(list, 0).findViewById(R.id.favorite_icon).performClick();
		for (BrochuresPortraitItem i : f.brochures) {
			assertEquals(!fav, i.brochure.isFavorite);
		}
		App12.row(list, 1).findViewById(R.id.all_merchants_button).performClick();
		next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BranchesActivity.class.getName(), next.getComponent().getClassName());
		// The branches button must pass merchantId 1, the merchant of list row 0.
		assertEquals(1, next.getIntExtra("merchantId", 0));
	}

	@Test
	public void infoButtonScrollsToBranchesAndAMerchantWithoutAnyShowsRelatedOrNoResults() {
		HomeActivity a = App12.start();
		MerchantFragment f = fromList(a, 0, R.id.merchant_info);
		assertTrue(f.scrollToBranches);
		// Measuring and laying out at 480 by 200 px lets the list apply its scroll; with 2
		// brochures the first visible position must be 1.
		f.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		f.listView.layout(0, 0, 480, 200);
		assertEquals(f.brochures.size() - 1, f.listView.getFirstVisiblePosition());

		// Merchant 11 has brochures but no branches here, and the no-results text must stay
		// hidden.
		MerchantFragment none = link("merchantId=11&title=Neuladen");
		Host.idleUntil(() -> !none.brochures.isEmpty());
		assertTrue(none.branches.isEmpty());
		assertEquals(View.GONE, none.tvNoResults.getVisibility());

		// After moving to Vienna the same link must load no brochures and show the no-results
		// text.
		a.updateLocation(new LocationMP("Innere Stadt", "Wien", "AT", 48.2082, 16.3738, 10, "1010"));
		MerchantFragment empty = link("merchantId=11&title=Neuladen");
		Host.idleUntil(() -> empty.tvNoResults.getVisibility() == View.VISIBLE);
		assertTrue(empty.brochures.isEmpty());
	}

	@Test
	public void stoppedMerchantPageBroughtBackWithAnotherMerchantShowsIt() {
		HomeActivity a = App12.start();
		ActivityController<MerchantActivity> c = Robolectric.buildActivity(MerchantActivity.class,
				new Intent(a, MerchantActivity.class).putExtra("merchantName", "x").putExtra("merchantId", 1)).setup();
		// The page is stopped with its state saved before merchant 2 arrives by newIntent; after
		// restart and resume it must show 2, not the 1 it started with.
		c.pause().saveInstanceState(new Bundle()).stop();
		c.newIntent(new Intent(a, MerchantActivity.class).putExtra("merchantName", "y").putExtra("merchantId", 2));
		c.restart().resume();
		App12.later(100);
		assertEquals(2, page(c.get()).merchantId);
	}

	@Test
	public void errorsEndTheProgressAndAFailedFavouriteRollsBackEveryRow() {
		HomeActivity a = App12.start();
		MerchantFragment f = fromList(a, 0, 0);
		boolean fav = f.brochures.get(0).brochure.isFavorite;
		((GlobalVars) a.getApplication()).setDomain("offline.example");
		App12.row(f.listView, 0).findViewById(R.id.favorite_icon).performClick();
		App12.await(() -> App12.dialogSays(a.getString(R.string.old_local_data_reason_no_internet)));
		for (BrochuresPortraitItem i : f.brochures) {
			assertEquals(fav, i.brochure.isFavorite);
		}

		// The domain is still the one set above, so the page's load fails; once the label has text
		// the progress bar must be gone.
		MerchantFragment down = link("merchantId=2&title=x");
		Host.idleUntil(() -> down.tvLabel.getText().length() > 0);
		assertEquals(View.GONE, down.pbProgress.getVisibility());
	}
}
