/*
 * Exercises the location screen: a GPS fix, the prompt to open settings, the hint when no fix
 * comes, a new place found at the next start, and typed search with suggestions and country
 * choice. The app's place is read from the LocationMP held by GlobalVars. The server's view is
 * read through DataProvider's synchronous register call, so a test can check that app state, the
 * text field, the menu label and the server agree. The tests poll these values with idleUntil or
 * await rather than asserting right after a click.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.map.MapComponentFragment;
import de.tordenex.androidhd.map.SupportMapFragmentFixed;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.sync.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Builds a fix for the given provider, stamped with the current time and an accuracy of 20 m.
	 */
	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static LocationMP place(HomeActivity a) {
		return ((GlobalVars) a.getApplication()).getLocationMP();
	}

	/**
	 * Runs DataProvider's synchronous register call through Host.worker and returns the location
	 * id in the response.
	 */
	static int serverPlace(HomeActivity a) throws Exception {
		DataProvider dp = new DataProvider(a);
		return Host.worker(dp::getRegisterItemSync).data.location.getLocationId();
	}

	static LocationFragment open(HomeActivity a) {
		LocationFragment f = (LocationFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_LOCATION);
		return f;
	}

	@Test
	public void gpsFixBecomesThePlaceTheMapFliesThereAndTheServerIsTold() throws Exception {
		HomeActivity a = App12.start();
		LocationFragment f = open(a);
		assertEquals("10115 Berlin - Mitte", f.etPLZ.getText().toString());
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.location_tv_locate_now).performClick();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 53.556, 9.936));
		// The fix at 53.556, 9.936 is expected to become location 4, which the field then shows as
		// Altona in Hamburg.
		Host.idleUntil(() -> place(a).getLocationId() == 4);
		assertEquals("22765 Hamburg - Altona", f.etPLZ.getText().toString());
		assertEquals("Hamburg 22765", SlidingMenuListFragment.MENU_LIST_MAP.get(SlidingMenuListFragment.Id.OPTION_LOCATION).label);
		// serverPlace throws checked exceptions, which this lambda cannot pass on, so they are
		// wrapped in AssertionError and fail the test instead of being lost.
		Host.idleUntil(() -> {
			try {
				return serverPlace(a) == 4;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		MapComponentFragment mc = (MapComponentFragment) f.getChildFragmentManager().findFragmentById(R.id.location_frame_map);
		GoogleMap map = ((SupportMapFragmentFixed) mc.getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer)).getMap();
		// Gives the map time to move before its camera target is compared with the fix to within
		// 1e-6 degrees.
		App12.later(2500);
		assertEquals(53.556, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(9.936, map.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void gpsOffOffersTheSettingsAndNoFixEndsInAHint() {
		HomeActivity a = App12.start();
		open(a);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// With GPS disabled, the button must raise the "GPS ist ausgeschaltet" dialog, whose Yes
		// must start the location source settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.location_iv_get).performClick();
		AlertDialog d = App12.alert("GPS ist ausgeschaltet");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App12.later(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.location_tv_get).performClick();
		// GPS is now on but no fix is simulated, so after 31 s the "Standort nicht gefunden" hint
		// must be showing.
		App12.later(31000);
		assertTrue(App12.alert("Standort nicht gefunden") != null);
	}

	@Test
	public void aDifferentPlaceFoundAtTheNextStartIsOfferedAndTakenOnYes() {
		// Exiting through the menu first makes the next start a fresh one, which then finds the
		// network provider's last known fix at 48.16, 11.58.
		App12.menu(App12.start(), SlidingMenuListFragment.Id.OPTION_APP_EXIT);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 48.16, 11.58));
		HomeActivity a = App12.start();
		App12.await(() -> App12.alert("Neuer Ort gefunden") != null);
		// Until Yes is pressed the stored place must stay location 1.
		assertEquals(1, place(a).getLocationId());
		App12.alert("Neuer Ort gefunden").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> place(a).getLocationId() == 6);
		assertEquals("München", place(a).getCity());

		// Rows laid out for the new place post their touch areas; the list grows shorter before
		// those run and puts rows aside, which must not end the app.
		ListView list = (ListView) a.findViewById(R.id.FRAGMENT_CONTAINER).findViewById(android.R.id.list);
		// Row 0 is built first; laying the list out at 100 px high then leaves room for fewer
		// rows, and running pending work must not throw.
		App12.row(list, 0);
		list.layout(0, 0, 480, 100);
		App12.later(0);
	}

	@Test
	public void typedPlaceFromSuggestionsOrEnterInTheChosenCountryAndTheClearIcon() {
		HomeActivity a = App12.start();
		LocationFragment f = open(a);
		f.etPLZ.setText("Ham");
		App12.later(300);
		// Typing "Ham" must yield two suggestions, the second being Eimsbüttel.
		Host.idleUntil(() -> f.suggestions.size() == 2);
		assertEquals("20257 Hamburg - Eimsbüttel", f.suggestions.get(1).label);
		// Calls the field's item click listener directly with position 1, which stands for picking
		// the second suggestion.
		f.etPLZ.getOnItemClickListener().onItemClick(null, null, 1, 1);
		Host.idleUntil(() -> place(a).getLocationId() == 5);
		assertEquals("20257 Hamburg - Eimsbüttel", f.etPLZ.getText().toString());

		((android.widget.Spinner) a.findViewById(R.id.location_spinner_countries)).setSelection(1);
		f.etPLZ.setText("Wien");
		f.etPLZ.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.idleUntil(() -> place(a).getLocationId() == 10);
		assertEquals("1010 Wien - Innere Stadt", f.etPLZ.getText().toString());

		a.findViewById(R.id.location_iv_clear).performClick();
		assertEquals("", f.etPLZ.getText().toString());

		((GlobalVars) a.getApplication()).setDomain("offline.example");
		f.etPLZ.setText("Zü");
		App12.later(300);
		App12.await(() -> App12.dialogSays(a.getString(R.string.err_msgcity_network)));
	}
}
