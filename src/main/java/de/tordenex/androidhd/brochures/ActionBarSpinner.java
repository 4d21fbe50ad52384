/*
 * Shows either a dropdown spinner or a plain title in the action bar, depending on whether the
 * given menu id appears in BROCHURES_ACTIONBAR_DROPDOWN. The constructor finds that id's index,
 * and update() uses it to choose the mode. In spinner mode the current entry is preselected. Each
 * selection is mapped back to an id and passed to the activity's sliding menu fragment, with a
 * Flurry event when a different entry was chosen.
 */
package de.tordenex.androidhd.brochures;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresSpinnerAdapter;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.ui.SlidingMenuListFragment;
import de.tordenex.androidhd.ui.SlidingMenuListFragment.Id;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionBarSpinner {

	private static final String TAG = ActionBarSpinner.class.getSimpleName();

	private final String categoryName;
	private final ActionBar actionBar;
	/**
	 * Index of the id in the dropdown list, or -1 when the id is absent; update() uses it to
	 * choose between spinner and title.
	 */
	final int positionInList;
	final HomeActivity activity;

	public ActionBarSpinner(final HomeActivity activity,
			final SlidingMenuListFragment.Id id, final String categoryName) {

		// get Actionbar title switch
		actionBar = activity.getSupportActionBar();

		// find rowId of menu element with given id
		positionInList = getMenuIdPosition(BrochuresConst.BROCHURES_ACTIONBAR_DROPDOWN, id);

		this.activity = activity;
		this.categoryName = categoryName;

		LOG.v(TAG, "ActionBarTitleAndMenu() positionInList: " + positionInList
				+ "categoryId:" + id);
	}

	public void update() {

		if (positionInList >= 0) {
			// pulldown item found

			activity.setTitle("");
			// enable dropdown
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar
					.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			// create pulldown menu
			BrochuresSpinnerAdapter adapter = new BrochuresSpinnerAdapter(
					activity, BrochuresConst.BROCHURES_ACTIONBAR_DROPDOWN);

			LayoutInflater inflater = activity.getLayoutInflater();

			Spinner spinner = (Spinner) inflater.inflate(
					R.layout.brochures_pulldown_menu, null);
			
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long rowId) {
					
					// The spinner's adapter is built from the same list, so a spinner position
					// indexes directly back to its id.
					final Id id = BrochuresConst.BROCHURES_ACTIONBAR_DROPDOWN.get(position);

					// Picking the entry this bar was built for skips the analytics event, but
					// selectMenuItem below still runs.
					if (positionInList != position) {

						SlidingMenuItem menuItem = SlidingMenuListFragment.MENU_LIST_MAP
								.get(id);
						if (menuItem != null) {
							sendFlurryStatistics(menuItem.label);
						}
					}

					// move to category (and if neccessary, change position on the slidingmenu)
					activity.slidingMenuFragment.selectMenuItem(id, false);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			actionBar.setCustomView(spinner);
			actionBar.setDisplayShowCustomEnabled(true);

			// Preselects the current category, so the spinner opens on the entry that matches
			// positionInList.
			spinner.setSelection(positionInList);

		} else {
			// no pulldown item found, remove pulldown item
			actionBar.setDisplayShowCustomEnabled(false);
			activity.setTitle(categoryName);
		}
	}

	private int getMenuIdPosition(
			final ArrayList<SlidingMenuListFragment.Id> idList, 
			final SlidingMenuListFragment.Id id) {

		for (int i = 0; i < idList.size(); i++) {
			// Compares by reference and returns the first match; for example, with list [A, B, C]
			// and id B, the result is 1.
			if (idList.get(i) == id) {
				return i;
			}
		}
		return -1;
	}

	final void sendFlurryStatistics(final String item) {

		final Map<String, String> parameters = new HashMap<String, String>();
		// Sends the label under the single key "menu_item" with the "actionbar_dropdown" event.
		parameters.put("menu_item", item);

		FlurryAgent.logEvent("actionbar_dropdown", parameters);
	}
}
