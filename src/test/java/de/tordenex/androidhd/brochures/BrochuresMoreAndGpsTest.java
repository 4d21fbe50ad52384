/*
 * Robolectric tests that run only in the two tile layouts, TILES and HORIZONTAL. The "more" tile
 * of merchant 9 must expand its row from 7 or 14 tiles to all 16, and then disappear. A GPS tap in
 * the list header, followed by a simulated fix in Hamburg, must set location id 4 and reload the
 * listing. tiles counts the shown brochure tiles by their BrowserBundle tag. locateInHamburg is
 * shared by both GPS tests and runs a caller's step between the tap and the fix.
 */
package de.tordenex.androidhd.brochures;

import static de.tordenex.androidhd.brochures.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.HomeActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** The "more" tile and the header's GPS refresh in the tile layouts of the home list. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrochuresMoreAndGpsTest {
	@Parameters(name = "mode {0}")
	public static List<Object[]> modes() {
		// The LIST layout is not run here.
		return Arrays.asList(new Object[] { TILES }, new Object[] { HORIZONTAL });
	}

	final int mode;

	public BrochuresMoreAndGpsTest(int mode) {
		this.mode = mode;
	}

	/** Tiles of the merchant's brochures that are shown. */
	int tiles(HomeActivity a, int merchantId) {
		// A one-element array lets the lambda add to a counter, since it can only capture
		// effectively final locals.
		int[] n = new int[1];
		// The predicate always returns false, so find never stops early and visits every shown
		// view once.
		find(a.findViewById(R.id.FRAGMENT_CONTAINER), v -> {
			// Tiles keep their bundle under a tag key that depends on the layout.
			Object b = v.getTag(mode == TILES ? R.id.Bundle_tag : R.id.tagBrowseBundle);
			n[0] += b instanceof BrowserBundle && ((BrowserBundle) b).merchantId == merchantId ? 1 : 0;
			return false;
		});
		return n[0];
	}

	@Test
	public void moreTileExpandsTheMerchantsRow() {
		HomeActivity a = start(mode, "0");
		awaitListing(a, "Heimwerker Hammer");
		View list = await(a, id(mode == HORIZONTAL ? R.id.hvlvBrochuresList : android.R.id.list));
		Adapter adapter = list instanceof HListView ? ((HListView) list).getAdapter() : ((ListView) list).getAdapter();
		// Steps through the adapter to the first BROCHURES row of merchant 9, casting every item
		// to BrochuresHorizontalItem in both layouts.
		int row = 0;
		while (((BrochuresHorizontalItem) adapter.getItem(row)).type != BrochuresHorizontalItem.ItemType.BROCHURES
				|| ((BrochuresHorizontalItem) adapter.getItem(row)).merchantId != 9) {
			row++;
		}
		// Selecting the row scrolls it into view so that its child views exist for find.
		if (list instanceof HListView) {
			((HListView) list).setSelection(row);
		} else {
			((ListView) list).setSelection(row);
		}
		View more = await(a, id(mode == TILES ? R.id.ibt_showBrochure : R.id.llBrochuresPortrait2ManyBrochures));
		// A collapsed row shows 7 tiles in TILES and 14 in HORIZONTAL out of merchant 9's 16, so
		// the label reads "9 weitere\nAngebote" or "2 weitere\nAngebote".
		int shown = mode == TILES ? 7 : 14;
		assertEquals(shown, tiles(a, 9));
		assertEquals((16 - shown) + " weitere\nAngebote", Host.texts(more, true).get(0));
		// The lists ignore taps during their first second.
		pause();
		more.performClick();
		Host.idleUntil(() -> tiles(a, 9) == 16);
		// Once the row is expanded, no view with the more tile's id is shown.
		assertNull(find(a.findViewById(R.id.FRAGMENT_CONTAINER), id(more.getId())));
	}

	/** Taps the GPS in the list's header, then has the steps run before the fix from Hamburg comes in. */
	HomeActivity locateInHamburg(Runnable before) {
		HomeActivity a = start(mode, "0");
		awaitListing(a, "Modehaus Weber");
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// GPS is marked enabled on the shadow LocationManager before the header tap.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		pause();
		await(a, id(mode == TILES ? R.id.llHeaderClick : R.id.locationSortContainer)).performClick();
		// Runs while the fix is still pending, so a test can change the activity in between.
		before.run();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A fix in Hamburg with 20 m accuracy and the current time; the wait below expects it to
		// resolve to location id 4.
		fix.setLatitude(53.556);
		fix.setLongitude(9.936);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		Host.idleUntil(() -> ((GlobalVars) a.getApplication()).getLocationMP().getLocationId() == 4);
		return a;
	}

	@Test
	public void gpsInTheHeaderLocatesAndReloadsTheList() {
		// No extra step is needed before the fix.
		HomeActivity a = locateInHamburg(() -> {
		});
		// Hamburg: only Preisfuchs has a branch near
		Host.idleUntil(() -> !listing(a).contains("Modehaus Weber") && listing(a).contains("Preisfuchs"));
		// A text showing the postcode 22765 confirms the new location in the header.
		await(a, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("22765"));
	}

	@Test
	public void gpsFixAfterTheScreenTurnedStillSetsTheLocation() {
		// the turn detaches the list that asked for the fix
		locateInHamburg(() -> controller.recreate());
	}
}
