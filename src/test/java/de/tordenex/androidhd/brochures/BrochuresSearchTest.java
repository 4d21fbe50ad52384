/*
 * Robolectric tests of brochure search in all three layouts, started on the all-brochures screen
 * "2". A query reaches the running HomeActivity as an ACTION_SEARCH intent through the controller
 * that Ui.start stored. The tests check result filtering, opening a result at its first matching
 * page, the exact merchant placed first, the message for no results, and the suggestions panel.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Search results in each layout. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrochuresSearchTest {
	@Parameters(name = "mode {0}")
	public static List<Object[]> modes() {
		return Arrays.asList(new Object[] { LIST }, new Object[] { TILES }, new Object[] { HORIZONTAL });
	}

	final int mode;

	public BrochuresSearchTest(int mode) {
		this.mode = mode;
	}

	/**
	 * newIntent hands the search to the existing activity instead of starting a new one.
	 */
	static void search(String query) {
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	@Test
	public void resultOpensTheBrowserAtItsFirstMatchingPage() {
		HomeActivity a = start(mode, "2");
		// listing ends every entry with "|", so the trailing bar matches only a complete label.
		awaitListing(a, "Alle Prospekte|");
		search("Laptop");
		awaitListing(a, "Technik Blitz|");
		// Search results must leave out merchants that do not match.
		assertFalse(listing(a).contains("Preisfuchs|"));
		int contentId = openFirstBrochure(a, mode);
		BrowserBundle b = (BrowserBundle) nextStarted().getSerializableExtra(BrowserActivity.class.getName());
		assertEquals(contentId, b.contentId);
		// "Laptop" is first on page 2 of 1013 and on page 1 of 1014
		assertEquals(contentId == 1013 ? 2 : 1, b.startingPageNumber);
	}

	@Test
	public void exactMerchantComesFirstAndNothingFoundShowsNoResults() {
		HomeActivity a = start(mode, "2");
		awaitListing(a, "Alle Prospekte|");
		search("Preisfuchs");
		// The list layout shows the merchant directly, while the tile layouts put a "Prospekte des
		// Händlers:" label row before it.
		awaitListing(a, mode == LIST ? "Preisfuchs|" : "Prospekte des Händlers:|Preisfuchs|");
		search("Zzzz");
		await(a, text("Keine Ergebnisse gefunden"));
	}

	@Test
	public void emptySearchOffersSuggestionsThatSearch() {
		HomeActivity a = start(mode, "2");
		awaitListing(a, "Alle Prospekte|");
		// Opens the search option from the sliding menu through the category test's helper.
		BrochuresCategoryTest.choose(a, de.tordenex.androidhd.ui.SlidingMenuListFragment.Id.OPTION_BROCHURES_SEARCH);
		View panel = await(a, id(R.id.search_panel_suggestions));
		// Searching only inside the panel keeps a "Netto" text elsewhere on screen from matching.
		await(panel, text("Netto")).performClick();
		await(a, text("Keine Ergebnisse gefunden"));
		// The current fragment's tag ends with the chosen suggestion after a colon.
		assertTrue(a.fragmentsManager.getCurrentFragment().getTag().endsWith(":Netto"));
	}
}
