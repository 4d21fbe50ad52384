/*
 * Concrete portrait brochure list that loads its rows through a loader chosen by category. On view
 * creation it builds the adapter over brochuresList once and keeps the view for later reuse. Each
 * resume shows the progress bar while the list is empty and starts or reconnects to the loader.
 * When a result arrives, the list is cleared and refilled by the parser for the zone that matches
 * the category, and then the empty text, adapter and first-load scroll are updated. Failures open
 * a retry dialog, except IllegalStateException, which is only logged.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.util.LOG;

import java.util.Stack;

public class BrochuresPortraitCategoryFragment extends BrochuresPortraitBaseFragment implements
		LoaderManager.LoaderCallbacks<AsyncTaskResult<String>> {
	private static final String TAG = BrochuresPortraitCategoryFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.v(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		// The base call returns either the saved view or a freshly inflated one with its child
		// fields set.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		if (this.savedView != null) {
			v = this.savedView;
		} else {
			// The adapter is created only with a fresh view, and the view is then saved, so later
			// calls reuse both.
			brochuresAdapter = BrochuresPortraitAdapter.getInstance(activity, brochuresList, buttonsClickListener);
			setListAdapter(brochuresAdapter);
			this.savedView = v;
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LOG.v(TAG, "onResume");
		if (brochuresList.isEmpty()) {
			pbProgress.setVisibility(View.VISIBLE);
		} else {
			pbProgress.setVisibility(View.GONE);
		}
		// Category -1 has no branch here and uses the ANDROID_ALL loader, while onLoadFinished
		// parses its data for ANDROID_FAV.
		if (categoryId == -6) {
			// initLoader reuses an existing loader with the same id and delivers its last result
			// again, so a resume does not always trigger a new fetch.
			loadManager.initLoader(ZoneGroup.ANDROID_NEAR_NEW.getValue(), null, this);
		} else if (categoryId == -5) {
			loadManager.initLoader(ZoneGroup.ANDROID_TB_TOP.getValue(), null, this);
		} else if (categoryId == -2) {
			loadManager.initLoader(ZoneGroup.ANDROID_NOTABLE.getValue(), null, this);
		} else {
			loadManager.initLoader(ZoneGroup.ANDROID_ALL.getValue(), null, this);
		}
	}

	@Override
	public Loader<AsyncTaskResult<String>> onCreateLoader(int id, Bundle args) {
		// The loader id is a ZoneGroup value, so it is turned back into the zone to fetch.
		return new BrochuresStringLoader(activity, ZoneGroup.fromInt(id));
	}

	@Override
	public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> dataResult) {
		LOG.v(TAG, "onLoadFinished");
		// A result can arrive after the fragment has been detached, and getString and the views
		// need it to be attached.
		if (isAdded()) {
			String data = dataResult.getData();
			try {
				if (dataResult.getException() == null) {
					boolean showExpiredBrochures = appPrefs.showExpiredBrochures();
					pbProgress.setVisibility(View.GONE);
					// The list is emptied and the adapter told before parsing, so the adapter
					// never sees old rows mixed with the parser's new ones.
					brochuresList.clear();
					brochuresAdapter.notifyDataSetChanged();
					Stack<Integer> watchedBrochures = appState.getWatchedBrochures();
					if (categoryId == -1) {
						brochuresParser.parseCategoryBrochuresView(data, ZoneGroup.ANDROID_FAV, showExpiredBrochures,
								watchedBrochures, null, dataResult.getAdvertisements());
					} else if (categoryId == -2) {
						brochuresParser.parseCategoryBrochuresView(data, ZoneGroup.ANDROID_NOTABLE,
								showExpiredBrochures, watchedBrochures, null, dataResult.getAdvertisements());
					} else if (categoryId == -5) {
						brochuresParser.parseCategoryBrochuresView(data, ZoneGroup.ANDROID_TB_TOP,
								showExpiredBrochures, watchedBrochures, null, dataResult.getAdvertisements());
					} else if (categoryId == -6) {
						brochuresParser.parseCategoryBrochuresView(data, ZoneGroup.ANDROID_NEAR_NEW,
								showExpiredBrochures, watchedBrochures, null, dataResult.getAdvertisements());
					} else {
						brochuresParser.parseCategoryBrochuresView(data, ZoneGroup.ANDROID_ALL, showExpiredBrochures,
								watchedBrochures, null, dataResult.getAdvertisements());
					}
					if (brochuresList.isEmpty()) {
						tvNoResults.setVisibility(View.VISIBLE);
					} else {
						tvNoResults.setVisibility(View.GONE);
					}
					LOG.v(TAG, "onLoadFinished brochuresList.isEmpty():" + brochuresList.isEmpty());
					brochuresAdapter.notifyDataSetChanged();
					// Only the first load after a view is created scrolls to the top; later
					// reloads keep the scroll position.
					if (isFragmentJustOpened) {
						scrollToMerchantId(0);
						isFragmentJustOpened = false;
					}
				} else {
					// Rethrown so that the catch clauses below choose the handling by exception
					// type.
					throw dataResult.getException();
				}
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
}
