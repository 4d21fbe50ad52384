package de.tordenex.androidhd.ui;

import android.content.Intent;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

class PrefsActivity$1 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$1(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    /**
     * LocalBroadcastManager queues the broadcast and delivers it later on the main thread. By then
     * the returned true has let the new value be stored.
     */
    public boolean onPreferenceChange(Preference preference, Object obj) {
        Intent intent = new Intent("de.tordenex.androidhd.intent.BROCHURES_CHANGED");
        LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
        return true;
    }
}
