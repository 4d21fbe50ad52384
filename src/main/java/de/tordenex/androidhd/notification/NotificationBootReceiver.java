/*
 * Restores or cancels the notification alarm once the device finishes booting, because alarms do
 * not survive a reboot.
 */
package de.tordenex.androidhd.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.tordenex.androidhd.AppPreferences;

public class NotificationBootReceiver extends BroadcastReceiver {

	private static final String TAG = NotificationBootReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive(" + intent.describeContents() + ")");
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			final AppPreferences appPrefs = new AppPreferences(context.getApplicationContext());
			final int frequencySec = appPrefs.getNotificationUpdateFrequencySec();
			
			// The alarm is scheduled only when notifications are enabled and the stored frequency
			// is positive. A frequency of zero or less, or notifications turned off, cancels any
			// alarm instead.
			if (appPrefs.isNotificationOn() && frequencySec > 0) {
				new NotificationAlarm(context).startAlarm(frequencySec);
			} else {
				new NotificationAlarm(context).stopAlarm();
			}
		}
	}
}
