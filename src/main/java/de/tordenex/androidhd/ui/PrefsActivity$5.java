package de.tordenex.androidhd.ui;

import android.preference.Preference;

import de.tordenex.androidhd.widget.HomeWidgetProvider;

class PrefsActivity$5 implements Preference.OnPreferenceChangeListener {
    final PrefsActivity prefsActivity;

    PrefsActivity$5(PrefsActivity prefsactivity) {
        prefsActivity = prefsactivity;
    }

    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Any change of the widget data source refreshes the home widget, and returning true keeps
        // the new value.
        HomeWidgetProvider.refresh(prefsActivity);
        return true;
    }
}
