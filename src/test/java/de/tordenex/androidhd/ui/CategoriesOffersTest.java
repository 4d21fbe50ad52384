/*
 * Drives the categories and offers screens of HomeActivity under Robolectric and checks what the
 * user sees and what is kept. The helpers open the categories menu entry and wait for its fifteen
 * categories, read the category ids in list order, and fetch a row's favourite check box. The
 * tests leave for offers and come back to show that favourite flags and dragged order outlive the
 * fragment. They also check that a saved order naming an unknown id still yields every category,
 * that a tap after recreate opens the page on the new activity, and that a failed favourite is
 * undone.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.GridView;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesOffersTest {

	static CategoriesFragment open(HomeActivity a) {
		// The cast relies on the categories entry returning a CategoriesFragment; the wait for
		// exactly 15 items means every caller expects the served list to have that size.
		CategoriesFragment f = (CategoriesFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_CATEGORIES);
		Host.idleUntil(() -> f.list.size() == 15);
		return f;
	}

	static List<Integer> ids(CategoriesFragment f) {
		List<Integer> ids = new ArrayList<>();
		for (CategoryItem c : f.list) {
			ids.add(c.categoryId);
		}
		return ids;
	}

	/**
	 * Looks the star up inside the view of the given row, so the click goes through the row's own
	 * listener rather than changing the model directly.
	 */
	static CheckBox star(CategoriesFragment f, int row) {
		return (CheckBox) App12.row(f.getListView(), row).findViewById(R.id.category_favorite);
	}

	@Test
	public void categoriesKeepTheirFavouriteAndDraggedOrderAndATapOpensTheCategoryPage() {
		HomeActivity a = App12.start();
		CategoriesFragment f = open(a);
		assertEquals("Kategorien", a.getTitle().toString());
		CategoryItem first = f.list.get(0);
		boolean fav = first.isFavorite;
		star(f, 0).performClick();
		// The same CategoryItem object is read again, so this shows the click changed the model
		// item itself.
		assertEquals(!fav, first.isFavorite);
		// Moving position 0 to 2 shifts the next two up: ids [a, b, c, ...] become [b, c, a, ...],
		// which puts the starred item at index 2.
		f.getListView().moveItem(0, 2);
		List<Integer> order = ids(f);
		assertEquals(first.categoryId, (int) order.get(2));

		App12.menu(a, SlidingMenuListFragment.Id.OPTION_OFFERS);
		// Switching to offers and reopening categories gives a new fragment, so matching ids and
		// the flag at index 2 prove order and favourite were kept outside the fragment.
		f = open(a);
		assertEquals(order, ids(f));
		assertEquals(!fav, f.list.get(2).isFavorite);
		assertEquals(!fav, star(f, 2).isChecked());

		// Row 1 after the drag holds the second id of the new order, and the page's "Url" argument
		// must end in exactly that id.
		App12.click(f.getListView(), 1);
		App12.later(600);
		WebViewFragment page = (WebViewFragment) a.fragmentsManager.getCurrentFragment();
		assertEquals("https://api.example/android_xl/brochures/category?id=" + order.get(1), page.getArguments().getString("Url"));
	}

	@Test
	public void aSavedOrderWithAnIdTheServerNoLongerHasKeepsEveryCategory() {
		HomeActivity a = App12.start();
		List<Integer> server = ids(open(a));
		// saved[i] = server[14 - i] reverses the server order, so saved[0] holds the last server
		// id until it is overwritten.
		int[] saved = new int[15];
		for (int i = 0; i < 15; i++) {
			saved[i] = server.get(14 - i);
		}
		// an order saved while the server had category 999 where it now has the last one
		saved[0] = 999;
		new AppPreferences(a).setCategoriesOrder(saved);
		App12.menu(a, SlidingMenuListFragment.Id.OPTION_OFFERS);
		CategoriesFragment f = (CategoriesFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_CATEGORIES);
		// Only a non-empty list is awaited here, because the number of categories is part of what
		// the assertion checks.
		Host.idleUntil(() -> f.list.size() > 0);
		// With server ids s0..s14 the saved order without 999 is s13..s0; the expected list is
		// that order, with 999 dropped and the unsaved s14 appended at the end.
		List<Integer> expected = new ArrayList<>(server.subList(0, 14));
		java.util.Collections.reverse(expected);
		expected.add(server.get(14));
		assertEquals(expected, ids(f));
	}

	@Test
	public void afterARotationATapOpensTheCategoryPageOnTheNewScreen() {
		HomeActivity a = App12.start();
		open(a);
		// recreate replaces the activity, and a still refers to the old instance, so the resumed
		// one is fetched from the lifecycle registry.
		a.recreate(); // a rotation
		App12.later(600);
		HomeActivity b = (HomeActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
		CategoriesFragment f = (CategoriesFragment) b.fragmentsManager.getCurrentFragment();
		Host.idleUntil(() -> f.list.size() == 15);
		App12.click(f.getListView(), 1);
		App12.later(600);
		WebViewFragment page = (WebViewFragment) b.fragmentsManager.getCurrentFragment();
		assertEquals("https://api.example/android_xl/brochures/category?id=" + f.list.get(1).categoryId, page.getArguments().getString("Url"));
	}

	@Test
	public void aFailedFavouriteRollsBackAndOffersARetry() {
		HomeActivity a = App12.start();
		CategoriesFragment f = open(a);
		((GlobalVars) a.getApplication()).setDomain("offline.example");
		boolean fav = f.list.get(3).isFavorite;
		star(f, 3).performClick();
		App12.await(() -> App12.dialogSays(a.getString(R.string.retory_ajaxcallback)));
		assertEquals(fav, f.list.get(3).isFavorite);
		assertEquals(fav, star(f, 3).isChecked());
	}

	@Test
	public void offersShowTheirGrid() {
		HomeActivity a = App12.start();
		OffersFragment f = (OffersFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_OFFERS);
		GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
		// The grid must hold 22 brochures; rendering position 0 and finding rl_brochure_item shows
		// the brochure item layout is used for its cells.
		assertEquals(22, grid.getAdapter().getCount());
		assertEquals(a.getString(R.string.app_name_offers), a.getTitle().toString());
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_brochure_item) != null);
	}
}
