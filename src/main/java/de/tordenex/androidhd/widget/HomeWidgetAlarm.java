/*
 * Schedules and cancels a repeating wall-clock alarm that broadcasts AUTO_UPDATE_ACTION. The
 * pending broadcast always has the same request code and action, so startAlarm and stopAlarm
 * called on separate instances act on the same system alarm.
 */
package de.tordenex.androidhd.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class HomeWidgetAlarm {

    private final int ALARM_ID = 1;

    private final PendingIntent pendingIntent;
    private final AlarmManager alarmManager;


    public HomeWidgetAlarm(final Context pContext) {
        alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);

        final Intent lAutoUpdateIntent = new Intent(HomeWidgetProvider.AUTO_UPDATE_ACTION);
        pendingIntent = PendingIntent.getBroadcast(pContext, ALARM_ID, lAutoUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    public void startAlarm(final int pInSeconds) {

        final Calendar lCal = Calendar.getInstance();
        lCal.add(Calendar.SECOND, pInSeconds);
        // Fires first pInSeconds from now, then every pInSeconds; RTC does not wake a sleeping
        // device.
        alarmManager.setRepeating(AlarmManager.RTC, lCal.getTimeInMillis(), pInSeconds * 1000L, pendingIntent);
    }


    public void stopAlarm() {
        alarmManager.cancel(pendingIntent);
    }

}
