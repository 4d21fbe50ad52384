/*
 * Robolectric tests of the preferences screen and its effects on the home activity: the portrait
 * layout chooser, notification alarms, the widget data source, clearing search history, start
 * screen, background image and hiding expired brochures. Each preference is driven through its
 * list row and the dialog it opens, as a user does. The tests then read the stored preference and
 * the state it should have changed.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.model.BrochuresPortraitMode;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.brochures.BrochuresFragment;
import de.tordenex.androidhd.brochures.BrochuresHorizontalCategoryFragment;
import de.tordenex.androidhd.model.StartScreen;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;
import de.tordenex.androidhd.widget.HomeWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Taps the menu entry, then builds the preferences activity from the intent the tap recorded,
	 * since Robolectric does not start it by itself.
	 */
	static PrefsActivity open(HomeActivity a, Id entry) {
		App.tap(a, entry);
		PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		App.idle(10);
		return p;
	}

	/** Taps the row of a preference as the user does. */
	static void tap(PrefsActivity p, String key) {
		ListView lv = p.getListView();
		// The adapter also holds rows that are not preferences, so each row is type-checked before
		// its key is compared. An unknown key fails the test with that key as the message.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) {
				lv.performItemClick(null, i, i);
				App.idle(10);
				return;
			}
		}
		fail(key);
	}

	/**
	 * Clicks the given 0-based row of the newest alert dialog.
	 */
	static void choose(int row) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(row);
		App.idle(10);
	}

	@Test
	public void portraitChooserFromTheMenuReloadsTheListInThatLayout() {
		HomeActivity a = App.start();
		Fragment before = a.fragmentsManager.getCurrentFragment();
		// The portrait mode entry opens the preferences with the chooser already showing.
		PrefsActivity p = open(a, Id.OPTION_SETTINGS_PORTRAIT_MODE);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Kacheln horizontal", Host.texts(d.getListView().getAdapter().getView(0, null, d.getListView()), false).get(0));
		choose(0);
		// Choosing closes the preferences, saves the mode and replaces the home fragment with a
		// new one in that layout.
		assertTrue(p.isFinishing());
		assertEquals(BrochuresPortraitMode.TILES_HORIZONTAL, new AppPreferences(a).getBrochuresPortraitMode(false));
		Fragment after = a.fragmentsManager.getCurrentFragment();
		assertNotSame(before, after);
		// The horizontal category fragment is added as a child, so the test waits for it to
		// appear.
		Host.idleUntil(() -> after.getChildFragmentManager().findFragmentById(R.id.containerFrame) instanceof BrochuresHorizontalCategoryFragment);
	}

	@Test
	public void eachPreferenceDoesWhatItsListenerSays() {
		HomeActivity a = App.start();
		AppPreferences prefs = new AppPreferences(a);
		PrefsActivity p = open(a, Id.OPTION_SETTINGS);
		assertEquals("  TordeNex Version 1.0", p.findPreference("KEY_PREFS_APPLICATION_VERSION").getTitle().toString());
		AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);

		// Notifications start switched on: the first tap turns them off and cancels the alarm, and
		// the second turns them back on.
		tap(p, "KEY_PREFS_NOTIFICATION");
		assertFalse(prefs.isNotificationOn());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		tap(p, "KEY_PREFS_NOTIFICATION");
		// The alarm repeats every frequency seconds, given in milliseconds; 3600 seconds gives
		// 3,600,000 ms.
		assertEquals(prefs.getNotificationUpdateFrequencySec() * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		int broadcasts = shadowOf(a.getApplication()).getBroadcastIntents().size();
		// Picking a source must store the row index as a string and broadcast a widget refresh.
		tap(p, "KEY_PREFS_APP_WIDGET_DATA_SOURCE");
		choose(2);
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertEquals(HomeWidgetProvider.REFRESH_ACTION, sent.get(sent.size() - 1).getAction());
		assertTrue(sent.size() > broadcasts);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(a).getString("KEY_PREFS_APP_WIDGET_DATA_SOURCE", null));

		prefs.addToSearchHistory("Weber");
		tap(p, "KEY_PREFS_APP_REMOVE_SEARCH_HISTORY");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(10);
		assertEquals("Suchverlauf wurde gelöscht.", ShadowToast.getTextOfLatestToast());
		assertEquals(new LinkedList<String>(), prefs.getSearchHistory());

		tap(p, "KEY_PREFS_START_SCREEN");
		choose(0);
		assertEquals(StartScreen.NOTABLE, prefs.getStartScreen());

		Fragment before = a.fragmentsManager.getCurrentFragment();
		tap(p, "KEY_PREFS_BACKGROUND_IMAGE");
		// A new background image closes the preferences and rebuilds the current home fragment.
		choose(1);
		assertEquals(1, prefs.getBackgroundImageId());
		assertTrue(p.isFinishing());
		assertNotSame(before, a.fragmentsManager.getCurrentFragment());

		// Exit followed by a fresh start shows that the app comes back up on a brochures screen
		// after these changes.
		App.tap(a, Id.OPTION_APP_EXIT);
		assertTrue(App.start().fragmentsManager.getCurrentFragment() instanceof BrochuresFragment);
	}

	@Test
	public void hidingExpiredBrochuresReloadsTheList() {
		HomeActivity a = App.start();
		GlobalVars app = (GlobalVars) a.getApplication();
		Host.idleUntil(() -> app.getBrochuresStr(ZoneGroup.ANDROID_ALL) != null);
		Object loaded = app.getBrochuresStr(ZoneGroup.ANDROID_ALL);
		tap(open(a, Id.OPTION_SETTINGS), "KEY_PREFS_SHOW_EXPIRED");
		assertFalse(new AppPreferences(a).showExpiredBrochures());
		// Compared by reference: a reload leaves a new object in place of the one kept before the
		// tap.
		Host.idleUntil(() -> app.getBrochuresStr(ZoneGroup.ANDROID_ALL) != loaded);
	}
}
