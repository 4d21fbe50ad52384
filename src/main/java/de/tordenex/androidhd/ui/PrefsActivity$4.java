package de.tordenex.androidhd.ui;

import android.content.Intent;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

class PrefsActivity$4 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$4(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        // The current fragment is told to reload so the new background appears, then settings
        // close. The value is saved after this returns.
        Intent intent = new Intent("de.tordenex.androidhd.intent.RELOAD_CURRENT_FRAGMENT");
        LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
        prefsActivity.finish();
        return true;
    }
}
