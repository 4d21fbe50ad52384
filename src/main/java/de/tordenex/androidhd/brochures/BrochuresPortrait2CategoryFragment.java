/*
 * Fills the base brochure list for one category with a LoaderManager loader whose id is the value
 * of a ZoneGroup chosen from categoryId. onResume starts or reconnects the loader, onCreateLoader
 * turns the id back into the ZoneGroup for a BrochuresStringLoader, and onLoadFinished parses the
 * JSON string into brochuresList and refreshes the adapter. The adapter and savedView are created
 * once and reused when the view is created again.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortrait2Adapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.util.LOG;

public class BrochuresPortrait2CategoryFragment extends BrochuresPortrait2BaseFragment  implements LoaderCallbacks<AsyncTaskResult<String>>{
	private static final String	TAG							= BrochuresPortrait2CategoryFragment.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.v(TAG, "onCreate");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		// super returns savedView when one exists, so the else branch runs only on the first
		// inflation and creates the adapter once over the shared brochuresList.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (savedView != null) {
			return savedView;
		}
		else {
			listAdapter = new BrochuresPortrait2Adapter(activity, brochuresList, this, this, true);
			listView.setAdapter(listAdapter);
			savedView = v;
		}
		return savedView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LOG.v(TAG, "onResume");
		// The spinner shows until the first load fills the list; a list still filled from before
		// keeps it hidden.
		if (brochuresList.isEmpty()) {pbProgress.setVisibility(View.VISIBLE);}
		else pbProgress.setVisibility(View.GONE);
		
		// negative ids are special categories with their own zone group
		if (categoryId == -6) {
			loadManager.initLoader(ZoneGroup.ANDROID_NEAR_NEW.getValue(), null, this);
		}
		else if (categoryId == -5) {
			loadManager.initLoader(ZoneGroup.ANDROID_TB_TOP.getValue(), null, this);
		}
		else if (categoryId == -2) {
			loadManager.initLoader(ZoneGroup.ANDROID_NOTABLE.getValue(), null, this);
		}
		else {
			loadManager.initLoader(ZoneGroup.ANDROID_ALL.getValue(), null, this);
		}
		
		
	}
	@Override
	public Loader<AsyncTaskResult<String>> onCreateLoader(int id, Bundle args) {
		// The id received here is the ZoneGroup value passed to initLoader.
		return new BrochuresStringLoader(activity, ZoneGroup.fromInt(id));
	}
	@Override
	public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
		LOG.v(TAG, "onLoadFinished");
		// Results that arrive after the fragment left its activity are dropped, since getString
		// and the views need it.
		if (!isAdded())return;

		String response = result.getData();
		try {
			// Rethrown so the catch blocks below choose the response by exception type.
			if (result.getException() != null)
				throw result.getException();
			
			boolean isOptionExpiredBrochures = appPrefs.showExpiredBrochures();
			pbProgress.setVisibility(View.GONE);
			// The list is emptied and the adapter told before parsing, so stale rows are not shown
			// while the parser refills it.
			brochuresList.clear();
			listAdapter.notifyDataSetChanged();
			LocationMP locationMP = appState.getLocationMP();
			if (categoryId == -1) {
				brochuresParser.parseCategoryBrochuresView(response, ZoneGroup.ANDROID_FAV, isOptionExpiredBrochures, locationMP, appState.getWatchedBrochures());
			}
			else if (categoryId == -2) {
				brochuresParser.parseCategoryBrochuresView(response, ZoneGroup.ANDROID_NOTABLE, isOptionExpiredBrochures, locationMP, appState.getWatchedBrochures());
			}
			else if (categoryId == -5) {
				brochuresParser.parseCategoryBrochuresView(response, ZoneGroup.ANDROID_TB_TOP, isOptionExpiredBrochures, locationMP, appState.getWatchedBrochures());
			}
			else if (categoryId == -6) {
				brochuresParser.parseCategoryBrochuresView(response, ZoneGroup.ANDROID_NEAR_NEW, isOptionExpiredBrochures, locationMP, appState.getWatchedBrochures());
			}
			else {
				brochuresParser.parseCategoryBrochuresView(response, ZoneGroup.ANDROID_ALL, isOptionExpiredBrochures, locationMP, appState.getWatchedBrochures());
			}
			if (brochuresList.isEmpty())
				tvNoResults.setVisibility(View.VISIBLE);
			else
				tvNoResults.setVisibility(View.GONE);
			
			LOG.v(TAG, "onLoadFinished brochuresList.isEmpty():"+brochuresList.isEmpty());

			listAdapter.notifyDataSetChanged();
			
			// Only the first result after a view is created jumps to the top; later reloads keep
			// the scroll position.
			if (isFragmentJustOpened) {
				scrollToMerchantId(0);
				isFragmentJustOpened = false;
			}
		}  catch (NetworkErrorException e) {
			
			loaderRetryDialog(loader, getString(R.string.dialog_title), getString(R.string.dialog_text));
		} catch (NoDataException e) {
			LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
			loaderRetryDialog(loader, getString(R.string.dialog_title), getString(R.string.dialog_text));
		}catch (IllegalStateException e) {
			LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
		}catch (Exception e) {
			LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
			// Any other failure offers a retry with dialog_text_failure instead of dialog_text.
			loaderRetryDialog(loader, getString(R.string.dialog_title), getString(R.string.dialog_text_failure));
		}
	}
	@Override
	public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
		
	}


}
