/*
 * Shows a child map centred on the stored location and recentres it on each resume except the one
 * that follows a configuration change. onCreate builds the child MapComponentFragment from the
 * stored coordinates plus a hasDropDownMenu flag and places it in map_fragment_frame_map. onAttach
 * and onDetach are forwarded to that child whenever it exists.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.model.LatLng;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.map.MapComponentFragment;

public class MapFragment extends SherlockFragment {

	private static final String TAG = MapFragment.class.getSimpleName();
	private SherlockFragmentActivity activity;
	private MapComponentFragment mapFragment;
	private GlobalVars appState;
	/**
	 * Set by onConfigurationChanged and cleared at the end of every onResume, so recentring is
	 * skipped only on the first resume after a change.
	 */
	private boolean configurationChanged;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getSherlockActivity();
		this.appState = (GlobalVars) activity.getApplicationContext();
		if (mapFragment != null) {
			mapFragment.onAttach(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		// Map fragment
		Bundle args = new Bundle();
		args.putDouble("lat", appState.getLocationMP()
				.getLat());
		args.putDouble("lng", appState.getLocationMP()
				.getLng());
		// This flag is set here but not in the map arguments built by LocationFragment.
		args.putBoolean("hasDropDownMenu", true);

		mapFragment = new MapComponentFragment();
		mapFragment.setArguments(args);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.map_fragment_frame_map, mapFragment);
		ft.commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		setHasOptionsMenu(true);
		activity.setTitle("");
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!configurationChanged) {
			LatLng latLng = appState.getLocationMP().getLatLng();
			if (mapFragment != null) {
				mapFragment.setLocation(latLng);
			}
		}
		configurationChanged = false;
	}

	@Override
	public void onDetach() {
		activity = null;
		// appState is cleared on detach but set again in onAttach before the next onCreate or
		// onResume reads it.
		appState = null;
		if (mapFragment != null) {
			mapFragment.onDetach();
		}
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The child is dropped only here, so if this instance is attached again before
		// destruction, onAttach still reaches the existing map.
		mapFragment = null;
	}

}
