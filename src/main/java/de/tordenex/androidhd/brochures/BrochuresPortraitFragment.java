/*
 * Shows the brochure list for one zone group in a portrait list and records how long the screen is
 * open as a timed analytics event. onResume starts or reuses a loader keyed by the zone group
 * value. onCreateLoader turns that key back into a ZoneGroup for the string loader, and
 * onLoadFinished parses the loaded text into the brochuresList that the adapter from the base
 * fragment also uses. The view and adapter are built once and kept in savedView, so later
 * onCreateView calls return the same view.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.util.LOG;

public class BrochuresPortraitFragment extends BrochuresPortraitBaseFragment implements
		LoaderCallbacks<AsyncTaskResult<String>> {

	private static final String TAG = BrochuresPortraitFragment.class
			.getSimpleName();
	private int categoryId;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Passing true starts a timed event that onDetach ends under the same name, so the two
		// names must stay equal.
		FlurryAgent.logEvent("brochures_portrait_list", true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.v(TAG, "onCreate");

		final Bundle args = getArguments();
		if (args != null) {
			categoryId = ((BrochuresBundle) args.getSerializable(BrochuresBundle.class.getName())).categoryId;
		}

		categoryId = -3;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		// A kept view already has its adapter, so returning early stops a second adapter from
		// being created over the same list.
		if (savedView != null) {
			return savedView;
		} else {
			brochuresAdapter = BrochuresPortraitAdapter.getInstance(activity,
					brochuresList, buttonsClickListener);
			setListAdapter(brochuresAdapter);

			savedView = view;
			return savedView;
		}
	}

	@Override
    public void onResume() {
		super.onResume();

		// An empty list means nothing has been shown yet, so the spinner stays visible until
		// onLoadFinished hides it.
		if (brochuresList.isEmpty()) {
			pbProgress.setVisibility(View.VISIBLE);
		} else {
			tvNoResults.setVisibility(View.GONE);
		}

	    // If a loader with this id already exists, initLoader keeps it instead of making a new
	    // one, so coming back to the screen reuses the last load rather than fetching again.
	    loadManager.initLoader(ZoneGroup.ANDROID_TB_HOME_CUSTOM.getValue(), null, this);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		FlurryAgent.endTimedEvent("brochures_portrait_list");
	}

	@Override
	public Loader<AsyncTaskResult<String>> onCreateLoader(final int zoneGroupId, final Bundle bundle) {
		// The id passed to initLoader is the zone group value, so fromInt gets back the same group
		// here.
		return new BrochuresStringLoader(activity, ZoneGroup.fromInt(zoneGroupId));
	}

	@Override
	public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> taskResult) {
	LOG.v(TAG, "onLoadFinished()");
	// Results can arrive after the fragment is detached, when getString and the views would fail,
	// so they are then dropped.
	if (isAdded()) {
		final String result = taskResult.getData();
		ZoneGroup zoneGroup = ZoneGroup.fromInt(loader.getId());
		try {

			// Rethrowing the stored loader error sends it to the matching catch below, so load
			// errors and parse errors are handled in one place.
			if (taskResult.getException() != null) {
				throw taskResult.getException();
			}

			final boolean isExpiredShown = appPrefs.showExpiredBrochures();
			pbProgress.setVisibility(View.GONE);
			// Clearing the list and notifying the adapter before parsing stops old rows from
			// showing while the list is rebuilt.
			brochuresList.clear();
			brochuresAdapter.notifyDataSetChanged();

			appState.getLocationMP();
			// Only the custom home group is parsed, so for any other loader id the list stays
			// empty and the no-results text shows.
			if (ZoneGroup.ANDROID_TB_HOME_CUSTOM == zoneGroup) {
				final SparseArray<MerchantItem> merchants = appState.getMerchants();
				brochuresParser.parseCategoryBrochuresView(result,
						ZoneGroup.ANDROID_TB_HOME_CUSTOM, isExpiredShown,
						appState.getWatchedBrochures(), merchants, taskResult.getAdvertisements());
				appState.setMerchants(merchants);
			}

			if (brochuresList.isEmpty()) {
				tvNoResults.setVisibility(View.VISIBLE);
			} else {
				tvNoResults.setVisibility(View.GONE);
			}
			brochuresAdapter.notifyDataSetChanged();
			// The scroll to the first merchant happens only on the first result delivered, so
			// later reloads keep the user's place.
			if (isFragmentJustOpened) {
				scrollToMerchantId(0);

				isFragmentJustOpened = false;
			}
		} catch (NetworkErrorException e) {
			// Network and no-data errors both offer a retry with the connection message, while an
			// IllegalStateException is only logged.
			loaderRetryDialog(loader, getString(R.string.err_parser_title),
					getString(R.string.err_connection));
		} catch (NoDataException e) {
			LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
			loaderRetryDialog(loader, getString(R.string.err_parser_title),
					getString(R.string.err_connection));

		} catch (IllegalStateException e) {
			LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
		} catch (Exception e) {
			LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
			loaderRetryDialog(loader, getString(R.string.err_parser_title),
					getString(R.string.err_parser));
		}
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
	}
}
