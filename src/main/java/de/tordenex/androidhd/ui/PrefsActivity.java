package de.tordenex.androidhd.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.settings.ImageListPreference;
import de.tordenex.androidhd.settings.ImageListPreference2;
import de.tordenex.androidhd.settings.YesNoPreference;
import de.tordenex.androidhd.util.FuncHelper;

/**
 * Settings screen built from the preferences XML. Each listener below broadcasts, schedules or
 * refreshes when its setting changes.
 */
public class PrefsActivity extends PreferenceActivity {

	private static final String TAG = PrefsActivity.class.getSimpleName();

	AppPreferences appPrefs;
	boolean isLandscape;
	
	
	public static void open(Context context) {
		Intent i = new Intent(context, PrefsActivity.class);
		context.startActivity(i);
	}

	/**
	 * The extra makes onCreate open the portrait-mode choice straight away instead of the
	 * top-level list.
	 */
	public static void openBrochurePortraitModeScreen(Context context) {
		Intent i = new Intent(context, PrefsActivity.class);
		i.putExtra("OPEN_BROCHURE_PORTRAIT_MODE_SCREEN_CHOICE", true);
		context.startActivity(i);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls below, which would return null and fail on the
		// casts.
		addPreferencesFromResource(R.xml.preferences);

		setTitle(getString(R.string.app_menu_prefs));
		// Read once per creation. The portrait-mode listener uses it to decide whether to request
		// a reload.
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		appPrefs = new AppPreferences(this);

		((PreferenceCategory) findPreference("KEY_PREFS_APPLICATION_VERSION")).setTitle("  TordeNex Version " + FuncHelper.getAppVersionName(this));

		//bei der ersten einstellung 'brochures ausgeblendet' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die brochurelist refreshed werden soll
		((CheckBoxPreference) findPreference("KEY_PREFS_SHOW_EXPIRED")).setOnPreferenceChangeListener(new PrefsActivity$1(this));
		((CheckBoxPreference) findPreference("KEY_PREFS_NOTIFICATION")).setOnPreferenceChangeListener(new PrefsActivity$2(this));
		
		//bei der ersten einstellung 'hochformatmodus wenn wenig platz' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die hochformatliste jetzt angezeigt werden muss
		((ImageListPreference2) findPreference("KEY_PREFS_BROCHURES_PORTRAIT_MODE")).setOnPreferenceChangeListener(new PrefsActivity$3(this));
		//bei der ersten einstellung 'hintergrundbild' einen listener der wenn sich die einstellung geändert hat eine message ausstrahlt das die liste refreshed werden soll
		((ImageListPreference) findPreference("KEY_PREFS_BACKGROUND_IMAGE")).setOnPreferenceChangeListener(new PrefsActivity$4(this));

		// Listeners are registered above first, so a choice made in the auto-opened screen still
		// triggers them. The position passed is the preference's order, so this only hits the
		// right row while that order equals its index in KEY_PREFS_SCREEN.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("OPEN_BROCHURE_PORTRAIT_MODE_SCREEN_CHOICE", false)) {
			((PreferenceScreen) findPreference("KEY_PREFS_SCREEN")).onItemClick(null, null, findPreference("KEY_PREFS_BROCHURES_PORTRAIT_MODE").getOrder(), 0);
		}
		
		((ListPreference) findPreference("KEY_PREFS_APP_WIDGET_DATA_SOURCE")).setOnPreferenceChangeListener(new PrefsActivity$5(this));
		
		((YesNoPreference) findPreference("KEY_PREFS_APP_REMOVE_SEARCH_HISTORY")).setOnPreferenceChangeListener(new PrefsActivity$6(this));
	}
}
