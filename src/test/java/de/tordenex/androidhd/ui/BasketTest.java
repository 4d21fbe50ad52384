/*
 * Checks the basket screen of the home activity and the product activity against the test server's
 * three-item cart. basket selects the basket menu entry directly and waits until the fragment's
 * adapter holds all three items. The first test inspects rows, deletes two of them and opens one
 * as a web page. The others reload the basket after the stored basket id is reset, and close the
 * product activity through its home item.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.view.BadgeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	/**
	 * The single idle lets the fragment transaction run before getCurrentFragment is read. The
	 * wait on the count then also serves as the assertion for callers that check nothing else.
	 */
	static BasketFragment basket(HomeActivity home) {
		home.slidingMenuFragment.selectMenuItem(SlidingMenuListFragment.Id.OPTION_BASKET, false);
		shadowOf(Looper.getMainLooper()).idle();
		BasketFragment f = (BasketFragment) home.fragmentsManager.getCurrentFragment();
		Host.idleUntil(() -> f.listAdapter.getCount() == 3);
		return f;
	}

	@Test
	public void basketListsCartItemsOpensProductPageAndDeletesRows() {
		HomeActivity home = BrowserTest.home();
		BasketFragment f = basket(home);
		ListView list = f.getListView();
		View row = f.listAdapter.getView(0, null, list);
		assertEquals("Kaffee Crema 1 kg", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Röstwerk", ((TextView) row.findViewById(R.id.tvBrand)).getText().toString());
		// the rated product's row, recycled for the unrated grill, shows no stars and no count
		row = f.listAdapter.getView(2, row, list);
		// A row recycled from the rated product must reset its stars to 0 and clear the count
		// text, not keep the first product's values.
		assertEquals(0f, ((RatingBar) row.findViewById(R.id.rbStars)).getRating(), 0f);
		assertEquals("", ((TextView) row.findViewById(R.id.tvRatingCount)).getText().toString());
		// getChildAt returns null until a layout pass has created the list's children.
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();

		// a second tap while the row fades removes it once, and no other item
		Object gone = f.list.get(1);
		View delete = list.getChildAt(1).findViewById(R.id.ivDeleteItem);
		delete.performClick();
		delete.performClick();
		// 400 ms lets the fade finish. The count drops from 3 to 2 despite the double tap, and the
		// removed item is exactly the one taken before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(2, f.listAdapter.getCount());
		assertFalse(f.list.contains(gone));
		// The badge is the second child of the cart button's parent, and its text is the remaining
		// item count.
		ViewGroup cart = (ViewGroup) home.findViewById(R.id.btCart).getParent();
		assertEquals("2", ((BadgeView) cart.getChildAt(1)).getText().toString());

		list.layout(0, 0, 480, 800);
		// The navigation button of the first remaining row swaps in a WebViewFragment. The wait
		// ends once HTML has been loaded into its WebView, and that HTML must name the product.
		list.getChildAt(0).findViewById(R.id.ivNavigationButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebViewFragment web = (WebViewFragment) home.fragmentsManager.getCurrentFragment();
		WebView wv = (WebView) ((ViewGroup) web.getView()).getChildAt(0);
		Host.idleUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("Kaffee Crema 1 kg"));

		// back in the basket: its items once, and a delete badges the cart icon now shown
		home.onBackPressed();
		// After back, the same fragment is shown again. A count of 2 after 1000 ms shows that the
		// items were not appended a second time.
		App12.later(1000);
		assertEquals(2, f.listAdapter.getCount());
		// The list view is read from the fragment again and laid out before its rows are used.
		list = f.getListView();
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.ivDeleteItem).performClick();
		App12.later(400);
		cart = (ViewGroup) home.findViewById(R.id.btCart).getParent();
		assertEquals("1", ((BadgeView) cart.getChildAt(1)).getText().toString());
	}

	@Test
	public void basketFromCachedCartAnswerStillLoadsItems() {
		HomeActivity home = BrowserTest.home();
		basket(home);
		// Setting the stored basket id to 0 and then opening the basket on a new home activity
		// must still reach three items, which basket itself waits for.
		new AppPreferences(home).setBasketID(0);
		basket(BrowserTest.home());
	}

	@Test
	public void productActivityHasItsBarAndHomeCloses() {
		HomeActivity home = BrowserTest.home();
		// open only records the start intent on the home activity's shadow, so the activity is
		// built here from that intent.
		ProductActivity.open(home, "7001", new BrowserBundle(1, 1001));
		Intent i = shadowOf(home).getNextStartedActivity();
		ActivityController<ProductActivity> c = Robolectric.buildActivity(ProductActivity.class, i).setup();
		ProductActivity p = c.get();
		assertTrue(p.getSupportActionBar().isShowing());
		// BrowserTest.menu wraps ids the options menu lacks, such as home, in a bare menu item.
		// Selecting it must finish the activity.
		BrowserTest.menu(p, android.R.id.home);
		assertTrue(p.isFinishing());
	}
}
