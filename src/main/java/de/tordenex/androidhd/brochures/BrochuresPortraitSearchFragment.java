/*
 * Shows brochure search results for one term in a portrait list or, when no term is given, a panel
 * of past and suggested searches. onCreate takes the term from the searchQuery argument, and the
 * SearchModule created there also stores it in the search history. onResume restarts the search
 * loader with the term, onCreateLoader builds a string loader for it, and onLoadFinished parses
 * the result into the brochuresList that the adapter also uses. Tapping a panel entry replaces
 * searchTerm and hands the new search to the host activity.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class BrochuresPortraitSearchFragment extends BrochuresPortraitBaseFragment implements
		LoaderCallbacks<AsyncTaskResult<String>> {
	static final String TAG = BrochuresPortraitSearchFragment.class
			.getSimpleName();

	/**
	 * Set from the arguments, from a loader bundle or from a tapped panel entry; when it is null
	 * or empty, no search runs.
	 */
	String searchTerm;

	private SearchModule searchFragmentPanel;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.v(TAG, "onCreate");

		final Bundle args = getArguments();
		if (args != null) {
			searchTerm = args.getString("searchQuery");
		}
		LOG.v(TAG, "onCreate(), searchQuery: " + searchTerm);
		sendFlurryStatistics("search");
		// Field initializers run when the fragment is constructed, before onCreate, so
		// panelClickedListener is already set when it is passed here.
		searchFragmentPanel = new SearchModule(activity, panelClickedListener, appPrefs, searchTerm);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView() searchTerm:" + searchTerm);
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		if (savedView != null) {
			return savedView;
		} else {
			// The panel is filled only on the first pass, because a ViewStub can be inflated a
			// single time and later calls return savedView early.
			if (TextUtils.isEmpty(searchTerm)) {
				searchFragmentPanel.inflateViewStub(view);
			}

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
		if (TextUtils.isEmpty(searchTerm)) {
			pbProgress.setVisibility(View.GONE);
		} else {
			// restartLoader drops any earlier loader with this id, so each resume runs the search
			// again for the current term instead of reusing an older result.
			loadManager.restartLoader(ZoneGroup.ANDROID_SEARCH.getValue(), null, this);
		}
	}

	private void sendFlurryStatistics(String label) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("button", label);
		FlurryAgent.logEvent("actionbar_click", params);
	}

	@Override
	public Loader<AsyncTaskResult<String>> onCreateLoader(final int zoneGroupId, final Bundle bundle) {
		// onResume passes a null bundle, so the term comes from the field; a bundle holding
		// searchQuery would replace it.
		if(bundle != null) {
			searchTerm = bundle.getString("searchQuery");
		}
		LOG.v(TAG, "search:" + searchTerm);
		return new BrochuresStringLoader(activity, ZoneGroup.fromInt(zoneGroupId), searchTerm);
	}

	@Override
	public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> taskResult ) {
		LOG.v(TAG, "onLoadFinished");
		// Results that reach a detached fragment are dropped, because getString and the views
		// would fail.
		if (isAdded()) {
			String result  = taskResult.getData();
			try {
				if (taskResult.getException() != null) {
					throw taskResult.getException();
				}
				pbProgress.setVisibility(View.GONE);
				brochuresList.clear();
				brochuresAdapter.notifyDataSetChanged();
				// The label is the fixed prefix plus the term, so the term Cola gives
				// "Suchergebnisse für: Cola".
				brochuresParser.parseSearchBrochuresView(result, "Suchergebnisse für: " + searchTerm, appState.getWatchedBrochures());

				if (brochuresList.isEmpty()) {
					tvNoResults.setVisibility(View.VISIBLE);
				} else {
					tvNoResults.setVisibility(View.GONE);
				}
				LOG.v(TAG, "onLoadFinished brochuresList.isEmpty():" + brochuresList.isEmpty());
				brochuresAdapter.notifyDataSetChanged();
			} catch (NetworkErrorException e) {
                loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_connection));
			} catch (NoDataException e) {
				LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
                loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_connection));
			} catch (IllegalStateException e) {
				LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
			} catch (Exception e) {
				LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
				loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_parser));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
	}


	private final View.OnClickListener panelClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the panel TextViews start a search. The clicked text becomes the new term, and
			// a HomeActivity host shows the results itself, another host gets a search intent.
			if (v instanceof TextView) {
				searchTerm = ((TextView) v).getText().toString();
				LOG.v(TAG, "Clicked on TextView SearchQuery:" + searchTerm);
				if (activity instanceof HomeActivity) ((HomeActivity) activity).fragmentsManager.handleSearch(searchTerm);
				else activity.startActivity(new Intent(Intent.ACTION_SEARCH, null, activity, activity.getClass()).putExtra(SearchManager.QUERY, searchTerm));
			}
		}
	};
}
