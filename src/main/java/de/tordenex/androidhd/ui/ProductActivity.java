/*
 * A product screen with an overlay action bar whose home button closes it. open() writes the
 * product id into the BrowserBundle's className and passes the bundle as an extra keyed by this
 * class's full name. onCreate prepares the AQuery, preferences, application state and DataProvider
 * fields. onNewIntent replaces the stored intent so that later getIntent() calls return the newest
 * bundle.
 */
package de.tordenex.androidhd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.util.LOG;

public class ProductActivity extends SherlockBaseFragmentActivity {

	private static final String TAG = ProductActivity.class.getSimpleName();

	private final Handler handler = new Handler();
	private ActionBar actionBar;
	private AQuery aq;
	private AppPreferences appPrefs;
	private GlobalVars appState;
	private DataProvider dataProvider;

	public static void open(Context context, String productId, BrowserBundle browserBundle) {
		Intent i = new Intent(context, ProductActivity.class);
		// Changes the caller's bundle object directly, not a copy.
		browserBundle.className = productId;
		// Removes activities stacked above an existing instance of this screen instead of adding
		// another one on top.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(ProductActivity.class.getName(), browserBundle);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product);
		
		aq = new AQuery(this);
		appPrefs = new AppPreferences(getApplicationContext());
		// The cast holds only while the manifest's application class is GlobalVars.
		appState = ((GlobalVars) this.getApplicationContext());
		
		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.mp_ic_action_brochures);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mp_action_bar_gradient_background));

		dataProvider = new DataProvider(this);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops runnables still posted on the handler so none of them run against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LOG.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.product, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen. Every item, including unknown ones, is reported as handled by
		// the return value true.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		/**
		 * Save the intent for future reference.
		 */
		setIntent(intent);
	}
}
