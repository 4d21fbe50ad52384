package de.tordenex.androidhd.ui;

import android.content.Intent;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

class PrefsActivity$3 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$3(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        // A reload is only requested in portrait. Settings close on every change, so the user is
        // back right after choosing.
        if (!prefsActivity.isLandscape) {
            Intent intent = new Intent("de.tordenex.androidhd.intent.RELOAD_CURRENT_FRAGMENT");
            LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
        }
        prefsActivity.finish();
        return true;
    }
}
