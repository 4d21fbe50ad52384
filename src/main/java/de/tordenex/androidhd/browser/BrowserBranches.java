/*
 * Drives a branches panel that is hidden at construction and holds a loading text until an answer
 * arrives. initializeBranches asks DataProvider for the nearest branches of the content and then
 * either fills the list or shows an info text for an empty answer or an error. show, hide and
 * hideAfterDelay share one handler and one hide runnable, so showing or hiding cancels a delayed
 * hide that is still pending. show also logs a Flurry event with the merchant name and id.
 */
package de.tordenex.androidhd.browser;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrowserBranchesAdapter;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.NearestBranchesInfo;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The panel of the branches nearest to the user for the open brochure: the list and text of the
 * browser_branches layout included as iBranches, which is hidden until show().
 */
public class BrowserBranches {
	private static final String TAG = BrowserBranches.class.getSimpleName();
	/**
	 * Built without a looper argument, so it is bound to the constructing thread and the delayed
	 * hide runs there.
	 */
	final Handler handler = new Handler();
	private final BrowserActivity activity;
	private final DataProvider dataProvider;
	private final int merchantId;
	private final String merchantNameNormalized;
	private final View iBranches;
	private final TextView tvInfo;
	private final ListView lvBranches;

	/**
	 * A single instance, so removeCallbacks can cancel exactly the hide that is pending.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public BrowserBranches(BrowserActivity activity, AQuery aq, DataProvider dataProvider, int merchantId, int contentId,
			String merchantNameNormalized, View iBranches) {
		this.activity = activity;
		this.dataProvider = dataProvider;
		this.merchantId = merchantId;
		this.merchantNameNormalized = merchantNameNormalized;
		this.iBranches = iBranches;

		// The loading text stays visible until the request answers.
		tvInfo = (TextView) iBranches.findViewById(R.id.tvNoResults);
		tvInfo.setText("Filialen werden geladen...");
		tvInfo.setVisibility(View.VISIBLE);
		lvBranches = (ListView) iBranches.findViewById(R.id.lvBranches);
		// The panel starts hidden, and only show() makes it visible.
		iBranches.setVisibility(View.GONE);
	}

	public void initializeBranches(ContentDetails content) {
		LOG.v(TAG, "initializeBranches(" + content.contentId + ")");
		dataProvider.getNearestBranchesForBrochure(new DataProvider.OnGetNearestBranchesInfoRequestListener() {
			@Override
			public void onResult(NearestBranchesInfo nearestBranches) {
				// An empty array replaces the loading text with a no-results text; otherwise the
				// text is hidden. The adapter is set in both cases, so an empty answer also
				// replaces any earlier list.
				if (nearestBranches.data.length == 0) {
					tvInfo.setText("Leider wurden keine Filialen in Deiner Nähe gefunden.");
					tvInfo.setVisibility(View.VISIBLE);
				} else {
					tvInfo.setVisibility(View.GONE);
				}
				lvBranches.setAdapter(new BrowserBranchesAdapter(activity, nearestBranches.data));
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorType) {
				// On error only the text changes, and the list keeps whatever adapter it had.
				tvInfo.setText("Leider wurden keine Filialen in Deiner Nähe gefunden. Probleme mit Internetverbindung.");
				tvInfo.setVisibility(View.VISIBLE);
			}
		}, content.contentId, 10);
	}

	public void show() {
		// Cancels a pending delayed hide so it cannot close the panel that was just shown.
		handler.removeCallbacks(hideRunnable);
		iBranches.setVisibility(View.VISIBLE);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("merchantName", merchantNameNormalized);
		parameters.put("merchantId", String.valueOf(merchantId));
		// Logged on every call, even when the panel is already visible.
		FlurryAgent.logEvent(GlobalVars.FLURRY_EVENT_BROCHURE_OPEN_BRANCHES, parameters);
	}

	public void hide() {
		handler.removeCallbacks(hideRunnable);
		iBranches.setVisibility(View.GONE);
	}

	public void hideAfterDelay(long delayMillis) {
		handler.removeCallbacks(hideRunnable);
		// Cancelling first keeps only one hide pending, so a second call restarts the delay
		// instead of adding another hide.
		handler.postDelayed(hideRunnable, delayMillis);
	}

	public boolean isVisible() {
		// INVISIBLE counts as not visible here, the same as GONE.
		return iBranches.getVisibility() == View.VISIBLE;
	}
}
