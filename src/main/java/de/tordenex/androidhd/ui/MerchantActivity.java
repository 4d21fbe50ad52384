/*
 * Hosts a MerchantFragment for one merchant, taken either from extras set by open or from a VIEW
 * intent's URI. onCreate and onNewIntent both pass through handleIntent, which parses the URI for
 * ACTION_VIEW and reads extras otherwise. A URI naming another location opens a change-location
 * dialog instead of the merchant. The action bar's home button opens HomeActivity and finishes
 * this activity.
 */
package de.tordenex.androidhd.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.browser.BrowserStatistics;
import de.tordenex.androidhd.home.TordeNexUri;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.util.ActionBarHelper;
import de.tordenex.androidhd.util.LOG;

public class MerchantActivity extends SherlockBaseFragmentActivity {

	private static final String TAG = MerchantActivity.class.getSimpleName();
	private ActionBar actionBar;
	protected GlobalVars appState;

	public static void open(Context context, String merchantName,
			int merchantId, boolean scrollToBranches) {

		Intent i = new Intent(context, MerchantActivity.class);
		// With CLEAR_TOP, the activities above an existing MerchantActivity in the task are
		// cleared; onNewIntent handles the case where that instance receives the intent itself.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("merchantName", merchantName);
		i.putExtra("merchantId", merchantId);
		i.putExtra("scrollToBranches", scrollToBranches);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.v(TAG, "onCreate");
		setContentView(R.layout.activity_fragment_container);

		actionBar = super.getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.ic_title_merchants);
		actionBar.setBackgroundDrawable(null);

		appState = ((GlobalVars) getApplicationContext());
		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.v(TAG, "onNewIntent");
		// setIntent makes later getIntent calls, such as the scroll flag read in
		// loadMerchantFragment, see the new intent rather than the first one.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				handleActionViewIntent(intent);
			} else {
				// A missing merchantId falls back to 0, and this path always passes branch 0.
				loadMerchantFragment(intent.getIntExtra(
						"merchantId", 0), 0,
						intent.getStringExtra("merchantName"));
			}
		}
	}

	private void handleActionViewIntent(Intent intent) {
		Uri intentData = intent.getData();
		if (intentData == null) {
			LOG.e(TAG, "URL parsing. Enpty URI");
			return;
		} else {
			BrowserStatistics.appWillOpenUrl(intentData);

			TordeNexUri uri = new TordeNexUri(intentData);
			int customLocationId = uri.getLocationId();
			int merchantId = uri.getMerchantId();
			String merchantName = uri.getTitle();
			String customLocationCity = uri.getLocationCityName();

			LocationMP locationMP = appState.getLocationMP();
			// A non-zero location id that differs from the stored location opens the
			// change-location dialog instead of loading. Otherwise the merchant loads only when
			// the host is merchant_city, ignoring case, and any other host does nothing.
			if (customLocationId != 0 && !locationMP.isEqual(customLocationId)) {
				LocationProviderMP helper = new LocationProviderMP(this);
				helper.showChangeLocationDialog(getIntent(), customLocationId,
						customLocationCity);
			} else if (intentData.getHost().equalsIgnoreCase(
					"merchant_city")) {
				loadMerchantFragment(merchantId, 0, merchantName);
			}
		}
	}

	private void loadMerchantFragment(int merchantId, int branchId,
			String merchantName) {
		Bundle args = new Bundle();
		actionBar.setTitle(merchantName);
		args.putInt("merchantId", merchantId);
		args.putInt("branchId", branchId);
		// The scroll flag comes from getIntent rather than the handled intent's parameters; for a
		// VIEW intent without that extra it defaults to false.
		args.putBoolean("scrollToBranches", getIntent().getBooleanExtra("scrollToBranches", false));
		Fragment fr = new MerchantFragment();
		fr.setArguments(args);
		// replace swaps out any merchant fragment already in the container, so a new intent shows
		// only the latest merchant.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_main_container, fr).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes back to HomeActivity and finishes this activity; every other item is
			// passed to the superclass, whose answer is returned.
			HomeActivity.open(this);
			finish();
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		return toReturn;
	}

	@Override
	public void onResume() {
		super.onResume();
		Handler h = new Handler();
		// Each resume creates a new Handler and styles the action bar caption 100 ms later.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActionBarHelper.styleCaption(MerchantActivity.this,
						MerchantActivity.this.getSupportActionBar());

			}
		}, 100);
	}
}
