/*
 * Lets the user view and change the current location through a text field seeded from the stored
 * location, a country spinner, three locate views, an auto-locate checkbox and a child map. Typing
 * schedules a delayed city-suggestion request whose parsed results fill the shared suggestions
 * list behind the dropdown. Picking a suggestion asks LocationSync for that location, and Enter
 * asks for a zip lookup of the typed text. Results arrive in onGotLocation, which rewrites the
 * field, spinner and map and forwards the location to HomeActivity. onAttach builds the helpers
 * and appState that onCreate and onCreateView read, and onDetach clears them again.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.LocationSuggestionAdapter;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.location.LocationProviderMP.CountryCode;
import de.tordenex.androidhd.location.LocationSync;
import de.tordenex.androidhd.location.OnLocationProviderMPListener;
import de.tordenex.androidhd.map.MapComponentFragment;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.LocationSearchResult.LocationSearchItem;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnStringRequestListener;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Locale;

public class LocationFragment extends SherlockBaseFragment implements
		TextWatcher, OnClickListener, OnKeyListener,
		OnCheckedChangeListener, OnLocationProviderMPListener {

	private static final String TAG = LocationFragment.class.getSimpleName();
	private SherlockFragmentActivity activity;
	private MapComponentFragment mapFragment;
	private Spinner sCountries;
	private AppPreferences appPrefs;
	private GlobalVars appState;
	/**
	 * Holds the pending suggestion request so the next keystroke can cancel it before its 300 ms
	 * delay ends.
	 */
	private Runnable suggestionRunnable;
	private DataProvider dataProvider;
	/**
	 * Bound to the looper of the thread that builds the fragment; onPause clears everything posted
	 * to it, so no scheduled suggestion request runs while paused.
	 */
	private final Handler handler = new Handler();
	LocationSuggestionAdapter suggestionsAdapter;
	/**
	 * Shared by the adapter, the JSON parser and the item click: the parser writes into it, and
	 * the click reads from it by position, so all three must see this one instance.
	 */
	final ArrayList<LocationSearchItem> suggestions = new ArrayList<LocationSearchItem>();
	LocationSync locationSync;
	private LocationProviderMP locationHelper;
	AutoCompleteTextView etPLZ;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getSherlockActivity();
		this.locationHelper = new LocationProviderMP(activity, this);
		this.locationSync = new LocationSync(activity, this);
		this.appPrefs = new AppPreferences(activity.getApplicationContext());
		this.appState = (GlobalVars) activity.getApplicationContext();
		this.dataProvider = new DataProvider(activity);
		// On the first attach mapFragment is still null because onCreate builds it, so the forward
		// happens only when this same instance is attached again.
		if (mapFragment != null) {
			mapFragment.onAttach(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		LOG.v(TAG, "onCreate");

		// Map fragment
		Bundle args = new Bundle();
		// Seeds the child map's arguments with the stored location's coordinates under the keys
		// lat and lng.
		args.putDouble("lat", appState.getLocationMP()
				.getLat());
		args.putDouble("lng", appState.getLocationMP()
				.getLng());

		mapFragment = new MapComponentFragment();
		mapFragment.setArguments(args);
		// The child fragment manager keeps the map inside this fragment's own location_frame_map
		// container, and replace leaves only this map in that frame.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.location_frame_map, mapFragment);
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		final View root = inflater.inflate(R.layout.fragment_location_change,
				container, false);
		activity.setTitle("Mein Standort");

		TextView tvLocateNow = (TextView) root
				.findViewById(R.id.location_tv_locate_now);
		TextView tvLocate = (TextView) root.findViewById(R.id.location_tv_get);
		ImageView ivLocate = (ImageView) root
				.findViewById(R.id.location_iv_get);

		tvLocateNow.setOnClickListener(this);
		tvLocate.setOnClickListener(this);
		ivLocate.setOnClickListener(this);
		View p = (View) ivLocate.getParent().getParent();
		// The runnable is posted to the grandparent view so it runs after that view has been laid
		// out and its children have sizes.
		p.post(FuncHelper.getTouchDelegateActionDp(ivLocate, true, 20, 20, 20,
				20));

		final CheckBox cbAutoLocation = (CheckBox) root
				.findViewById(R.id.location_cb_auto);
		p.post(FuncHelper.getTouchDelegateActionDp(cbAutoLocation, true, 20, 20,
				20, 20));
		// The listener is attached before setChecked, so restoring the saved preference can fire
		// onCheckedChanged, which writes the same value back.
		cbAutoLocation.setOnCheckedChangeListener(this);
		cbAutoLocation.setChecked(appPrefs.isLocateOnStart());

		// Autocomplete suggestions
		etPLZ = (AutoCompleteTextView) root.findViewById(R.id.location_et_plz);
		LocationMP lastLocation = appState.getLocationMP();
		// Builds zip and city, adding " - area" only when an area is set; for example zip 12345,
		// city Town and area North give "12345 Town - North".
		String zip = TextUtils.isEmpty(lastLocation.getArea()) ? lastLocation
				.getZip() + " " + lastLocation.getCity() : lastLocation.getZip()
				+ " " + lastLocation.getCity() + " - "
				+ lastLocation.getArea();
		etPLZ.setText(zip);
		((ImageView) root.findViewById(R.id.location_iv_clear))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						etPLZ.setText("");
					}
				});

		suggestionsAdapter = new LocationSuggestionAdapter(activity,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				suggestions);
		etPLZ.setAdapter(suggestionsAdapter);
		// AutoCompleteTextView treats a threshold of zero or less as 1, so the dropdown can open
		// from the first typed character.
		etPLZ.setThreshold(0);
		etPLZ.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setText here fires onTextChanged; the chosen label is stored, and a label that
				// matches the digits-space-text pattern removes the adapter instead of scheduling
				// another request.
				LocationSearchItem selectedItem = suggestions.get(position);
				etPLZ.setText(selectedItem.label);
				locationSync.getLocationForCountryCodeAndZip(
						getCountryCodeFromSpinner(), selectedItem.locationId);
				hideKeyboard();
			}
		});

		etPLZ.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

		// PLZ change
		etPLZ.setOnKeyListener(this);
		// Registered after the initial setText, so seeding the field from the stored location
		// sends no suggestion request.
		etPLZ.addTextChangedListener(this);
		sCountries = (Spinner) root.findViewById(R.id.location_spinner_countries);
		// Must follow the spinner lookup, since setSpinnerPosition selects a row on sCountries.
		setSpinnerPosition(lastLocation.getCountryCode());
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach the fragment holds no view or helper references; onAttach rebuilds the
		// helpers, but the views return only through onCreateView.
		activity = null;

		if (mapFragment != null) {
			mapFragment.onDetach();
		}

		locationHelper = null;
		locationSync = null;
		dataProvider = null;
		suggestionsAdapter = null;
		etPLZ = null;
		sCountries = null;
	}

	@Override
	public void onPause() {
		// Cancels every runnable on the shared handler, including a scheduled suggestion request,
		// before closing the progress bar and the helper's dialogs.
		handler.removeCallbacksAndMessages(null);
		hideProgressBar();
		locationHelper.dismissDialogsAndOperations();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// All three locate views share this listener; any click starts a GPS request, passing what
		// showProgressBar returns and the last known location.
		locationHelper.requestGPSLocationWithTimeOutDialog(showProgressBar(),
				appState.getLocation());
	}

	@Override
	public void onGotLocation(LocationMP location, long time) {
		String zip = TextUtils.isEmpty(location.getArea()) ? location.getZip()
				+ " " + location.getCity() : location.getZip() + " "
				+ location.getCity() + " - " + location.getArea();
		etPLZ.setText(zip);

		setSpinnerPosition(location.getCountryCode());
		mapFragment.setLocationBeautifully(location.getLatLng());
		hideProgressBar();
		// Only a HomeActivity host is told about the new location; any other host just gets a
		// warning in the log.
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).updateLocation(location);
		} else {
			LOG.w(TAG, "activity is not instanceof HomeActivity");
		}
	}

	@Override
	public void onGettingLocationFailure(boolean isDialogConfirmed) {
		// The progress bar closes whether or not the failure dialog was confirmed.
		hideProgressBar();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		appPrefs.setLocationOnStart(isChecked);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter is consumed and starts a zip lookup; its key-up and every
		// other key return false, so normal handling goes on.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			LOG.v(TAG, "Enter: " + etPLZ.getText().toString());
			locationSync.requestZipForCity(getCountryCodeFromSpinner(), etPLZ
					.getText().toString());
			hideKeyboard();
			etPLZ.dismissDropDown();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onGotZipForCity(String zip) {
	}

	final CountryCode getCountryCodeFromSpinner() {
		// Falls back to DE when the spinner is gone, after onDetach or before onCreateView;
		// otherwise the selected row index goes through CountryCode.get, so row order must match
		// that mapping.
		return sCountries == null ? CountryCode.DE : CountryCode.get(sCountries
				.getSelectedItemPosition());
	}

	private void setSpinnerPosition(String countryCodeLowerCase) {
		// Upper-cases the stored code with the default locale and resolves the constant by name,
		// so "de" becomes DE, whose getValue is the spinner row to select.
		CountryCode countryCode = CountryCode
				.valueOf(countryCodeLowerCase.toUpperCase(Locale.getDefault()));
		sCountries.setSelection(countryCode.getValue());
	}

	final void hideKeyboard() {
		// Any failure, such as no focused view or a missing activity, is swallowed, so hiding the
		// keyboard is best effort.
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only non-empty text does work; cancelling the earlier request means a burst of typing
		// sends one request, 300 ms after the last change.
		if (s.length() > 0) {
			if (suggestionRunnable != null) {
				handler.removeCallbacks(suggestionRunnable);
			}
			// The term and the country are captured now, so the request uses the spinner value at
			// the moment of the keystroke.
			final String term = s.toString().trim();
			final CountryCode countryCode = getCountryCodeFromSpinner();
			suggestionRunnable = new Runnable() {
				@Override
				public void run() {
					getCitySuggestions(term, countryCode);
				}
			};

			// Text such as "12345 Town" (digits, a space, then anything) counts as a finished
			// zip-and-city entry: the adapter is removed and the runnable is never posted, while
			// "123" or "Tow" re-attach the adapter and schedule it.
			if (!term.matches("[0-9]+ .+")) {
				etPLZ.setAdapter(suggestionsAdapter);
				handler.postDelayed(suggestionRunnable, 300);
			} else {
				etPLZ.setAdapter(null);
			}
		}
	}

	/**
	 * Fills the shared suggestions list from the parsed response and refreshes the adapter,
	 * returning the parser's success flag to DataProvider. On error it closes the dropdown and
	 * offers a retry through the failed callback, with a parse message for PARSING_ERROR and a
	 * network message for any other type.
	 */
	final void getCitySuggestions(String term, CountryCode countryCode) {
		dataProvider.getCitySuggestions(new OnStringRequestListener() {

			@Override
			public boolean onResult(String rawResult, Object result) {
				boolean success = JsonParser.parseCitySuggestions(rawResult,
						suggestions);
				suggestionsAdapter.notifyDataSetChanged();
				return success;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorType,
					AQCallback<String> callback) {
				etPLZ.dismissDropDown();
				if (errorType == ErrorType.PARSING_ERROR) {
					ajaxCallbackStringRetryDialog(
							callback,
							getString(R.string.location_err_network),
							getString(R.string.location_err_network_msgcity_parse));
				} else {
					ajaxCallbackStringRetryDialog(callback,
							getString(R.string.location_err_network),
							getString(R.string.err_msgcity_network));
				}
			}
		}, countryCode, term);
	}
}
