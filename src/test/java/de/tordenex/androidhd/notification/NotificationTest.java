/*
 * Robolectric tests of the new-brochure notification check and its scheduling. The first test
 * marks brochure 1001 as watched, caps notifications at one and calls NotificationService's
 * handler on a worker thread. It checks that the single notification opens BrowserActivity for
 * another brochure, and that after that brochure is opened the next check posts a different one.
 * The second test checks that the boot receiver schedules an alarm whose intent runs the check,
 * and that it leaves none scheduled once notifications are switched off.
 */
package de.tordenex.androidhd.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.ui.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void newUnwatchedBrochuresOfTheHomeZoneAreNotifiedUpToTheLimit() throws Exception {
		// HomeActivity is launched only to obtain the initialized application.
		GlobalVars app = (GlobalVars) Host.launchHome().getApplication();
		AppPreferences prefs = new AppPreferences(app);
		Stack<Integer> watched = new Stack<Integer>();
		watched.push(1001);
		// Brochure 1001 is marked watched, so it must not be notified.
		prefs.setWatchedBrochures(watched);
		// the setting's number is the number posted at most
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_PREFS_MAX_NUMBER_OF_NOTIFICATIONS", "1").commit();

		// The same intent drives both checks below.
		Intent check = new Intent(NotificationService.CHECK_NEW_PROSPECTS);
		NotificationService s = Robolectric.buildService(NotificationService.class, check).create().get();
		// The handler is called directly on a worker; Host.worker takes a lambda that returns a
		// value, hence the null.
		Host.worker(() -> { s.onHandleIntent(check); return null; });
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		for (Notification n : posted) {
			// The intent stored inside the notification's PendingIntent.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			BrowserBundle b = (BrowserBundle) open.getSerializableExtra(BrowserActivity.class.getName());
			assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
			assertNotEquals(1001, b.contentId);
		}

		// a brochure opened from its notification is watched at the next check
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		int opened = ((BrowserBundle) open.getSerializableExtra(BrowserActivity.class.getName())).contentId;
		// Starting BrowserActivity with that intent opens the brochure as a tap on the
		// notification would.
		Robolectric.buildActivity(BrowserActivity.class, open).setup();
		// Cleared so that only the second check's notifications are counted.
		manager.cancelAll();
		Host.worker(() -> { s.onHandleIntent(check); return null; });
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		// Looked up with the content id as the notification id, the opened brochure must not be
		// posted again.
		assertNull(shadowOf(manager).getNotification(opened));
	}

	@Test
	public void alarmRunsTheCheckAndBootSetsItAgainOnlyWhenOn() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With the preference at its default, the boot schedules the alarm.
		new NotificationBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// operation is the alarm's PendingIntent, whose saved intent is what the alarm fires.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(NotificationService.CHECK_NEW_PROSPECTS, fired.getAction());
		assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());

		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_PREFS_NOTIFICATION", false).commit();
		new NotificationBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// No alarm remains scheduled after this boot, so the earlier one is gone as well.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}
}
