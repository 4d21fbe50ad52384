/*
 * Shows a list of branches loaded for whichever ids the fragment arguments carry: a merchant, a
 * single branch, or a brochure (contentId). onCreate reads the ids and wraps the shared
 * nearestBranches list in the adapter. onCreateView inflates the layout and starts one request per
 * non-zero id. The request callbacks replace the list contents, switch the progress bar and
 * no-results text, then notify the adapter so the ListView redraws from that same list instance.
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
import de.tordenex.androidhd.model.BranchItem;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.Arrays;

public class BranchesFragment extends SherlockBaseListFragment {

	static final String TAG = BranchesFragment.class.getSimpleName();

	private Activity activity;
	private AQuery aq;
	private DataProvider dataProvider;
	private AppPreferences appPrefs;

	/**
	 * Zero means no id was given; each non-zero id starts its own request in onCreateView.
	 */
	private int merchantId;
	private int branchId;
	private int contentId;

	// Attributes
	ArrayList<BranchItem> nearestBranches = new ArrayList<BranchItem>();

	// GUI elements
	private ListView lvBranches;
	TextView tvLabel;
	ProgressBar pbProgress;
	TextView tvNoResults;

	// The list adapter
	BranchesAdapter branchesAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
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

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys fall back to 0, which onCreateView treats as absent, so without
			// arguments all three stay 0 and no request is sent.
			merchantId = bundle.getInt("merchantId", 0);
			branchId = bundle.getInt("branchId", 0);
			contentId = bundle.getInt("contentId", 0);
		}

		// Create the list adapter
		branchesAdapter = new BranchesAdapter(activity, nearestBranches);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		setHasOptionsMenu(true);

		// Get GUI elements
		View view = inflater.inflate(R.layout.branches_list, container, false);
		lvBranches = (ListView) view.findViewById(android.R.id.list);
		tvLabel = (TextView) view.findViewById(R.id.branches_list_tvLabel);
		pbProgress = (ProgressBar) view
				.findViewById(R.id.branches_list_pbProgress);
		tvNoResults = (TextView) view
				.findViewById(R.id.branches_list_tvNoResults);

		// Set adapter
		lvBranches.setAdapter(branchesAdapter);

		// The three checks are independent, so arguments with merchantId 5 and contentId 7 send
		// two requests that both write nearestBranches, and the answer arriving last decides what
		// is shown.
		if (merchantId != 0) {
			initializeBranchesForMerchant(merchantId);
		}
		if (branchId != 0) {
			initializeBranch(branchId);
		}
		if (contentId != 0) {
			initializeBranchesForBrochure(contentId);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** RequestListener to handle the nearest branches request */
	private DataProvider.OnGetNearestBranchesInfoRequestListener listener = new DataProvider.OnGetNearestBranchesInfoRequestListener() {

		// Shared by the merchant and brochure requests. The list is cleared first so a result
		// replaces earlier entries instead of appending; null or empty data leaves it empty and
		// shows the no-results text.
		@Override
		public void onResult(NearestBranchesInfo nearestBranchesInfo) {
			LOG.v(TAG, "onResult()");

			pbProgress.setVisibility(View.GONE);
			nearestBranches.clear();

			if (nearestBranchesInfo.data == null
					|| nearestBranchesInfo.data.length == 0) {
				tvNoResults.setVisibility(View.VISIBLE);
			} else {
				tvNoResults.setVisibility(View.GONE);
				nearestBranches.addAll(Arrays.asList(nearestBranchesInfo.data));
			}
			// The adapter was built on nearestBranches, so changing that list in place only
			// reaches the ListView through this call.
			branchesAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(AjaxStatus status, DataProvider.ErrorType errorType) {
			LOG.w(TAG, "getNearestBranches() error or internet problem: "
					+ status.getMessage());
			// An error ends the progress and changes the label. The list keeps whatever it showed before.
			pbProgress.setVisibility(View.GONE);
			tvLabel.setText("Leider wurden keine Filialen in Deiner Nähe gefunden. Probleme mit Internetverbindung.");
		}
	};

	private void initializeBranchesForMerchant(int merchantId) {
		LOG.v(TAG, "initializeBranches(" + merchantId + ")");
		pbProgress.setVisibility(View.VISIBLE);
		// The answer is delivered to the shared listener above, which hides pbProgress again on
		// result or error.
		dataProvider.getNearestBranchesForMerchant(listener, merchantId, 10);
	}

	private void initializeBranchesForBrochure(int brochureId) {
		LOG.v(TAG, "initializeBranches(" + brochureId + ")");
		pbProgress.setVisibility(View.VISIBLE);
		// Same flow as the merchant request, keyed by the brochure's content id instead.
		dataProvider.getNearestBranchesForBrochure(listener, brochureId, 10);
	}

	private void initializeBranch(int branchId) {
		LOG.v(TAG, "initializeBranche(" + branchId + ")");
		pbProgress.setVisibility(View.VISIBLE);
		// A branch answer replaces the list with exactly one entry, so the adapter shows a single
		// row and the no-results text is hidden.
		dataProvider.getBranchInfo(new DataProvider.OnGetBrancheInfoRequestListener() {
			@Override
			public void onResult(BranchItem brancheItem) {
				LOG.v(TAG, "onResult()");
				pbProgress.setVisibility(View.GONE);
				nearestBranches.clear();
				tvNoResults.setVisibility(View.GONE);
				nearestBranches.add(brancheItem);
				branchesAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(AjaxStatus status, DataProvider.ErrorType errorType) {
				LOG.w(TAG, "getBrancheInfo() error or internet problem: "
						+ status.getMessage());
				pbProgress.setVisibility(View.GONE);
				tvLabel.setText("Probleme mit Internetverbindung.");
			}
		}, branchId);
	}
}
