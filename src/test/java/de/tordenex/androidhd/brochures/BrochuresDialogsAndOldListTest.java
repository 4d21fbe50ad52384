/*
 * Drives brochure screens through their views. A tile long-press opens a description dialog whose
 * buttons start branch, share and browser activities, and a horizontal label and a product tile
 * open their dialogs. The old list switches through action-bar list navigation, shares, toggles a
 * favourite and opens branches in a WebViewFragment. A searched merchant's footer row must have no
 * number view.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.brochures.BrochuresHorizontalFragment;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.products.ProductDescriptionDialogFragment;
import de.tordenex.androidhd.ui.BranchesActivity;
import de.tordenex.androidhd.ui.BrochuresOldFragment;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;
import de.tordenex.androidhd.ui.WebViewFragment;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brochure description dialog, the product tiles and the old list. */
@RunWith(RobolectricTestRunner.class)
public class BrochuresDialogsAndOldListTest {

	/**
	 * Share actions start a chooser. This checks its action and returns the wrapped intent from
	 * EXTRA_INTENT.
	 */
	static Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void descriptionDialogFromATileLongPress() {
		HomeActivity a = start(TILES, "0");
		View tile = await(a, id(R.id.rlImageLoadingWrapper));
		// The tile carries its BrochureItem as a tag under the R.id.ivValidThru key, and the
		// dialog texts are checked against it.
		BrochureItem b = (BrochureItem) tile.getTag(R.id.ivValidThru);
		tile.performLongClick();
		Dialog d = dialog(R.id.branches);
		View root = d.getWindow().getDecorView();
		await(root, text(b.merchantName));
		await(root, text(b.contentTitle));
		await(root, text(b.numberOfPages + " Seiten"));
		await(root, text("Bis "));

		// Each button starts one activity, read back in order through nextStarted.
		root.findViewById(R.id.branches).performClick();
		Intent branches = nextStarted();
		assertEquals(BranchesActivity.class.getName(), branches.getComponent().getClassName());
		assertEquals(b.merchantId, branches.getIntExtra("merchantId", 0));

		root.findViewById(R.id.shareButton).performClick();
		assertTrue(shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT).contains("http://"));

		root.findViewById(R.id.brochureImage).performClick();
		assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void horizontalLabelOpensTheDescriptionAndProductTileItsDialog() {
		HomeActivity a = start(HORIZONTAL, "0");
		await(a, id(R.id.labelContainer)).performClick();
		// The label's description dialog is closed before the list is used.
		await(dialog(R.id.branches).getWindow().getDecorView(), id(R.id.closeButton)).performClick();

		HListView list = (HListView) await(a, id(R.id.hvlvBrochuresList));
		awaitListing(a, "Preisfuchs");
		// Scrolls one position further per pass until a product tile is laid out. The await after
		// each setSelection lets the looper run the layout.
		for (int i = 0; find(list, id(R.id.productTileContainer)) == null; i++) {
			list.setSelection(i);
			await(list, v -> true);
		}
		View tile = find(list, id(R.id.productTileContainer));
		ProductItem p = (ProductItem) tile.getTag(R.id.productTileContainer);
		tile.performClick();
		later();
		// The product dialog is looked up in the horizontal fragment's child fragment manager
		// under the dialog class's name. The wait lasts until its Dialog exists as well.
		BrochuresHorizontalFragment home = (BrochuresHorizontalFragment) ((BrochuresFragment) a.fragmentsManager.getCurrentFragment()).fragment;
		DialogFragment[] f = new DialogFragment[1];
		de.tordenex.androidhd.Host.idleUntil(() -> (f[0] = (DialogFragment) home.getChildFragmentManager()
				.findFragmentByTag(ProductDescriptionDialogFragment.class.getName())) != null && f[0].getDialog() != null);
		await(f[0].getDialog().getWindow().getDecorView(), text(p.brand));
	}

	@Test
	public void oldListNavigationFavouriteWebViewsAndShare() {
		HomeActivity a = start(LIST, "2");
		awaitListing(a, "Alle Prospekte|");
		a.slidingMenuFragment.selectMenuItem(Id.OPTION_BROCHURES_OLD, false);
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof BrochuresOldFragment);
		ActionBar bar = a.getSupportActionBar();
		// The old list uses list navigation in the action bar, not the custom dropdown.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		ListView list = (ListView) await(a, id(android.R.id.list));
		await(list, id(R.id.tvTitle));
		// The dropdown's own first selection loads too: let its answer come in before switching.
		de.tordenex.androidhd.Host.idleUntil(() -> System.currentTimeMillis() - stub.server.StubServer.lastRequestMillis() > 1000);
		bar.setSelectedNavigationItem(3);
		de.tordenex.androidhd.Host.idleUntil(() -> list.getAdapter().getCount() >= 10);

		// Adapter item 0 is taken as the data behind child row 0 at the top of the list.
		BrochureItem first = (BrochureItem) list.getAdapter().getItem(0);
		View row = list.getChildAt(0);
		row.findViewById(R.id.llFacebookButton).performClick();
		Intent share = shared(nextStarted());
		assertEquals(first.contentTitle, share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Von " + first.merchantName));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("contentId=" + first.contentId));

		// The favourite button flips isFavorite on the item itself, and the button text then
		// offers the opposite action.
		boolean fav = first.isFavorite;
		row.findViewById(R.id.ivFavoriteButton).performClick();
		assertEquals(!fav, first.isFavorite);
		await(list, text(fav ? "Als Favorit" : "Fav. löschen"));

		// The branches button of the first row replaces the old list with a WebViewFragment.
		list.getChildAt(0).findViewById(R.id.tvFilialenButton).performClick();
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof WebViewFragment);
	}

	@Test
	public void merchantFooterIsNotDrawnWithTheHeaderRow() {
		HomeActivity a = start(LIST, "2");
		awaitListing(a, "Alle Prospekte|");
		BrochuresSearchTest.search("Preisfuchs");
		awaitListing(a, "Preisfuchs|");
		ListView list = (ListView) await(a, id(android.R.id.list));
		// The search puts the merchant footer last, after the Preisfuchs brochures.
		int footer = list.getAdapter().getCount() - 1;
		assertEquals(BrochuresPortraitItem.ItemType.MERCHANT_FOOTER, ((BrochuresPortraitItem) list.getAdapter().getItem(footer)).type);
		list.setSelection(footer);
		// Waits until the footer position is laid out as a direct child of the list, then checks
		// that its row has no text_number view.
		View last = await(list, v -> v.getParent() == list && list.getPositionForView(v) == footer);
		assertNull(last.findViewById(R.id.text_number));
	}
}
