/*
 * Builds the panel of the search fragment: six slots for past searches and six fixed suggestions,
 * each a TextView that sends its text to the given listener when tapped. The constructor reads and
 * logs the saved history, then stores the current term in it. inflateViewStub must then be called
 * once with the fragment's view to fill both panels.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.util.LOG;

import java.util.LinkedList;

class SearchModule {

	private static final String TAG = SearchModule.class.getSimpleName();
	private LinkedList<String> searchHistory;
	private View.OnClickListener panelClickedListener;
	private Activity activity;
	private View vSearchSuggestions;

	public SearchModule(Activity activity, View.OnClickListener panelClickedListener, AppPreferences appPrefs, String searchTerm) {
		this.activity = activity;
		this.panelClickedListener = panelClickedListener;
		LinkedList<String> searchHistory = appPrefs.getSearchHistory();
		LOG.v(TAG, "Search history:" + searchHistory.toString());
		this.searchHistory = searchHistory;

		appPrefs.addToSearchHistory(searchTerm);
	}


	/**
	 * A ViewStub can be inflated only once and then leaves the view tree, so a second call on the
	 * same view finds no stub and fails.
	 */
	public void inflateViewStub(View savedView) {
		vSearchSuggestions = ((ViewStub) savedView
				.findViewById(R.id.search_suggestions_view_stub))
				.inflate();

		final LinearLayout panelSuggestions = (LinearLayout) vSearchSuggestions.findViewById(R.id.search_panel_suggestions);
		final LinearLayout panelHistory = (LinearLayout) vSearchSuggestions.findViewById(R.id.search_panel_history);
		TextView tv;

		final LayoutInflater inflater = activity.getLayoutInflater();

		// six history slots; unused slots stay empty and not clickable
		for (int i = 0; i < 6; i++) {
			tv = (TextView) inflater.inflate(R.layout.search_panel_item, null);
			String panelText = "";
			// With two saved searches, slots 0 and 1 show them, and slots 2 to 5 stay blank,
			// cannot be tapped and have no icon.
			if (i < searchHistory.size()) {
				panelText = searchHistory.get(i);
			} else {
				tv.setClickable(false);
				if (TextUtils.isEmpty(panelText)) {
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}

			tv.setText(panelText);
			// A listener would make an empty slot clickable again.
			if (i < searchHistory.size()) {
				tv.setOnClickListener(panelClickedListener);
			}
			panelHistory.addView(tv);
		}

		String rawSuggestions[] = new String[]{"Media Markt", "Wasser" , "Mütze ", "Netto", "Handy", "Cola"};

		// The loop bound matches the six fixed suggestions, and running more passes than there are
		// array entries would throw.
		for (int i = 0; i < 6; i++) {
			tv = (TextView) inflater.inflate(R.layout.search_panel_item, null);
			tv.setText(rawSuggestions[i]);
			tv.setOnClickListener(panelClickedListener);
			panelSuggestions.addView(tv);
		}

	}
}
