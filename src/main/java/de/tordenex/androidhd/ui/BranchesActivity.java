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
import de.tordenex.androidhd.home.TordeNexUri;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.util.ActionBarHelper;
import de.tordenex.androidhd.util.LOG;

/**
 * Hosts a single BranchesFragment chosen by merchant, brochure or branch id, opened from inside
 * the app or through VIEW intents.
 */
public class BranchesActivity extends SherlockBaseFragmentActivity {
	private static final String TAG = BranchesActivity.class.getSimpleName();
	
	private ActionBar actionBar;
	protected GlobalVars appState;

	/**
	 * Open class with given merchant id
	 * @param from caller context
	 * @param merchantId int
	 * @param merchantName String
	 */
	public static void openForMerchant(Context from, String merchantName, int merchantId){
		Intent intent = new Intent(from, BranchesActivity.class);
		// keep only one instance of this class on top of the stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// set parameters
		intent.putExtra("merchantName", merchantName);
		intent.putExtra("merchantId", merchantId);
		// call class
		from.startActivity(intent);
	}

	/**
	 * Open class with given brochure id
	 * @param from caller context
	 * @param merchantName String
	 * @param contentId int
	 */
	public static void openForBrochure(Context from, String merchantName, int contentId){
		Intent intent = new Intent(from, BranchesActivity.class);
		// keep only one instance of this class on top of the stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// set parameters
		intent.putExtra("merchantName", merchantName);
		intent.putExtra("contentId", contentId);
		// call class
		from.startActivity(intent);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.v(TAG, "onCreate");
		setContentView(R.layout.activity_branches);

		actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.top_bar_settings_icon);
		actionBar.setBackgroundDrawable(null);

		this.appState = (GlobalVars) getApplicationContext();

		handleIntent(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.v(TAG, "onNewIntent");
		// Stores the new intent so later getIntent() calls, such as the one passed to the location
		// dialog, see it instead of the first one.
		setIntent(intent);
		handleIntent(intent);
	}
	
	/**
	 * Handle incoming events
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction()) ) {
				// handle outside events (VIEW intents)
				handleActionViewIntent(intent);
			} else{ 
				//handle event from merchant or brochures detail screen
				int contentId = intent.getIntExtra("contentId", 0);
				int merchantId = intent.getIntExtra("merchantId", 0);
				String title = intent.getStringExtra("merchantName");
				
				// A merchant id takes priority. With neither extra set, the brochure fragment is
				// loaded with contentId 0.
				if (merchantId != 0) {
					// select branch for merchant
					loadBranchesFragmentForMerchant(merchantId, title);
				} else {				
					loadBranchesFragmentForBrochure(contentId, title);
				}
			}
		}
	}
	

	/**
	 * Handle outside events (VIEW intents)
	 * @param intent
	 */
	private void handleActionViewIntent(Intent intent) {
		Uri data = intent.getData();
		if (data == null) {
			LOG.e(TAG, "URL parsing. Enpty URI");
			return;
		}
		// parse uri
		TordeNexUri uri = new TordeNexUri(data);
		int locationId = uri.getLocationId();
		int merchantId = uri.getMerchantId();
		int branchId = uri.getBranchId();
		String title = uri.getTitle();
		String locationCityName = uri.getLocationCityName(); 
		// compare with the current location
		LocationMP locationMP = appState.getLocationMP();
		// A locationId of 0 means the URI has no location. Only a different nonzero location opens
		// the dialog, and then no fragment is loaded here.
		if (locationId != 0 && !locationMP.isEqual(locationId)) {
			LocationProviderMP providerMP = new LocationProviderMP(this);
			// show dialog to change location
			providerMP.showChangeLocationDialog(getIntent(), locationId, locationCityName) ;
		} else {
			// branches_city_merchant
			if (data.getHost().equalsIgnoreCase("branches_city_merchant")) {
				loadBranchesFragmentForMerchant(merchantId, title);
			}
			// branch
			if (data.getHost().equalsIgnoreCase("branch")) {
				loadBranchesFragmentForBranch(branchId, title);
			}
		}
	}
	
	/**
	 * Add branches fragment for merchant
	 * @param merchantId
	 */
	private void loadBranchesFragmentForMerchant(int merchantId, String title) {
		Bundle bundle = new Bundle();
		// select branch for merchant
		actionBar.setTitle(title);
		bundle.putInt("merchantId", merchantId);
		Fragment fragment = new BranchesFragment();
		fragment.setArguments(bundle);
		// replace keeps one fragment in fmFragment, and nothing is added to the back stack, so
		// each intent swaps the previous fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.fmFragment, fragment).commit();
	}

	/**
	 * Add branches fragment for branch
	 * @param branchId
	 */
	private void loadBranchesFragmentForBranch(int branchId, String title) {
		Bundle bundle = new Bundle();
		actionBar.setTitle(title);
		bundle.putInt("branchId", branchId);
		Fragment fragment = new BranchesFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fmFragment, fragment).commit();
	}

	/**
	 * Add branches fragment for brochure
	 * @param contentId
	 */
	private void loadBranchesFragmentForBrochure(int contentId, String title) {
		Bundle bundle = new Bundle();
		actionBar.setTitle(title);
		bundle.putInt("contentId", contentId);
		Fragment fragment = new BranchesFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fmFragment, fragment).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up opens HomeActivity and finishes this one instead of returning through the
				// stack.
				HomeActivity.open(this);
		        finish();
		        result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		Handler handler = new Handler();
		// The caption is styled on a handler message 100 ms after onResume, not directly inside
		// it.
		handler.postDelayed(new Runnable() {
		    public void run() {
				ActionBarHelper.styleCaption(BranchesActivity.this, getSupportActionBar());		    	
		    }
		}, 100);
	}
}
