/*
 * Opens the map screen, taps at branch positions and checks the marker dialog, the branch info
 * dialog and the category filter. A tap turns a LatLng into a screen point through the map's
 * projection and dispatches down and up touch events to the map view. Markers arrive over time, so
 * settle reads the map's private markers list by reflection and waits until its size holds still
 * and StubServer has been quiet. markerList then taps again and again until a new MapMarkerDialog
 * is the latest dialog.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.map.MapBranchInfoDialog;
import de.tordenex.androidhd.map.MapComponentFragment;
import de.tordenex.androidhd.map.MapMarkerDialog;
import de.tordenex.androidhd.map.SupportMapFragmentFixed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Tap targets at two branch positions; the tests expect the marker dialog to open when either
	 * is tapped.
	 */
	static final LatLng B101 = new LatLng(52.529, 13.3795), B110 = new LatLng(52.532, 13.3825);

	static GoogleMap open(HomeActivity a) {
		MapFragment f = (MapFragment) App12.menu(a, SlidingMenuListFragment.Id.OPTION_MAP);
		MapComponentFragment c = (MapComponentFragment) f.getChildFragmentManager().findFragmentById(R.id.map_fragment_frame_map);
		// The inner map fragment is added later than its parent, so the lookup waits for it before
		// reading the map.
		Host.idleUntil(() -> c.getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer) != null);
		return ((SupportMapFragmentFixed) c.getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer)).getMap();
	}

	static void tap(GoogleMap map, View view, LatLng at) {
		Point p = map.getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make one tap, placed 2 px above the
		// projected point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
	}

	/** Taps the branch once its markers have all come in; returns the list of the marker dialog that opens. */
	static ListView markerList(GoogleMap map, View view, LatLng at) {
		settle(map);
		Dialog before = ShadowDialog.getLatestDialog();
		// Tapping inside the wait repeats the tap until it takes effect, and comparing with before
		// keeps an older MapMarkerDialog from counting.
		Host.idleUntil(() -> {
			tap(map, view, at);
			App12.later(300); // the dialog shows 100 ms after the tap
			return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MapMarkerDialog;
		});
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_marker_addresses);
	}

	/** Waits until the markers on the map (each comes with its icon) stay the same and the server is quiet for a second. */
	static void settle(GoogleMap map) {
		try {
			Field field = GoogleMap.class.getDeclaredField("markers");
			field.setAccessible(true);
			List<?> markers = (List<?>) field.get(map);
			// last[0] is the marker count last seen, starting at -1 so the first poll counts as a
			// change, and last[1] is when it changed; an array is used because the lambda cannot
			// assign a captured local.
			long[] last = { -1, 0 };
			Host.idleUntil(() -> {
				long now = System.currentTimeMillis();
				if (markers.size() != last[0]) {
					last[0] = markers.size();
					last[1] = now;
				}
				// Settled means at least one marker, no change in their count for over 1000 ms,
				// and no StubServer request for over 1000 ms.
				return last[0] > 0 && now - last[1] > 1000 && now - StubServer.lastRequestMillis() > 1000;
			});
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static View mapView(HomeActivity a) {
		return a.findViewById(R.id.mapFragmentContainer);
	}

	@Test
	public void markersOfTheStoredPlaceOpenTheNearestBranchAndItsBrochures() {
		HomeActivity a = App12.start();
		GoogleMap map = open(a);
		LatLng home = ((GlobalVars) a.getApplication()).getLocationMP().getLatLng();
		assertEquals(home.latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(home.longitude, map.getCameraPosition().target.longitude, 1e-6);

		ListView list = markerList(map, mapView(a), B101);
		assertTrue(list.getCount() > 1);
		int row = -1;
		// Renders each row to read its name and keeps the position of the row named Preisfuchs;
		// with several such rows the last one wins.
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if ("Preisfuchs".equals(((TextView) v.findViewById(R.id.tv_marker_name)).getText().toString())) {
				row = i;
			}
		}
		list.performItemClick(null, row, row);
		MapBranchInfoDialog info = (MapBranchInfoDialog) ShadowDialog.getLatestDialog();
		ListView brochures = (ListView) info.findViewById(R.id.lvBrochures);
		Host.idleUntil(() -> brochures.getAdapter() != null);
		String text = ((TextView) info.findViewById(R.id.rtvText)).getText().toString();
		// The text is passed as the failure message so a mismatch shows the whole address block.
		assertTrue(text, text.startsWith("Adresse: \nSchillerstraße 24\n10115 Berlin"));
		assertTrue(text, text.contains("Mo-Fr 08:00-20:00") && text.contains("Tel: 030 550101"));
		assertEquals(2, brochures.getAdapter().getCount());
		brochures.getAdapter().getView(0, null, brochures).performClick();
		// Clicking the first of the two brochures must start BrowserActivity.
		assertEquals(BrowserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dropdownFiltersByCategoryALoneMarkerListsItselfAndNoMarkersWhenZoomedOut() {
		HomeActivity a = App12.start();
		GoogleMap map = open(a);
		// Opening the B110 dialog once waits until the unfiltered markers have settled; the dialog
		// is then dismissed.
		markerList(map, mapView(a), B110).getCount();
		ShadowDialog.getLatestDialog().dismiss();
		// Selecting navigation item 1 filters by category, after which only Preisfuchs is listed
		// at B101.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		ListView list = markerList(map, mapView(a), B101);
		assertEquals(1, list.getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_marker_name);
		assertEquals("Preisfuchs", name.getText().toString());
		Dialog last = ShadowDialog.getLatestDialog();
		last.dismiss();
		// Under that filter B110 opens nothing, so the latest dialog must still be the dismissed
		// one.
		tap(map, mapView(a), B110);
		assertEquals(last, ShadowDialog.getLatestDialog());

		LatLng hamburg = new LatLng(53.5521, 9.9352), b103 = new LatLng(53.5571, 9.9302);
		// At zoom 10 no markers are expected, so a tap at b103 must open no dialog either.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(hamburg, 10));
		App12.later(3000);
		tap(map, mapView(a), b103);
		assertEquals(last, ShadowDialog.getLatestDialog());
		// At zoom 14 with the filter back on item 0, b103 must open a dialog listing exactly one
		// marker.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(hamburg, 14));
		a.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals(1, markerList(map, mapView(a), b103).getCount());
	}
}
