/*
 * Lists merchants under an action-bar drop-down with three filters: popular, favorites, and all.
 * Choosing a filter fetches the merchants into a shared list and then narrows it. Favorites keep
 * only favorite merchants. Popular sorts by weight and keeps 50, adding a placeholder row with id
 * -1 that switches the drop-down to "all" when tapped. The row checkbox changes the favorite flag
 * at once and restores it if the request fails; the info button opens the merchant screen with its
 * last flag set to true.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.MerchantsAdapter;
import de.tordenex.androidhd.adapter.MerchantsSpinnerAdapter;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.MerchantSpinnerItem;
import de.tordenex.androidhd.model.MerchantSpinnerItem.Filter;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.util.LOG;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Displays a spinner navigation and associated listview of merchants.
 * 
 */
public class MerchantsFragment extends SherlockBaseListFragment implements OnClickListener,
		OnNavigationListener {
	static final String TAG = MerchantsFragment.class.getSimpleName();

	private Activity activity;
	private ActionBar actionBar;
	private AQuery aq;

	private GlobalVars appState;

	DataProvider dataProvider;
	MerchantsAdapter merchantsAdapter;
	ArrayList<MerchantItem> merchants = new ArrayList<MerchantItem>();
	protected TextView tvNoResults;
	protected ProgressBar pbProgress;

	private ArrayList<MerchantSpinnerItem> dropdownMenuList;
	private MerchantsSpinnerAdapter dropdownMenuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		appState = ((GlobalVars) activity.getApplicationContext());
		aq = new AQuery(activity);
		dataProvider = new DataProvider(activity);
		merchantsAdapter = new MerchantsAdapter(activity, merchants, this);
		// Fetched here because onCreateView installs the drop-down on it.
		actionBar = getSherlockActivity().getSupportActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchants, container, false);

		tvNoResults = (TextView) view.findViewById(R.id.tvNoResults);
		pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);

		setListAdapter(merchantsAdapter);

		initializeActionBarDropDownMenu();
		return view;
	}

	private void initializeActionBarDropDownMenu() {
		activity.setTitle("");

		dropdownMenuList = new ArrayList<MerchantSpinnerItem>();
		// The order of these items matters: onListItemClick selects index 2 and expects "Alle"
		// there.
		dropdownMenuList.add(new MerchantSpinnerItem("Beliebt", Filter.TOP));
		dropdownMenuList.add(new MerchantSpinnerItem("Meine Favoriten", Filter.FAVORITE));
		dropdownMenuList.add(new MerchantSpinnerItem("Alle", Filter.ALL));
		dropdownMenuAdapter = new MerchantsSpinnerAdapter(dropdownMenuList, activity);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Makes this fragment receive onNavigationItemSelected whenever a drop-down item is
		// chosen.
		actionBar.setListNavigationCallbacks(dropdownMenuAdapter, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MerchantItem item = merchants.get(position);
		LOG.d(TAG, "onListItemClick(" + position + ") merchant:" + item);

		// Positive ids are real merchants and -1 is the placeholder added by sortListByWeight; any
		// other id does nothing.
		if (item.merchantId > 0) {
			MerchantActivity.open(activity, item.merchantName, item.merchantId, false);
		} else if (item.merchantId == -1) {
			// select All Merchants in ActionBar
			actionBar.setSelectedNavigationItem(2);
		}
	}

	@Override
	public void onClick(View v) {
		final ListView listView = getListView();
		if (listView == null) {
			LOG.e(TAG, "onClick() listView == null");
			return;
		}

		// Returns -1 when the clicked view is not in the list.
		final int position = listView.getPositionForView(v);
		if (position != -1) {
			final MerchantItem item = merchants.get(position);

			switch (v.getId()) {
			case R.id.merchant_checkbox:
				// The flag is flipped before the request, so item.isFavorite is already the new
				// value when it is passed as the last argument.
				item.isFavorite = !item.isFavorite;
				merchantsAdapter.notifyDataSetChanged();

				dataProvider.setFavoriteMerchant(new OnRequestListener() {

					@Override
					public boolean onResult(JSONObject result, Object optionalArg) {
						// On success, the cached brochures and merchants are reloaded so other
						// screens see the new favorite.
						dataProvider.reloadCachedBrochuresAndMerchants();
						return true;
					}

					@Override
					public void onError(AjaxStatus status, ErrorType errorStatus,
							AQCallback<JSONObject> callback) {
						// Switch isFavorite in memory back
						merchants.get(position).isFavorite = !item.isFavorite;
						merchantsAdapter.notifyDataSetChanged();

						// Only a missing connection offers a retry; any other error shows a plain
						// alert.
						if (ErrorType.NO_INTERNET == errorStatus) {
							ajaxCallbackRetryDialog(callback, getString(R.string.dialog_error_title),
									getString(R.string.old_local_data_reason_no_internet));
						} else {
							alert(getString(R.string.dialog_error_title),
									getString(R.string.old_local_data_reason_unknown));
						}
					}
				}, item.merchantId, item.isFavorite);
				break;
			case R.id.merchant_info:
				LOG.d(TAG, " R.id.ivBranchesButton");
				if (item.merchantId > 0) {
					MerchantActivity.open(activity, item.merchantName, item.merchantId, true);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Keeps the first `maxCount` merchants by descending weight and appends a placeholder with id -1.
	 * For example, 80 merchants with maxCount 50 leave 50 entries plus the placeholder, 51 in total.
	 * With `maxCount` or fewer merchants, nothing is cut and no placeholder is added.
	 */
	final void sortListByWeight(int maxCount) {
		if (merchants != null) {
			Collections.sort(merchants, new CustomComparator());

			// Keep only the top entries and append an "all merchants" entry
			if (maxCount < merchants.size()) {
				// Clearing the subList view removes the tail from the backing list in place.
				merchants.subList(maxCount, merchants.size()).clear();

				MerchantItem faux = new MerchantItem();
				faux.merchantId = -1;
				merchants.add(faux);
			}
		}
	}

	class CustomComparator implements Comparator<MerchantItem> {
		@Override
		public int compare(MerchantItem lhs, MerchantItem rhs) {
			// Sorts in descending order: for lhs weight 10 and rhs weight 30 the result is 20,
			// which is positive, so rhs comes first.
			return rhs.weight - lhs.weight;
		}
	}

	final void filterListByFavorite() {
		if (merchants != null) {
			// Walks backwards so that removing index i does not shift entries that are still to be
			// checked.
			for (int i = merchants.size() - 1; i >= 0; i--) {
				MerchantItem item = merchants.get(i);
				if (!item.isFavorite) {
					merchants.remove(i);
				}
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		final MerchantSpinnerItem item = dropdownMenuList.get(itemPosition);
		// The spinner appears only on a first load; on later loads the old rows stay visible until
		// the new result arrives.
		if (merchants.isEmpty()) {
			pbProgress.setVisibility(View.VISIBLE);
		}
		dataProvider.getMerchants(new OnRequestListener() {

			@Override
			public boolean onResult(JSONObject result, Object optionalArg) {
				boolean success = JsonParser.parseMerchants(result, merchants);

				pbProgress.setVisibility(View.GONE);

				if (item.filter == Filter.FAVORITE) {
					filterListByFavorite();
				} else if (item.filter == Filter.TOP) {
					// Caps the popular view at 50 merchants plus the placeholder row.
					sortListByWeight(50);
				}
				// If filtering resulted in list with 0 items, show no results
				// found text (e.g. no
				// favorites yet).
				if (merchants.isEmpty()) {
					tvNoResults.setVisibility(View.VISIBLE);
				} else {
					tvNoResults.setVisibility(View.GONE);
				}

				merchantsAdapter.notifyDataSetChanged();

				// Scroll to top of listview
				try {
					// getListView throws once the fragment's view is gone, which can happen when
					// the reply comes in late, so the exception is logged and not thrown.
					getListView().setSelection(0);
				} catch (Exception e) {
					LOG.e(TAG, "onNavigationItemSelected()", e);
				}
				return success;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorStatus,
					AQCallback<JSONObject> callback) {
				pbProgress.setVisibility(View.GONE);
				if (ErrorType.NO_INTERNET == errorStatus) {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.old_local_data_reason_no_internet));
				} else {
					alert(getString(R.string.dialog_error_title),
							getString(R.string.old_local_data_reason_unknown));
				}
			}
		});
		LOG.v(TAG, "Pressed position:" + itemPosition);
		// Returning true tells the action bar the selection was handled.
		return true;

	}
}
