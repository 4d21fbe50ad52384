/*
 * Finds the device location in three ways: the best last-known fix across all providers, or live
 * updates from the network or GPS provider that stop once a fix better than a given one arrives or
 * after 30 seconds. Any fix found goes to LocationSync, which was given the same listener;
 * failures go to the listener's onGettingLocationFailure and are skipped when the listener is
 * null. At most one LocationListener, one timeout runnable and one dialog are held at a time.
 * Starting updates first stops the previous ones, and dismissDialogsAndOperations clears all
 * three.
 */
package de.tordenex.androidhd.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.ui.ProgressDialogMP;
import de.tordenex.androidhd.ui.SlidingMenuListFragment;
import de.tordenex.androidhd.util.LOG;

/**
 * Gets the device location from the LocationManager and resolves it through LocationSync; the
 * listener (may be null) gets the result.
 */
public class LocationProviderMP {

	static final String TAG = LocationProviderMP.class.getSimpleName();

	/**
	 * How long live updates run before their timeout action fires.
	 */
	private static final long LOCATION_TIMEOUT_MILLI = 30 * 1000;

	private final Activity activity;
	private final OnLocationProviderMPListener listener;
	private final LocationManager locationManager;
	private final LocationSync locationSync;
	private final DataProvider dataProvider;
	/**
	 * Bound to the constructing thread; timeouts and the step after remote registration run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Non-null only while updates are active; stopLocationUpdates uses this as its marker.
	 */
	private LocationListener locationListener;
	private Runnable timeoutRunnable;
	/**
	 * The last dialog shown, kept so dismissDialogsAndOperations can close it.
	 */
	private AlertDialog dialog;

	public LocationProviderMP(Activity activity) {
		this(activity, null);
	}

	public LocationProviderMP(Activity activity, OnLocationProviderMPListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The one-argument constructor passes null here as the listener.
		this.locationSync = new LocationSync(activity, listener);
		this.dataProvider = new DataProvider(activity);
	}

	/**
	 * The best last known fix of all providers goes to LocationSync; without one the listener gets
	 * onGettingLocationFailure(true).
	 */
	public void requestLastKnownLocationAsync() {
		Location best = null;
		// Providers with no cached fix are skipped by the null check below.
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && LocationComparator.isBetterLocation(location, best)) {
				best = location;
			}
		}
		LOG.v(TAG, "requestLastKnownLocationAsync() best:" + best);
		if (best != null) {
			locationSync.getLocationMPFromLocation(best);
		} else {
			// Passes true, unlike the disabled-provider paths below, which pass false.
			onGettingLocationFailure(true);
		}
	}

	public void requestNetworkLocation(Location current) {
		// With the network provider off, failure is reported at once and no updates start.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			onGettingLocationFailure(false);
			return;
		}
		// On network timeout only the failure is reported; no dialog is shown.
		requestLocationUpdates(LocationManager.NETWORK_PROVIDER, current, new Runnable() {
			@Override
			public void run() {
				onGettingLocationFailure(false);
			}
		});
	}

	public void requestGPSLocationWithTimeOutDialog(final ProgressDialogMP progressDialog, final Location current) {
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// The progress dialog is closed before the settings prompt opens, so the two do not
			// stack.
			progressDialog.dismiss();
			onGettingLocationFailure(false);
			showDialog(new AlertDialog.Builder(activity).setTitle("GPS ist ausgeschaltet")
					.setMessage("Möchtest Du die Standorteinstellungen öffnen?")
					.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton("Abbrechen", null));
			return;
		}
		// Cancelling the progress dialog stops the updates and the timeout, so neither fires after
		// the user gives up.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopLocationUpdates();
			}
		});
		requestLocationUpdates(LocationManager.GPS_PROVIDER, current, new Runnable() {
			@Override
			public void run() {
				// GPS timeout path: Wiederholen shows the progress dialog again and starts over
				// with the same reference fix, while Abbrechen reports failure with false.
				progressDialog.dismiss();
				showDialog(new AlertDialog.Builder(activity).setTitle("Standort nicht gefunden")
						.setMessage("Dein Standort konnte nicht ermittelt werden.")
						.setPositiveButton("Wiederholen", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog.show();
								// Calling itself replaces the cancel listener and restarts updates
								// with a new 30 second timeout.
								requestGPSLocationWithTimeOutDialog(progressDialog, current);
							}
						}).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onGettingLocationFailure(false);
							}
						}));
			}
		});
	}

	public void registerLocationRemotely(LocationMP locationMP) {
		locationSync.registerLocationRemotely(locationMP, dataProvider);
	}

	public void showChangeLocationDialog(Intent intent, int locationId, String city) {
		showChangeLocationDialog(intent, locationId, city, null);
	}

	/**
	 * On yes the location is registered, the menu's city label updated and the intent handed to
	 * the activity again, so its link is handled with the new location.
	 */
	public void showChangeLocationDialog(final Intent intent, final int locationId, String city,
			final SlidingMenuListFragment slidingMenuFragment) {
		showDialog(new AlertDialog.Builder(activity).setCancelable(false)
				.setMessage("Möchtest Du Deinen Ort auf " + city + " umstellen?")
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The registration call blocks, so it runs on its own thread, and the UI
						// work after it is posted back to the handler's thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								locationSync.registerLocationRemotelySync(locationId, dataProvider);
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (slidingMenuFragment != null) {
											// Reads the stored location only after the
											// registration call has returned.
											slidingMenuFragment.setCityLabel(new AppPreferences(activity).getLocation());
										}
										// A copy of the intent aimed at this activity's own class;
										// FLAG_ACTIVITY_SINGLE_TOP lets a running top instance
										// receive it through onNewIntent instead of a new instance
										// being stacked.
										Intent again = new Intent(intent);
										again.setClass(activity, activity.getClass());
										again.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										activity.startActivity(again);
									}
								});
							}
						}).start();
					}
				}).setNegativeButton("Nein", null));
	}

	public void dismissDialogsAndOperations() {
		stopLocationUpdates();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog is not showing, so a later call does not touch an old
		// dialog.
		dialog = null;
	}

	private void showDialog(AlertDialog.Builder builder) {
		// No dialog is shown once the activity is finishing, and in that case dialog keeps its
		// previous value.
		if (!activity.isFinishing()) {
			dialog = builder.show();
		}
	}

	/**
	 * Updates of one provider until a fix better than current arrives (then LocationSync) or the
	 * timeout runs.
	 */
	private void requestLocationUpdates(String provider, final Location current, final Runnable onTimeout) {
		// Makes sure only one listener and one timeout exist; any earlier request is dropped.
		stopLocationUpdates();
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Fixes that are not better than current are ignored, and updates go on until the
				// timeout.
				if (LocationComparator.isBetterLocation(location, current)) {
					// Stopping here also cancels the timeout, so onTimeout never runs after a
					// success.
					stopLocationUpdates();
					locationSync.getLocationMPFromLocation(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				stopLocationUpdates();
				onTimeout.run();
			}
		};
		// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
		// delivers.
		locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		handler.postDelayed(timeoutRunnable, LOCATION_TIMEOUT_MILLI);
	}

	private void stopLocationUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
			timeoutRunnable = null;
		}
	}

	/**
	 * Only the listener hears failures; with a null listener nothing happens.
	 */
	private void onGettingLocationFailure(boolean isLocationProviderEnabled) {
		if (listener != null) {
			listener.onGettingLocationFailure(isLocationProviderEnabled);
		}
	}

	/**
	 * Countries in the order of the country spinner; name() is the code sent to the server.
	 */
	public enum CountryCode {
		DE(0),
		AT(1),
		CH(2);

		/**
		 * The spinner position. It equals the ordinal here, but get() matches on this field, not
		 * on the ordinal.
		 */
		private final int value;

		CountryCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * An unknown position gives DE.
		 */
		public static CountryCode get(int position) {
			for (CountryCode code : values()) {
				if (code.value == position) {
					return code;
				}
			}
			// Example: get(5) or get(-1) returns DE.
			return DE;
		}
	}
}
