/*
 * Robolectric tests of the home screen, started on the notable start screen "0", run once in each
 * brochure layout (LIST, TILES and HORIZONTAL). Each test starts HomeActivity through Ui.start and
 * waits for merchant text before it taps anything. Opening a brochure must start BrowserActivity
 * with the tapped content id. Toggling a favourite must flip every row of merchant 6 and reach the
 * server, and when the server is unreachable a retry dialog must appear. The end of the list must
 * lead to the all-brochures category. The favourites helper reads adapter items rather than views,
 * so rows scrolled off screen count too.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Adapter;
import android.view.View;
import android.widget.ListView;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.MerchandiseItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.DataProvider;
import java.util.HashSet;
import java.util.Set;
import it.sephiroth.android.library.widget.HListView;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** "Neu & beachtenswert" in each layout the portrait-mode preference picks. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrochuresHomeTest {
	/**
	 * The runner builds one test instance per array and passes its int to the constructor, so
	 * every test runs three times; "mode {0}" labels each run with the layout value from Ui (2, 1
	 * or 0).
	 */
	@Parameters(name = "mode {0}")
	public static List<Object[]> modes() {
		return Arrays.asList(new Object[] { LIST }, new Object[] { TILES }, new Object[] { HORIZONTAL });
	}

	/**
	 * The layout under test, which decides which view ids the tests look for.
	 */
	final int mode;

	public BrochuresHomeTest(int mode) {
		this.mode = mode;
	}

	@Test
	public void homeShowsMerchantsAndOpensABrochure() {
		HomeActivity a = start(mode, "0");
		await(a, text("Neu & beachtenswert"));
		await(a, text("Modehaus Weber"));
		// The content id comes back from the tap so the started intent can be checked against it.
		int contentId = openFirstBrochure(a, mode);
		// Blocks until an activity start has been recorded.
		Intent i = nextStarted();
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		// The BrowserBundle travels under BrowserActivity's class name as its extra key.
		assertEquals(contentId, ((BrowserBundle) i.getSerializableExtra(BrowserActivity.class.getName())).contentId);
	}

	/** The favourite flags of every shown brochure of the merchant. */
	Set<Boolean> favourites(HomeActivity a, int merchantId) {
		// The horizontal layout shows an HListView under its own id, while the other two use a
		// ListView under android.R.id.list.
		View list = await(a, id(mode == HORIZONTAL ? R.id.hvlvBrochuresList : android.R.id.list));
		// HListView is not a ListView, so the adapter is fetched through a cast to whichever type
		// was found.
		Adapter adapter = list instanceof HListView ? ((HListView) list).getAdapter() : ((ListView) list).getAdapter();
		Set<Boolean> flags = new HashSet<Boolean>();
		// Collecting flags into a set collapses duplicates, so Set.of(false) means that every
		// shown brochure of the merchant is unmarked.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Portrait rows can be headers or footers whose brochure is null, so only rows that
			// carry a brochure of the merchant are counted.
			if (item instanceof BrochuresPortraitItem && ((BrochuresPortraitItem) item).brochure != null
					&& ((BrochuresPortraitItem) item).brochure.merchantId == merchantId) {
				flags.add(((BrochuresPortraitItem) item).brochure.isFavorite);
			} else if (item instanceof BrochuresHorizontalItem) {
				for (MerchandiseItem m : ((BrochuresHorizontalItem) item).getItems()) {
					if (m instanceof BrochureItem && m.merchantId == merchantId) {
						flags.add(((BrochureItem) m).isFavorite);
					}
				}
			}
		}
		return flags;
	}

	@Test
	public void favouriteFlipsEveryRowOfTheMerchantAndTellsTheServer() throws Exception {
		HomeActivity a = start(mode, "0");
		await(a, text("Modehaus Weber"));
		assertEquals(Set.of(false), favourites(a, 6));
		// Each layout gives its favourite icon a different id; await taps the first one that is
		// shown.
		await(a, id(mode == LIST ? R.id.favorite_icon : mode == TILES ? R.id.ivFavorite : R.id.favorite_image)).performClick();
		assertEquals(Set.of(true), favourites(a, 6));
		GlobalVars app = (GlobalVars) a.getApplication();
		// Polls the server for notable brochures without the cache, on a worker thread, until one
		// of merchant 6 comes back marked. A failing fetch is turned into an assertion error that
		// ends the test.
		Host.idleUntil(() -> {
			try {
				return Host.worker(() -> new DataProvider(app).getBrochuresNoCacheSync(ZoneGroup.ANDROID_NOTABLE)).stream()
						.anyMatch(b -> b.merchantId == 6 && b.isFavorite);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// the server cannot be reached: the rows flip back and a retry is offered
		app.setDomain("offline.example");
		await(a, id(mode == LIST ? R.id.favorite_icon : mode == TILES ? R.id.ivFavorite : R.id.favorite_image)).performClick();
		// The second tap unmarks the rows, but after the failed request they must show as marked
		// again.
		Host.idleUntil(() -> favourites(a, 6).equals(Set.of(true)));
		// The dialog is found by its button1, the positive button, whose label must offer a retry.
		assertEquals("Wiederholen", ((AlertDialog) dialog(android.R.id.button1)).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void allesAndBackgroundButtons() {
		HomeActivity a = start(mode, "0");
		await(a, text("Modehaus Weber"));
		AppPreferences prefs = new AppPreferences(a);
		// The background id is read before the tap so that the advance by one can be checked.
		int background = prefs.getBackgroundImageId();
		// The tile layouts end with buttons, while the list layout ends with a footer row that is
		// clicked as an item.
		if (mode != LIST) {
			View list = await(a, id(mode == HORIZONTAL ? R.id.hvlvBrochuresList : android.R.id.list));
			// Scrolling to the last adapter position brings the end buttons into the view tree,
			// because find only walks views that are attached.
			if (list instanceof HListView) {
				((HListView) list).setSelection(((HListView) list).getAdapter().getCount() - 1);
			} else {
				((ListView) list).setSelection(((ListView) list).getAdapter().getCount() - 1);
			}
			await(a, id(mode == TILES ? R.id.tvButtonBackToMainPage : R.id.infoButtonRootContainer)).performClick();
			assertEquals(background + 1, prefs.getBackgroundImageId());
			// The second button leads to the all-brochures category.
			await(a, id(mode == TILES ? R.id.tvButtonBackToBrochures : R.id.vertical_separator_button)).performClick();
		} else {
			ListView list = (ListView) await(a, id(android.R.id.list));
			// The footer is the last adapter position, and its type is asserted before the click.
			int footer = list.getAdapter().getCount() - 1;
			assertEquals(BrochuresPortraitItem.ItemType.FOOTER, ((BrochuresPortraitItem) list.getAdapter().getItem(footer)).type);
			list.setSelection(footer);
			// Waits for the list's own child row at the footer position; the parent check leaves
			// out nested views.
			View last = await(list, v -> v.getParent() == list && list.getPositionForView(v) == footer);
			// Clicks the row as an item, passing the position as the id.
			list.performItemClick(last, footer, footer);
		}
		// Every layout path must end on the category fragment that titles "Alle Prospekte".
		await(a, text("Alle Prospekte"));
		assertTrue(a.fragmentsManager.getCurrentFragment() instanceof BrochuresCategoryFragment);
	}
}
