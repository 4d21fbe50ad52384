/*
 * Shows one merchant as a single list whose brochure rows come first and whose nearest-branch rows
 * follow, joined by a merge adapter. onCreate reads the merchant id and scroll flag from the
 * arguments, and onViewCreated attaches the adapter and starts the branch request. Brochures are
 * requested only after the branch request ends, so the brochure callback can see whether both
 * lists are empty. If both are empty, or the branch request fails, related content from another
 * zone group is loaded instead. Favorite toggles change memory first and are undone if the server
 * call fails.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BranchesAdapter;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.adapter.MergeAdapter;
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrochuresPortraitItem.ItemType;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnGetNearestBranchesInfoRequestListener;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.DataProvider.OnStringRequestListener;
import de.tordenex.androidhd.sync.PortraitBrochuresJsonParser;
import de.tordenex.androidhd.util.LOG;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Stack;

public class MerchantFragment extends SherlockBaseListFragment {
	static final String TAG = MerchantFragment.class.getSimpleName();

	private Activity activity;
	private AQuery aq;

	DataProvider dataProvider;
	BrochuresPortraitAdapter brochuresAdapter;
	BranchesAdapter branchesAdapter;

	PortraitBrochuresJsonParser portraitBrochuresJsonParser;
	/**
	 * The adapters and the parser hold these same list objects, so they are changed in place
	 * (clear, addAll) and never reassigned; a new list would leave the adapters showing the old
	 * one.
	 */
	ArrayList<BranchItem> branches = new ArrayList<BranchItem>();
	LinkedList<BrochuresPortraitItem> brochures = new LinkedList<BrochuresPortraitItem>();
	AppPreferences appPrefs;

	ListView listView;
	TextView tvLabel;
	ProgressBar pbProgress;
	TextView tvNoResults;

	/**
	 * Stays 0 when no arguments are given.
	 */
	int merchantId;
	private MergeAdapter mergeAdapter = new MergeAdapter();
	boolean scrollToBranches;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		// Created here rather than in onCreate because onCreate already uses the activity and
		// needs these objects ready.
		appPrefs = new AppPreferences(activity.getApplicationContext());
		aq = new AQuery(activity);
		dataProvider = new DataProvider(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);

		LOG.v(TAG, "onCreate");
		activity.setTitle("");

		// Bundle with merchantId
		Bundle args = getArguments();
		if (args != null) {
			merchantId = args.getInt("merchantId", 0);
			scrollToBranches = args.getBoolean("scrollToBranches", false);
		}
		LOG.d(TAG, "scrollToBranches:" + scrollToBranches);

		brochuresAdapter = BrochuresPortraitAdapter
				.getInstanceWithoutAllMerchantsButton(activity, brochures, buttonsClickListener);
		branchesAdapter = new BranchesAdapter(activity, branches);

		// The brochure adapter is added first, so brochure rows take positions 0 to
		// brochures.size()-1. Both click handlers use a list position directly as a brochure index
		// and depend on this order.
		mergeAdapter.addAdapter(brochuresAdapter);
		mergeAdapter.addAdapter(branchesAdapter);

		// The parser writes parsed items into the same list the brochure adapter shows.
		portraitBrochuresJsonParser = new PortraitBrochuresJsonParser(brochures);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_merchant, container, false);

		listView = (ListView) view.findViewById(android.R.id.list);

		tvLabel = (TextView) view.findViewById(R.id.tvLabel);

		pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
		tvNoResults = (TextView) view.findViewById(R.id.tvNoResults);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is attached and loading starts only here, once onCreateView has found the
		// list, progress bar and label that the callbacks use.
		listView.setAdapter(mergeAdapter);

		initializeBranches(merchantId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initializeBranches(int merchantId) {
		LOG.v(TAG, "initializeBranches(" + merchantId + ")");
		// The progress bar is hidden again by whichever branch or brochure callback runs.
		pbProgress.setVisibility(View.VISIBLE);

		// Get nearest branches
		dataProvider.getNearestBranchesForMerchant(new OnGetNearestBranchesInfoRequestListener() {

			@Override
			public void onResult(NearestBranchesInfo result) {
				LOG.v(TAG, "onResult()");
				pbProgress.setVisibility(View.GONE);
				// Clearing first keeps a repeated load from adding the same branches twice.
				branches.clear();

				// Null or empty data leaves the list empty, which later makes the brochure
				// callback fall back to related content.
				if (result.data != null && result.data.length != 0) {
					branches.addAll(Arrays.asList(result.data));
				}
				// The brochure request is made from inside this callback, so the branch list is
				// final before brochures are parsed.
				branchesAdapter.notifyDataSetChanged();

				// now load the brochures
				dataProvider.getBrochures(brochuresRequestListener, ZoneGroup.ANDROID_ALL);
			}

			@Override
			public void onError(AjaxStatus status, ErrorType type) {
				LOG.w(TAG, "getNearestBranches() error or internet problem: " + status.getMessage());
				pbProgress.setVisibility(View.GONE);
				// The label now announces the related content requested on the next line.
				tvLabel.setText("Momentan leider keine Angebote und Prospekte verf\u00fcgbar. Folgendes k\u00f6nnte Dich auch interessieren:");
				// the related content that the label announces
				dataProvider.getBrochures(brochuresRequestListener, ZoneGroup.A_RELATED_CONTENT_01);
			}
		}, merchantId, 10);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels AQuery ajax requests still running so no callback touches views after the
		// fragment stops.
		aq.ajaxCancel();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Brochure rows come first in mergeAdapter, so their position is the brochure index; the
		// branch rows after them open nothing here.
		if (position >= brochures.size()) return;
		BrochuresPortraitItem item = brochures.get(position);
		// Only brochure and advertisement rows open the browser; other item types do nothing on
		// click.
		if (item.type == ItemType.BROCHURE || item.type == ItemType.ADVERTISEMENT) {
			BrowserBundle bundle = new BrowserBundle(item.brochure);
			// The browser opens at the first page that matched, with the full set of matching
			// pages passed along.
			bundle.startingPageNumber = item.brochure.getFirstMatchingPageNumber();
			bundle.matchingPages = item.brochure.matchingPages;
			BrowserActivity.open(activity, TAG, bundle);
		}
	}

	/**
	 * The zone group the request was made with comes back as optionalArg and selects which parse
	 * runs. The return value is the parser's success flag.
	 */
	OnStringRequestListener brochuresRequestListener = new OnStringRequestListener() {

		@Override
		public boolean onResult(String result, Object optionalArg) {
			boolean allSuccess = false;
			ZoneGroup zone = null;
			if (optionalArg instanceof ZoneGroup)
				zone = (ZoneGroup) optionalArg;
			// Preferences are read again on every result, so a changed setting applies to the next
			// load.
			boolean showExpiredBrochures = appPrefs.showExpiredBrochures();
			Stack<Integer> watchedBrochures = appPrefs.getWatchedBrochures();

			pbProgress.setVisibility(View.GONE);

			if (zone == ZoneGroup.ANDROID_ALL) {
				allSuccess = portraitBrochuresJsonParser
						.parseMerchantsBrochuresWithoutAdvertisements(result, merchantId,
								showExpiredBrochures, watchedBrochures);

				// Load related content if there are no brochures and no branches
				if (branches.size() == 0 && brochures.size() == 0) {
					// Uses this same listener, so the reply comes back into onResult with the
					// related-content zone.
					dataProvider.getBrochures(brochuresRequestListener, ZoneGroup.A_RELATED_CONTENT_01);
				} else {
					if (scrollToBranches)
						listView.setSelection(brochures.size() > 1 ? brochures.size() - 1 : 0);
					tvNoResults.setVisibility(View.GONE);
				}
			} else if (zone == ZoneGroup.A_RELATED_CONTENT_01) {
				allSuccess = portraitBrochuresJsonParser
						.parseMerchantsRelatedContentWithoutAdvertisements(result,
								showExpiredBrochures, watchedBrochures);
				// The no-results text is shown only when even the related content left both lists
				// empty.
				if (branches.size() == 0 && brochures.size() == 0) {
					tvNoResults.setVisibility(View.VISIBLE);
				} else {
					tvNoResults.setVisibility(View.GONE);
				}
			}

			LOG.v(TAG, "brochures: " + brochures.toString());
			brochuresAdapter.notifyDataSetChanged();
			return allSuccess;
		}

		@Override
		public void onError(AjaxStatus status, ErrorType errorStatus,
				AQCallback<String> callback) {
			// The retry dialog gets the failed callback so it can run the same request again.
			ajaxCallbackStringRetryDialog(callback, getString(R.string.dialog_error_title),
					getString(R.string.old_local_data_reason_no_internet));
		}
	};

	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listView != null) {
				// Returns -1 when the clicked view is not inside the list.
				int position = listView.getPositionForView(v);
				if (position != -1) {
					BrochureItem brochure = brochures.get(position).brochure;

					switch (v.getId()) {
					case R.id.favorite_icon:
						LOG.v(TAG, "Clicked position ivFavoriteButton" + position);

						// Switch isFavorite in memory only
						selectMerchantAsFavorite(brochure.merchantId, !brochure.isFavorite);
						// Because every brochure of this merchant was flipped, brochure.isFavorite
						// already holds the new state, and that new state is what gets sent to the
						// server.
						brochuresAdapter.notifyDataSetChanged();

						// Set merchant as favorite on server
						setFavorite(brochure.merchantId, brochure.isFavorite, position);
						break;
					case R.id.all_merchants_button:
					case R.id.tvSelect:
						LOG.v(TAG, "Clicked position tvBranches" + position);
						BranchesActivity.openForMerchant(getActivity(), brochure.merchantName,
								brochure.merchantId);
						break;
					}
				}
			}
		}
	};

	/**
	 * Sets the flag on every brochure of the merchant, not only the clicked one, so all its rows
	 * show the same state. Items with no brochure are skipped.
	 */
	final void selectMerchantAsFavorite(int merchantId, boolean isFavorite) {
		// Switch isFavorite in memory
		for (BrochuresPortraitItem item : brochures) {
			if (item.brochure != null && item.brochure.merchantId == merchantId) {
				item.brochure.isFavorite = isFavorite;
			}
		}

	}

	/**
	 * On success nothing more happens, as the change was already made in memory; on error the
	 * change is undone and a retry dialog is offered.
	 */
	final void setFavorite(int merchantId, final boolean isFavorite, final int position) {
		// Set merchant as favorite on server
		dataProvider.setFavoriteMerchant(new OnRequestListener() {

			@Override
			public boolean onResult(JSONObject result, Object optionalArg) {
				return true;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorStatus,
					AQCallback<JSONObject> callback) {
				// Switch isFavorite in memory back
				selectMerchantAsFavorite(merchantId, !isFavorite);
				brochuresAdapter.notifyDataSetChanged();
				ajaxCallbackRetryDialog(callback, getString(R.string.dialog_error_title),
						getString(R.string.old_local_data_reason_no_internet));
			}
		}, merchantId, isFavorite);
	}

}
