/*
 * Runs the app's home screen: it builds the location, data and fragment helpers, routes search,
 * view-link and clear-backstack intents, and on a fresh start runs a one-time initialisation. That
 * initialisation counts starts, locks the sliding menu, fetches a registration result on a
 * background thread, stores user, device, interval and location data, then posts the UI updates
 * through the handler. The menu stays locked until finishLoading runs, after the start-up location
 * lookup answers, fails or is skipped. Location results reach the listener callbacks and go
 * through updateLocation, which persists them and refreshes location-dependent data.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.browser.BrowserStatistics;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.exception.RequestStatusException;
import de.tordenex.androidhd.home.Banner;
import de.tordenex.androidhd.home.FragmentsManager;
import de.tordenex.androidhd.home.HomeActivityIntentReceiver;
import de.tordenex.androidhd.home.TordeNexUri;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.location.OnLocationProviderMPListener;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.RegisterResult;
import de.tordenex.androidhd.model.StartScreen;
import de.tordenex.androidhd.notification.NotificationAlarm;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.ActionBarHelper;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends HomeBaseActivity implements OnLocationProviderMPListener {
	public static final String ACTION_CLEAR_FRAGMENTS_BACKSTACK = "ACTION_CLEAR_FRAGMENTS_BACKSTACK";
	/**
	 * Created in onCreate before handleIntent runs, because search and back-stack intents are
	 * routed through it; it is also handed to the intent receiver.
	 */
	public FragmentsManager fragmentsManager;
	DataProvider dataProvider;
	LocationProviderMP locationHelper;
	SearchView searchView;
	private HomeActivityIntentReceiver intentReloadFragmentReceiver;
	/**
	 * Set only in initializeApp, so it stays 0 in an instance that skipped initialisation, which
	 * makes onGotLocation switch location without asking.
	 */
	private int startsCount;
	/**
	 * Never reset in this class, so once a link is handled this instance's start-up runnable goes
	 * straight to finishLoading.
	 */
	boolean suppressLocationUpdate = false;

	static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * With REORDER_TO_FRONT an existing instance is moved to the top instead of a new one being
	 * stacked, and it gets the intent through onNewIntent.
	 */
	public static void open(Context ctx) {
		Intent intent = new Intent(ctx, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.v(TAG, "onCreate");
		locationHelper = new LocationProviderMP(this, this);
		dataProvider = new DataProvider(this);
		// Receives savedInstanceState to pair with saveFragmentState in onSaveInstanceState.
		fragmentsManager = new FragmentsManager(this, slidingMenuFragment, savedInstanceState);
		// The flag lives in appState, not the activity, so a recreated activity skips
		// initialisation once the background thread has called setApplicationInitialized.
		if (!appState.isApplicationInitialized()) {
			LOG.v(TAG, "initializing app");
			initializeApp();
		}
		handleIntent(getIntent());
		// Read after initializeApp, which may have just switched the start screen to NOTABLE.
		fragmentsManager.startScreenInit(appPrefs.getStartScreen());
		intentReloadFragmentReceiver = new HomeActivityIntentReceiver(this, fragmentsManager);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	};

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {// intent from search dialog
			String data = intent.getDataString();
			// The intent's data string takes precedence; the QUERY extra is used only when no data
			// is attached.
			String query = data != null ? data : intent.getStringExtra(SearchManager.QUERY);
			fragmentsManager.handleSearch(query);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ActionBarHelper.clearSearchView(searchView);
				}
			}, 111);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {// prospekt intent
			handleActionViewIntent(intent);
		} else if (ACTION_CLEAR_FRAGMENTS_BACKSTACK.equals(intent.getAction())) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					fragmentsManager.removeAllFragmentsFromBackstack();
				}
			}, 500);
		}
	}

	private void handleActionViewIntent(Intent intent) {
		final Uri data = intent.getData();
		if (data == null) {
			LOG.e(TAG, "URL parsing. Enpty URI");
			return;
		}
		// Every non-null view URI is counted before the scheme check, so links with other schemes
		// are reported too.
		BrowserStatistics.appWillOpenUrl(data);
		if (!data.getScheme().equalsIgnoreCase("tordenex")) { // check scheme. should be "tordenex://"
			LOG.e(TAG, "URL parsing. Wrong scheme: " + data.toString());
			return;
		}
		TordeNexUri uri = new TordeNexUri(data);
		final int locationId = uri.getLocationId();
		final int categoryId = uri.getCategoryId();
		final String locationCityName = uri.getLocationCityName();// for location changing dialog
		LocationMP locationMP = appState.getLocationMP();
		// Set for every tordenex link, including unrecognised hosts, so that the start-up flow
		// in initializeApp skips its own location request and the link decides the location.
		// handleIntent runs in onCreate before the start-up UI runnable is posted, so the flag is
		// already set when that runnable reads it.
		suppressLocationUpdate = true;
		// A location id of 0 means the link names none; a differing non-zero id opens the
		// change-location dialog and the host is not examined. Example: current location 12 and
		// link id 34 give the dialog; link id 12 or 0 falls through to the host checks.
		if (locationId != 0 && !locationMP.isEqual(locationId)) {
			locationHelper.showChangeLocationDialog(intent, locationId, locationCityName, slidingMenuFragment);

		} else if (data.getHost().equalsIgnoreCase("category_city") && categoryId > 0) {
			// category_city needs a positive category id; the menu selection is posted to the
			// handler 111 ms later rather than run inline.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					slidingMenuFragment.selectMenuItemForCategory(categoryId);
				}
			}, 111);
		} else if (data.getHost().equalsIgnoreCase("city") || data.getHost().equalsIgnoreCase("main")) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					slidingMenuFragment.selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_NOTABLE, false);
				}
			}, 111);
		} else {
			// Unknown hosts only log the URI, host and path segments, yet the flag set above still
			// suppresses the start-up location request.
			LOG.d(TAG, "INTENT:" + data.toString());
			LOG.d(TAG, "INTENT:" + data.getHost() + '/' + Arrays.toString(data.getPathSegments().toArray()));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the watched brochures from appState to preferences, the reverse of what
		// initializeApp loads.
		fragmentsManager.saveFragmentState(outState);
		appPrefs.setWatchedBrochures(appState.getWatchedBrochures());
	}

	private void initializeApp() {
		LOG.i(TAG, "initializeApp() starts");

		// A toast shows the configured domain whenever it lacks the marker string below.
		String existingSettings = appState.getDomain();
		if (!existingSettings.contains("api.app.example"))
			Toast.makeText(this, "Debug Mode is:false, server:" + existingSettings, Toast.LENGTH_LONG).show();

		startsCount = appPrefs.increaseStartsCount();

		LOG.i(TAG, "maxMemory:" + FuncHelper.getMaxMemory());
		LOG.i(TAG, "memoryClass:" + Integer.toString(appState.getMaxMemorySuggested()));
		LOG.i(TAG, "appVersion:" + appState.getAppVersion());
		LOG.i(TAG, "appVersionCode:" + FuncHelper.getAppVersionCode(this));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action_type", "app_start");
		AdWordsRemarketingReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", params);

		final StartScreen startScreen = appPrefs.getStartScreen();
		// Example: on exactly the fifth start a user still on ALLE moves to NOTABLE; from the
		// sixth start on the check no longer matches, so a later manual choice of ALLE is kept.
		if (startsCount == 5 && startScreen == StartScreen.ALLE) {
			appPrefs.setStartScreen(StartScreen.NOTABLE);

		}

		// Statistics start with the fourth start: a count of 3 sends nothing, 4 sends.
		if (startsCount > 3) {
			sendFlurryStatistics(startsCount);
		}

		slidingMenu.setEnabled(false);// unlock slidingmenu in finish loading()

		// notify appState
		appState.setWatchedBrochures(appPrefs.getWatchedBrochures());

		// The registration call is synchronous, so it runs on a plain thread, and view updates are
		// posted through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final RegisterResult registerItem = dataProvider.getRegisterItemSync();
					LOG.v(TAG, "registerItem:" + registerItem);

					// A status of 0 is turned into an exception so it ends in the retry path
					// below.
					if (registerItem.status == 0) {
						throw new RequestStatusException("Code:" + registerItem.code + " message:" + registerItem.message);
					}
					if (registerItem.data.user != null) {
						appState.setUsersEmailAddress(registerItem.data.user.email);
						appState.setLoggedIn(true);
					} else {
						appState.setLoggedIn(false);
					}
					appPrefs.setDeviceId(registerItem.data.deviceId);
					appState.setDeviceId(registerItem.data.deviceId);

					appPrefs.setHomeWidgetUpdateFrequencySec(registerItem.data.widgetUpdateFrequencySec);
					appPrefs.setNotificationUpdateFrequencySec(registerItem.data.notificationUpdateFrequencySec);

					// The alarm starts only when notifications are on and the server interval is
					// positive; otherwise stopAlarm is called.
					if (appPrefs.isNotificationOn() && registerItem.data.notificationUpdateFrequencySec > 0) {
						new NotificationAlarm(HomeActivity.this).startAlarm(appPrefs.getNotificationUpdateFrequencySec());
					} else {
						new NotificationAlarm(HomeActivity.this).stopAlarm();
					}

					// Set before the location and UI steps, so a failure after this point still
					// leaves a recreated activity skipping initialisation.
					appState.setApplicationInitialized();

					updateLocation(registerItem.data.location);

					dataProvider.notifyBrochuresChanged();

					handler.post(new Runnable() {

						@Override
						public void run() {
							if (registerItem.data.user != null) {
								slidingMenuFragment.setLoggedIn(registerItem.data.user.email);
							}
							if (registerItem.context != null && registerItem.context.infoBox != null) {
								showMessageDialog(registerItem.context.infoBox.text, registerItem.context.infoBox.url);
							}

							if (registerItem.context != null) {
								new Banner(vsBanner, registerItem.context.infoBanner);
							}

							slidingMenuFragment.setCityLabel(registerItem.data.location);
							// Either a last-known-location request is made, whose listener
							// callbacks then unlock the menu, or finishLoading is called directly.
							if (appPrefs.isLocateOnStart() && !suppressLocationUpdate) {
								locationHelper.requestLastKnownLocationAsync();
							} else {
								finishLoading();
							}
						}
					});

				} catch (NoDataException e) {
					// Both failure types show the retry dialog; NoDataException is only logged as
					// a warning, without a stack trace.
					LOG.w(TAG, "initializeApp()" + e.getMessage());
					showRetryDialog();
				} catch (Exception e) {
					LOG.e(TAG, "initializeApp()" + e.getMessage(), e);
					showRetryDialog();
				}

			}

		}).start();

	}

	@Override
	public void onBackPressed() {
		// Back presses go wholly to the fragments manager; the superclass handling is not called.
		fragmentsManager.handleBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is the one created at the end of onCreate; the null check skips
		// unregistering when it does not exist.
		if (intentReloadFragmentReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(intentReloadFragmentReceiver);
			intentReloadFragmentReceiver = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_mainactivity, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		// Kept in a field so the delayed runnable in handleIntent can clear it after a search.
		searchView = (SearchView) searchItem.getActionView();
		ActionBarHelper.createOptionsMenu(searchItem, searchView, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onGotLocation(final LocationMP newLocation, long time) {
		if (!appState.getLocationMP().isEqual(newLocation)) {
			// With a start count of 0 the new place is applied at once; otherwise a non-cancelable
			// yes/no dialog asks, and either answer unlocks the menu.
			if (startsCount == 0) {
				updateLocation(newLocation);
				finishLoading();
			} else {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							updateLocation(newLocation);
							finishLoading();
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							finishLoading();
							dialog.dismiss();
							break;
						}
					}
				};

				String message = "Möchtest Du Deinen Ort auf" + " " + newLocation.getZip() + " " + newLocation.getCity() + " umstellen?";

				// While the activity is finishing no dialog is shown, so finishLoading is not
				// reached from this branch.
				if (!isFinishing())
					alertDialog = new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setTitle("Neuer Ort gefunden")
							.setPositiveButton("Ja", listener).setNegativeButton("Nein", listener).show();
			}
		} else {
			finishLoading();
			// request a new location if the current one is older than three hours
			if (System.currentTimeMillis() - time > 10800000L) {
				// Example: a fix taken four hours ago is 14,400,000 ms old, above 10,800,000, so a
				// network request follows; a two-hour-old fix is kept.
				locationHelper.requestNetworkLocation(appState.getLocation());
			}
		}
	}

	@Override
	public void onGettingLocationFailure(boolean isNetworkFallback) {
		LOG.w(TAG, "onGettingLocationFailure()");
		// Failure still unlocks the menu; when a network fallback is flagged, a network lookup
		// seeded with the stored location follows.
		finishLoading();
		if (isNetworkFallback) {
			locationHelper.requestNetworkLocation(appState.getLocation());
		}

	}

	@Override
	public void onGotZipForCity(String newCityLabel) {
	}

	public void updateLocation(final LocationMP newLocation) {
		LOG.v(TAG, "updateNewLocation()");
		// Called from the registration thread and from location callbacks; a null location is
		// logged and ignored.
		if (newLocation == null) {
			LOG.e(TAG, "updateLocation() newLocation == null");
			return;
		}

		// Read before setLocation overwrites it at the end.
		final LocationMP prevLocation = appPrefs.getLocation();
		handler.post(new Runnable() {

			@Override
			public void run() {
				slidingMenuFragment.setCityLabel(newLocation);
			}
		});

		// A new place is registered remotely and location-dependent cached data is reloaded; in
		// both branches newLocation is then persisted.
		if (newLocation.isEqual(prevLocation)) {
			// same place: keep the previously stored coordinates
			newLocation.setLat(prevLocation.getLat());
			newLocation.setLng(prevLocation.getLng());
		} else {
			locationHelper.registerLocationRemotely(newLocation);
			dataProvider.reloadCachedJsonsDependentOnLocation();
		}
		appPrefs.setLocation(newLocation);
	};

	/**
	 * Unlocks the sliding menu once loading is done.
	 */
	final void finishLoading() {
		slidingMenu.setEnabled(true);
	}

}
