/*
 * Robolectric tests of the first launch. With the server answering, the home activity registers
 * the device, builds the sliding menu with its section labels and shows the server's brochures
 * without any dialog. When the register call fails, an alert offering a retry appears and the app
 * stays uninitialised.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.SlidingMenuItemLabel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartRegistersAndShowsTheServersBrochures() {
		HomeActivity activity = Host.launchHome();
		// A non-empty device id shows that registering succeeded.
		assertFalse(new AppPreferences(activity).getDeviceId().isEmpty());

		List<String> sections = new ArrayList<String>();
		ListAdapter menu = activity.slidingMenuFragment.getListAdapter();
		// Collects only the menu's section labels, in order, so the account section can be checked
		// as the first one.
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItem(i) instanceof SlidingMenuItemLabel) {
				sections.add(menu.getItem(i).toString());
			}
		}
		assertEquals("KONTO", sections.get(0));
		assertTrue(sections.containsAll(List.of("MENÜ", "KATEGORIEN", "TORDENEX")));

		// Waits until a brochure from the server is on screen anywhere in the window.
		Host.idleUntil(() -> Host.texts(activity.getWindow().getDecorView(), true).contains("Modehaus Weber"));
		// the lists wait for register: no retry dialog over the start screen
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void unreachableServerOffersRetry() {
		Host.server();
		GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
		// A host whose certificate does not match: the register call gets no answer.
		app.setDomain("test1.example");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
		// Started as from the launcher, so the same startup path runs as for a user.
		Robolectric.buildActivity(HomeActivity.class, launcher).setup();
		String retry = app.getString(R.string.xml_cannot_be_read);
		// Waits for an alert whose message is the retry text; other dialogs are ignored.
		Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d instanceof AlertDialog && retry.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()))));
		assertFalse(app.isApplicationInitialized());
	}
}
