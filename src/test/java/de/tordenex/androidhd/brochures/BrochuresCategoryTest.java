/*
 * Runs each test once per layout mode, driving the action-bar dropdown as a user would and
 * checking which merchant rows each list shows.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;

import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;

import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** The category lists and the action-bar dropdown in each layout. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrochuresCategoryTest {
	@Parameters(name = "mode {0}")
	public static List<Object[]> modes() {
		return Arrays.asList(new Object[] { LIST }, new Object[] { TILES }, new Object[] { HORIZONTAL });
	}

	final int mode;

	public BrochuresCategoryTest(int mode) {
		this.mode = mode;
	}

	/** Picks an entry in the action-bar dropdown as the user does. */
	static void choose(HomeActivity a, Id id) {
		ActionBar bar = a.getSupportActionBar();
		// The dropdown is the bar's custom view, so custom display must be on. The position picked
		// is the id's index in BROCHURES_ACTIONBAR_DROPDOWN.
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
		((Spinner) bar.getCustomView()).setSelection(BrochuresConst.BROCHURES_ACTIONBAR_DROPDOWN.indexOf(id));
	}

	@Test
	public void dropdownSwitchesBetweenTheLists() {
		HomeActivity a = start(mode, "2");
		awaitListing(a, "Alle Prospekte|");
		assertTrue(listing(a).contains("Preisfuchs|"));

		choose(a, Id.OPTION_BROCHURES_TOP);
		// The top list's expected text differs between LIST mode and the other two modes.
		awaitListing(a, mode == LIST ? "Top geblättert|" : "Top 1: ");

		choose(a, Id.OPTION_BROCHURES_NEAR);
		awaitListing(a, "In meiner Nähe|");
		// The near list must also show a distance in km.
		await(a, text(" km"));

		choose(a, Id.OPTION_BROCHURES_FAVORITES);
		awaitListing(a, "Meine Favoriten|");
		// Favorites keep Frischmarkt Sonne and drop Preisfuchs; the category list below expects
		// the reverse.
		assertTrue(listing(a).contains("Frischmarkt Sonne|"));
		assertFalse(listing(a).contains("Preisfuchs|"));

		choose(a, Id.OPTION_BROCHURES_CATEGORY2);
		awaitListing(a, "Discounter|");
		assertTrue(listing(a).contains("Preisfuchs|"));
		assertFalse(listing(a).contains("Frischmarkt Sonne|"));
	}

	@Test
	public void emptyCategoryShowsNoResults() {
		HomeActivity a = start(mode, "2");
		awaitListing(a, "Preisfuchs|");
		choose(a, Id.OPTION_BROCHURES_CATEGORY11);
		// A category without brochures shows the no-results text instead of a listing.
		await(a, text("Keine Ergebnisse gefunden"));
	}
}
