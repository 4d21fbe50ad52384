package de.tordenex.androidhd.ui;

import android.preference.Preference;

import de.tordenex.androidhd.notification.NotificationAlarm;

class PrefsActivity$2 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$2(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Non-Boolean values are ignored but still accepted. Turning on starts the alarm with the
        // stored frequency in seconds, and turning off stops it.
        if (obj instanceof Boolean) {
            if (((Boolean) obj).booleanValue() == true) new NotificationAlarm(prefsActivity).startAlarm(prefsActivity.appPrefs.getNotificationUpdateFrequencySec());
            else new NotificationAlarm(prefsActivity).stopAlarm();
        }
        return true;
    }
}
