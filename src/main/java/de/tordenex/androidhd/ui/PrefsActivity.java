/*
 * Hosts the app's preference screen, loaded from XML, and attaches change listeners that turn
 * setting changes into side effects. These are local broadcasts that ask other screens to refresh
 * or reload, starting or stopping the notification alarm, refreshing the home widget, and clearing
 * the search history. Each listener is a static nested class that holds the activity and reads its
 * appPrefs or isLandscape field, both set in onCreate. openBrochurePortraitModeScreen starts the
 * activity with an extra that makes onCreate jump straight to the portrait-mode choice.
 */
package de.tordenex.androidhd.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.notification.NotificationAlarm;
import de.tordenex.androidhd.settings.ImageListPreference;
import de.tordenex.androidhd.settings.ImageListPreference2;
import de.tordenex.androidhd.settings.YesNoPreference;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.widget.HomeWidgetProvider;

import java.util.LinkedList;

public class PrefsActivity extends PreferenceActivity {

	private static final String TAG = PrefsActivity.class.getSimpleName();

	/**
	 * Read by NotificationChangeListener for the alarm interval and by
	 * RemoveSearchHistoryChangeListener to store the emptied history.
	 */
	AppPreferences appPrefs;
	/**
	 * Orientation as it was in onCreate. PortraitModeChangeListener uses it to decide whether a
	 * reload broadcast is sent.
	 */
	boolean isLandscape;
	
	
	/**
	 * Starts the screen without extras, so onCreate shows the top-level list.
	 */
	public static void open(Context context) {
		Intent i = new Intent(context, PrefsActivity.class);
		context.startActivity(i);
	}

	public static void openBrochurePortraitModeScreen(Context context) {
		Intent i = new Intent(context, PrefsActivity.class);
		// The key must match the one onCreate checks; only the value true triggers the jump.
		i.putExtra("OPEN_BROCHURE_PORTRAIT_MODE_SCREEN_CHOICE", true);
		context.startActivity(i);
	}
	
	/**
	 * Suppresses warnings for PreferenceActivity's deprecated addPreferencesFromResource and
	 * findPreference.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to run before every findPreference call below, because the keys only exist once the
		// XML has been inflated.
		addPreferencesFromResource(R.xml.preferences);

		setTitle(getString(R.string.app_menu_prefs));
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		appPrefs = new AppPreferences(this);

		((PreferenceCategory) findPreference("KEY_PREFS_APPLICATION_VERSION")).setTitle("  TordeNex Version " + FuncHelper.getAppVersionName(this));

		//bei der ersten einstellung 'brochures ausgeblendet' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die brochurelist refreshed werden soll
		((CheckBoxPreference) findPreference("KEY_PREFS_SHOW_EXPIRED")).setOnPreferenceChangeListener(new ShowExpiredChangeListener(this));
		((CheckBoxPreference) findPreference("KEY_PREFS_NOTIFICATION")).setOnPreferenceChangeListener(new NotificationChangeListener(this));
		
		//bei der ersten einstellung 'hochformatmodus wenn wenig platz' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die hochformatliste jetzt angezeigt werden muss
		((ImageListPreference2) findPreference("KEY_PREFS_BROCHURES_PORTRAIT_MODE")).setOnPreferenceChangeListener(new PortraitModeChangeListener(this));
		//bei der ersten einstellung 'hintergrundbild' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die liste refreshed werden soll
		((ImageListPreference) findPreference("KEY_PREFS_BACKGROUND_IMAGE")).setOnPreferenceChangeListener(new BackgroundImageChangeListener(this));

		// Extras are null when the screen was started through open(), hence the chained checks.
		// The simulated tap passes the portrait-mode entry's order as the list position, so it
		// opens that entry only while its order equals its position in KEY_PREFS_SCREEN.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("OPEN_BROCHURE_PORTRAIT_MODE_SCREEN_CHOICE", false)) {
			((PreferenceScreen) findPreference("KEY_PREFS_SCREEN")).onItemClick(null, null, findPreference("KEY_PREFS_BROCHURES_PORTRAIT_MODE").getOrder(), 0);
		}
		
		((ListPreference) findPreference("KEY_PREFS_APP_WIDGET_DATA_SOURCE")).setOnPreferenceChangeListener(new WidgetDataSourceChangeListener(this));
		
		((YesNoPreference) findPreference("KEY_PREFS_APP_REMOVE_SEARCH_HISTORY")).setOnPreferenceChangeListener(new RemoveSearchHistoryChangeListener(this));
	}

	static class ShowExpiredChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		ShowExpiredChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		/**
		 * Returning true lets the new value be stored after the broadcast has been sent.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Intent intent = new Intent("de.tordenex.androidhd.intent.BROCHURES_CHANGED");
			LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
			return true;
		}
	}

	static class NotificationChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		NotificationChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Uses newValue because the listener runs before the preference is persisted. A value
			// that is not a Boolean leaves the alarm as it is but is still stored.
			if (newValue instanceof Boolean) {
				// The interval is read from appPrefs in seconds.
				if (((Boolean) newValue).booleanValue() == true) new NotificationAlarm(prefsActivity).startAlarm(prefsActivity.appPrefs.getNotificationUpdateFrequencySec());
				else new NotificationAlarm(prefsActivity).stopAlarm();
			}
			return true;
		}
	}

	static class PortraitModeChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		PortraitModeChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// In landscape no reload is broadcast. In both orientations the activity is finished,
			// and returning true still stores the choice.
			if (!prefsActivity.isLandscape) {
				Intent intent = new Intent("de.tordenex.androidhd.intent.RELOAD_CURRENT_FRAGMENT");
				LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
			}
			prefsActivity.finish();
			return true;
		}
	}

	static class BackgroundImageChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		BackgroundImageChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Asks the visible fragment to reload so the new background appears, then closes the
			// settings.
			Intent intent = new Intent("de.tordenex.androidhd.intent.RELOAD_CURRENT_FRAGMENT");
			LocalBroadcastManager.getInstance(prefsActivity).sendBroadcast(intent);
			prefsActivity.finish();
			return true;
		}
	}

	static class WidgetDataSourceChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		WidgetDataSourceChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Called before the new data source is persisted, because the value is stored only
			// after this returns true.
			HomeWidgetProvider.refresh(prefsActivity);
			return true;
		}
	}

	static class RemoveSearchHistoryChangeListener implements Preference.OnPreferenceChangeListener {
		final PrefsActivity prefsActivity;

		RemoveSearchHistoryChangeListener(PrefsActivity prefsactivity) {
			prefsActivity = prefsactivity;
		}

		/**
		 * Returning false never stores the yes/no value, so the preference acts as a one-shot action.
		 * Yes replaces the history with an empty list.
		 */
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// A value of false, or one that is not a Boolean, leaves the history as it is.
			if (newValue instanceof Boolean) {
				if (((Boolean) newValue).booleanValue() == true) {
					prefsActivity.appPrefs.setSearchHistory(new LinkedList());
					Toast.makeText(prefsActivity, "Suchverlauf wurde gel\u00f6scht.", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	}
}
