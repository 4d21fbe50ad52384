/*
 * Receives search intents and shows their results. handleIntent, called from onCreate and
 * onNewIntent, reads the query and replaces the container's fragment with a
 * BrochuresSearchFragment that receives it under "searchQuery". onCreateOptionsMenu sets up the
 * action-bar search view through ActionBarHelper. onResume clears that view and restyles the
 * caption 100 ms later. The home button starts the declared parent activity with CLEAR_TOP.
 */
package de.tordenex.androidhd.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.brochures.BrochuresSearchFragment;
import de.tordenex.androidhd.util.ActionBarHelper;
import de.tordenex.androidhd.util.LOG;

public class SearchActivity extends SherlockBaseFragmentActivity {
	private static final String TAG = SearchActivity.class.getSimpleName();

	private ActionBar actionBar;
	private SearchView searchView;
	private LinearLayout llContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.v(TAG, "onCreate");

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.mp_ic_action_search);
		actionBar.setBackgroundDrawable(null);

		setContentView(R.layout.act_search);
        llContainer = (LinearLayout) findViewById(R.id.act_search_container);
		
		// The launching intent is handled here, and later ones arrive through onNewIntent.
		handleIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		LOG.v(TAG, "onNewIntent");
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Handling intent data
	 */
	protected void handleIntent(Intent intent) {
		// Check if this intent is the result of a search
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Get the search query...
			String query = intent.getDataString();
			// Prefers the intent's data string and falls back to the typed query extra. If both
			// are absent, the fragment receives a null query.
			if (query == null)
				query = intent.getStringExtra(SearchManager.QUERY);

			final Bundle searchBundle = new Bundle();
			searchBundle.putString("searchQuery", query);
			LOG.v(TAG, "search for:" + query);
			
			Fragment fragment = new BrochuresSearchFragment();
			fragment.setArguments(searchBundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Replace swaps out any previous result fragment, and without a back-stack entry, back
			// leaves the activity instead of stepping through earlier searches.
			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.act_search_container, fragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.search, menu);

		// Get the SearchView
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Kept in a field so onResume can reset it; it stays null until the menu has been created.
		searchView = (SearchView) searchItem.getActionView();
		ActionBarHelper.createOptionsMenu(searchItem, searchView, this);

		return super.onCreateOptionsMenu(menu);
	}



	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean status = false;
		// The parent intent is built before the switch for every selected item, so the manifest
		// has to declare a parent activity for this one.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		switch (item.getItemId()) {
		case android.R.id.home:
			LOG.v(TAG, "test" + upIntent.getAction());
			startActivity(upIntent);
			status = true;
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}
		return status;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The null check covers an onResume that runs before the menu exists. Clearing focus and
		// text stops a return to this screen from reopening the keyboard with the old query.
		if (searchView != null) {
			searchView.setFocusable(false);
			searchView.clearFocus();
			searchView.setQuery("", false);
		}
		
		// The styling is posted on a new Handler on the main thread and runs 100 ms later, after
		// the resume has completed.
		new Handler().postDelayed(new StyleCaptionTask(this), 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A Runnable that holds the activity and applies ActionBarHelper's caption styling to its
	 * support action bar.
	 */
	static class StyleCaptionTask implements Runnable {
		final SearchActivity searchActivity;

		StyleCaptionTask(SearchActivity searchactivity) {
			searchActivity = searchactivity;
		}

		public void run() {
			ActionBarHelper.styleCaption(searchActivity, searchActivity.getSupportActionBar());
		}
	}
}
