package de.tordenex.androidhd.ui;

import android.preference.Preference;
import android.widget.Toast;

import java.util.LinkedList;

class PrefsActivity$6 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$6(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    /**
     * Returning false never stores the yes/no value, so the preference acts as a one-shot action.
     * Yes replaces the history with an empty list, and a duration of 0 is Toast.LENGTH_SHORT.
     */
    public boolean onPreferenceChange(Preference preference, Object obj) {
        if (obj instanceof Boolean) {
            if (((Boolean) obj).booleanValue() == true) {
                prefsActivity.appPrefs.setSearchHistory(new LinkedList());
                Toast.makeText(prefsActivity, "Suchverlauf wurde gel\u00f6scht.", 0).show();
            }
        }
        return false;
    }
}
