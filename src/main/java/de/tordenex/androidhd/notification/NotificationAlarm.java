/*
 * Schedules and cancels a repeating wake-up alarm that starts NotificationService with the
 * CHECK_NEW_PROSPECTS action. Every instance builds its PendingIntent from the same request code
 * and intent, so calling stopAlarm on a fresh instance cancels an alarm that another instance set.
 */
package de.tordenex.androidhd.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.tordenex.androidhd.util.LOG;

public class NotificationAlarm {

	private static final String TAG = NotificationAlarm.class.getSimpleName();
	
	private final int ALARM_ID = 0;

	private final AlarmManager alarmManager;
	private final PendingIntent pendingIntent;

	public NotificationAlarm(final Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent updaterService = new Intent(context, NotificationService.class);
		updaterService.setAction(NotificationService.CHECK_NEW_PROSPECTS);
		pendingIntent = PendingIntent.getService(context, ALARM_ID, updaterService,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void startAlarm(int frequencySec) {
		LOG.v(TAG, "startAlarm(" + frequencySec + ")");
		// The first run fires one interval from now rather than immediately. Multiplying by 1000L
		// keeps the millisecond value a long, so 900 seconds gives 900000 ms without int overflow.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + frequencySec * 1000L, frequencySec * 1000L, pendingIntent);
	}

	public void stopAlarm() {
		LOG.v(TAG, "stopAlarm()");
		alarmManager.cancel(pendingIntent);
	}
}
