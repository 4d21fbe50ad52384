/*
 * A list fragment for the last page of the brochure browser. It loads portrait brochure entries
 * for the ANDROID_TOP zone group into a list that the adapter draws from, and lets the user open
 * another brochure, go to a merchant's branches, or toggle a merchant as favorite. A favorite
 * toggle first updates the rows locally and refreshes the adapter, then sends the change to the
 * server and rolls the rows back on error. Leaving through a brochure click or the home button
 * reports a close statistic for the current content before the activity finishes.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.browser.BrowserStatistics;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem.ItemType;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.PortraitBrochuresJsonParser;
import de.tordenex.androidhd.util.LOG;

import org.json.JSONObject;

import java.util.LinkedList;

public class BrowserLastPageFragment extends SherlockBaseListFragment {
	
	final static String TAG = BrowserLastPageFragment.class.getSimpleName();

	DataProvider dataProvider;

	protected GlobalVars appState;
	
	private ContentDetails contentDetails;
	private Activity activity;
	
	/**
	 * The parser appends into this list and the adapter reads it by position, so the click
	 * handlers can index it with ListView positions.
	 */
	final LinkedList<BrochuresPortraitItem> brochuresList = new LinkedList<BrochuresPortraitItem>();

	BrochuresPortraitAdapter brochuresAdapter;

	/**
	 * The int position is boxed to an Integer and stored as a Serializable; onCreate reads back
	 * only the ContentDetails.
	 */
	public static BrowserLastPageFragment newInstance(ContentDetails contentDetails, int position) {
		BrowserLastPageFragment b = new BrowserLastPageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ContentDetails", contentDetails);
		bundle.putSerializable("Position", position);
        b.setArguments(bundle);
        return b;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The DataProvider needs the activity, so it is built here; onCreate and every request
		// later in the lifecycle rely on onAttach having run first.
		this.dataProvider = new DataProvider(activity);
		appState = (GlobalVars) activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setHasOptionsMenu(true);
		Bundle arg = getArguments();
		
		if (arg != null) {
			contentDetails = (ContentDetails) arg.getSerializable("ContentDetails");
			LOG.v(TAG, "contentDeta"+contentDetails.contentDescription);
		} else {
			LOG.e(TAG, "Bundle arg = getArguments(); == null - that shouldn't be null");
		}
		
		// buttonsClickListener is a field initializer, so it already exists here; the adapter
		// attaches it to the row buttons so their clicks reach onClick below.
		brochuresAdapter = BrochuresPortraitAdapter.getInstance(activity, brochuresList, buttonsClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setListAdapter(brochuresAdapter);
		View v = inflater.inflate(R.layout.fr_branches, container, false);
		// A fresh request starts each time the view is created; the result arrives asynchronously
		// through onResult.
		getListData(ZoneGroup.ANDROID_TOP);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void getListData(final ZoneGroup loadMoreFor) {
		
		dataProvider.getBrochures(new DataProvider.OnRequestListener() {

			@Override
			public boolean onResult(JSONObject json, Object requestObject) {
				PortraitBrochuresJsonParser parser = new PortraitBrochuresJsonParser(brochuresList);
				// The parser fills brochuresList in place, and its boolean is handed back to the
				// DataProvider as the result of onResult.
				boolean returnValue = parser.parseCategoryBrochuresView(json.toString(), loadMoreFor, true, appState.getWatchedBrochures(), null, null);

				// Update view with new objects
				brochuresAdapter.notifyDataSetChanged();
				return returnValue;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType type, AQCallback<JSONObject> cb) {
				// Only a missing connection gets a retry dialog, which receives cb so the same
				// request can be repeated; any other error only shows an alert.
				if (ErrorType.NO_INTERNET == type) {
					ajaxCallbackRetryDialog(cb, getString(R.string.network_error), getString(R.string.network_no_internet));
				} else {
					alert(getString(R.string.network_error), getString(R.string.network_error_text));
				}

			}
		}, loadMoreFor);
	}

	@Override
	public void onListItemClick(ListView l, View clickedView, final int position, long id) {
		LOG.v(TAG, "Click position:" + position);

		BrochuresPortraitItem brochure = brochuresList.get(position);

		// Only brochures and advertisements open the browser
		if (brochure.type == ItemType.BROCHURE || brochure.type == ItemType.ADVERTISEMENT) {

			// Report action close
			BrowserStatistics.actionClose(dataProvider, contentDetails.contentId, contentDetails.numberOfPages, contentDetails.tan);
			
			// The close statistic is sent before the next brochure opens, and finish() removes
			// this screen from the back stack.
			BrowserBundle browserBundle = new BrowserBundle(brochure.brochure);
			BrowserActivity.open(activity, TAG, browserBundle);
			activity.finish();
		}

	}

	protected View.OnClickListener buttonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Maps the clicked button to the row that holds it; INVALID_POSITION is returned when
			// the view is not in the list, and those clicks are ignored.
			final int position = getListView().getPositionForView(v);

			if (position != ListView.INVALID_POSITION) {

				BrochureItem brochure = brochuresList.get(position).brochure;

				switch (v.getId()) {
				// Order matters: for a merchant that is not yet a favorite,
				// selectMerchantAsFavorite(id, true) flips the flag on its rows, so setFavorite
				// then reads true and sends true.
				case R.id.favorite_icon:

					LOG.v(TAG, "Clicked position ivFavoriteButton" + position);

					// UI code here
					selectMerchantAsFavorite(brochure.merchantId, !brochure.isFavorite);

					// Notify adapter
					brochuresAdapter.notifyDataSetChanged();

					// Backend code here
					setFavorite(brochure.merchantId, brochure.isFavorite, position);

					break;

				// The branches button and the cell separator both open BranchesActivity with the
				// merchant's name and id.
				case R.id.all_merchants_button:
				case R.id.imageCellSeparator:
					LOG.v(TAG, "Clicked position tvBranches" + position);
					Intent intent = new Intent(getActivity(), BranchesActivity.class);
					intent.putExtra("merchantName", brochure.merchantName);
					intent.putExtra("merchantId", brochure.merchantId);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}

	};
	
	/**
	 * Changes every row of the merchant, not only the clicked one, and skips rows with no
	 * brochure.
	 */
	protected void selectMerchantAsFavorite(int merchantId, boolean isFavorite) {
		// Update all brochures in current list to make it coherent with the status set for the merchant
		for (BrochuresPortraitItem item : brochuresList) {
			if (item.brochure != null && item.brochure.merchantId == merchantId) {
				item.brochure.isFavorite = isFavorite;
			}
		}
	}

	protected void setFavorite(final int merchantId, final boolean isFavorite, final int position) {
		dataProvider.setFavoriteMerchant(new DataProvider.OnRequestListener() {

			@Override
			public boolean onResult(JSONObject json, Object requestObject) {

				// Force the update of the current data
				dataProvider.removeCachedBrochures();
				// Refresh current view
				dataProvider.notifyBrochuresChanged();
				// On success, drops the cached brochures and raises a change notification before
				// reporting true.
				return true;
			}

			// Restores every row of the merchant to its state before the click, then offers a retry.
			@Override
			public void onError(AjaxStatus status, ErrorType type, AQCallback<JSONObject> cb) {

				// Revert to previous status
				selectMerchantAsFavorite(merchantId, !isFavorite);
				brochuresAdapter.notifyDataSetChanged();

				// The no-internet text is shown whatever the error type was.
				ajaxCallbackRetryDialog(cb, getString(R.string.network_error), getString(R.string.network_no_internet));

			}

		}, merchantId, isFavorite);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LOG.v(TAG, "item:" + item.toString());

		switch (item.getItemId()) {
		// Home reports the close statistic, opens HomeActivity and finishes this activity.
		case android.R.id.home:
			// Report action close
			BrowserStatistics.actionClose(dataProvider, contentDetails.contentId, contentDetails.numberOfPages, contentDetails.tan);
			HomeActivity.open(activity);
			activity.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}
}
