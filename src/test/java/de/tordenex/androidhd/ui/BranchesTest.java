/*
 * Checks the branches activity, which lists branches with address, distance, hours and phone. The
 * activity is reached from a merchant page, a brochure, app links and a new intent sent to a
 * stopped activity. open builds the activity from an intent and waits until the fragment has
 * either branches or a label text, so it returns on failure as well as on success. text reads a
 * row's info text after App12.row has laid the list out. The dial and map buttons are checked
 * through the shadow's next started activity, after the SIM state is set or an activity for geo
 * intents is registered.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BranchesTest {

	static BranchesFragment shown(BranchesActivity b) {
		return (BranchesFragment) b.getSupportFragmentManager().findFragmentById(R.id.fmFragment);
	}

	static BranchesFragment open(Intent i) {
		BranchesFragment f = shown(Robolectric.buildActivity(BranchesActivity.class, i).setup().get());
		// Waiting on either condition lets the error test use this helper too, where the list
		// stays empty and only the label is filled.
		Host.idleUntil(() -> !f.nearestBranches.isEmpty() || f.tvLabel.getText().length() > 0);
		return f;
	}

	static String text(ListView list, int pos) {
		return ((android.widget.TextView) App12.row(list, pos).findViewById(R.id.tvInfoText)).getText().toString();
	}

	@Test
	public void merchantBranchesFromTheMerchantPageDialAndShowTheMap() {
		HomeActivity a = App12.start();
		// Opens the first merchant of the first list and taps the branches button in its first
		// row. App12.follow then builds the BranchesActivity from the intent that was started.
		MerchantFragment m = MerchantPageTest.fromList(a, 0, 0);
		App12.row(m.listView, 0).findViewById(R.id.all_merchants_button).performClick();
		BranchesActivity b = App12.follow(m.getActivity(), BranchesActivity.class);
		BranchesFragment f = shown(b);
		Host.idleUntil(() -> !f.nearestBranches.isEmpty());
		ListView list = f.getListView();
		// Four rows and a hidden progress bar mark a load that has finished.
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, f.pbProgress.getVisibility());
		// The first row joins name, street, city, distance (two decimals, "0.48 km"), hours and
		// phone with line breaks.
		String first = text(list, 0);
		assertTrue(first, first.startsWith("Preisfuchs Mitte \nSchillerstraße 24\n10115 Berlin\n"));
		assertTrue(first, first.contains("Entfernung: 0.48 km"));
		assertTrue(first, first.contains("Mo-Fr 08:00-20:00\nSa 08:00-18:00"));
		assertTrue(first, first.contains("Tel: 030 550101"));
		// Only the first row carries a map image; row 1 has none.
		assertNotNull(App12.row(list, 0).findViewById(R.id.ivMap));
		assertNull(App12.row(list, 1).findViewById(R.id.ivMap));

		// With a ready SIM, the phone button starts ACTION_DIAL with "tel:" followed by that
		// branch's phone.
		shadowOf((TelephonyManager) b.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		App12.row(list, 1).findViewById(R.id.ivButtonPhone).performClick();
		Intent dial = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + f.nearestBranches.get(1).getPhone(), dial.getDataString());

		// Registering an activity with a geo VIEW filter lets the maps intent resolve. Its URI has
		// six-decimal coordinates followed by z=16.
		ComponentName maps = new ComponentName("maps.example", "maps.example.Map");
		shadowOf(b.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		shadowOf(b.getPackageManager()).addIntentFilterForActivity(maps, geo);
		App12.row(list, 0).findViewById(R.id.ivButtonMaps).performClick();
		assertTrue(shadowOf(b).getNextStartedActivity().getDataString().startsWith("geo:52.529000,13.379500?z=16"));
	}

	@Test
	public void branchesForABrochureOneBranchByLinkAndNoDialWithoutTelephony() {
		HomeActivity a = App12.start();
		// A contentId selects the branches for a brochure: three here, the first belonging to
		// merchant 2.
		Intent forBrochure = new Intent(a, BranchesActivity.class).putExtra("merchantName", "x").putExtra("contentId", 1003);
		BranchesFragment f = open(forBrochure);
		assertEquals(3, f.nearestBranches.size());
		assertEquals(2, f.nearestBranches.get(0).merchantId);

		// A branch link with one branchId gives exactly one row.
		f = open(new Intent(Intent.ACTION_VIEW, Uri.parse("tordenex://branch?branchId=110&title=Pfotenland")));
		assertEquals(1, f.getListView().getCount());
		assertTrue(text(f.getListView(), 0).startsWith("Pfotenland"));
		// With the SIM absent, the phone button starts nothing.
		shadowOf((TelephonyManager) f.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		App12.row(f.getListView(), 0).findViewById(R.id.ivButtonPhone).performClick();
		assertNull(shadowOf(f.getActivity()).getNextStartedActivity());

		// The city-merchant link lists four branches; only the first and last distances are
		// compared, so the first is no farther than the last.
		f = open(new Intent(Intent.ACTION_VIEW, Uri.parse("tordenex://branches_city_merchant?merchantId=5&title=Drogerie")));
		assertEquals(4, f.nearestBranches.size());
		assertTrue(f.nearestBranches.get(0).getDistance() <= f.nearestBranches.get(3).getDistance());
	}

	@Test
	public void stoppedBranchesBroughtBackWithANewMerchantShowIt() {
		HomeActivity a = App12.start();
		ActivityController<BranchesActivity> c = Robolectric.buildActivity(BranchesActivity.class,
				new Intent(a, BranchesActivity.class).putExtra("merchantName", "x").putExtra("merchantId", 3)).setup();
		// Pause, save and stop leave the activity stopped, showing merchant 3, before the new
		// intent for merchant 5 arrives.
		c.pause().saveInstanceState(new Bundle()).stop();
		// as openForMerchant from a detail screen: clear-top hands the stopped activity a new intent
		c.newIntent(new Intent(a, BranchesActivity.class).putExtra("merchantName", "Drogerie").putExtra("merchantId", 5));
		// After restart and resume, the list must be reloaded for the new merchant rather than
		// kept, so the first branch belongs to 5.
		c.restart().resume();
		BranchesFragment f = shown(c.get());
		Host.idleUntil(() -> !f.nearestBranches.isEmpty());
		assertEquals(5, f.nearestBranches.get(0).merchantId);
	}

	@Test
	public void unreachableServerShowsTheErrorLabelAndEndsTheProgress() {
		HomeActivity a = App12.start();
		((GlobalVars) a.getApplication()).setDomain("offline.example");
		// With the domain unreachable, the merchant query ends with the no-branches label.
		BranchesFragment f = open(new Intent(a, BranchesActivity.class).putExtra("merchantId", 3));
		assertTrue(f.tvLabel.getText().toString().startsWith("Leider wurden keine Filialen"));
		assertEquals(View.GONE, f.pbProgress.getVisibility());
		// The single-branch link ends with the connection label instead. In both cases the
		// progress bar ends hidden.
		f = open(new Intent(Intent.ACTION_VIEW, Uri.parse("tordenex://branch?branchId=108")));
		assertEquals("Probleme mit Internetverbindung.", f.tvLabel.getText().toString());
		assertEquals(View.GONE, f.pbProgress.getVisibility());
	}
}
