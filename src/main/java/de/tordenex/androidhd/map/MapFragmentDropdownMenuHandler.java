/*
 * Fills the action bar's list navigation with categories, starting with an "Alle" entry and
 * fetching the rest through DataProvider. When the reply arrives, it rebuilds the list, attaches
 * the adapter and the given listener, and restores the saved position. getDropDownMenuItem maps a
 * selected position back to its CategoryItem.
 */
package de.tordenex.androidhd.map;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.adapter.MapSpinnerAdapter;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

class MapFragmentDropdownMenuHandler {

	private final static String TAG = MapFragmentDropdownMenuHandler.class.getSimpleName();

	final ArrayList<CategoryItem> categoriesList = new ArrayList<CategoryItem>();
	final MapSpinnerAdapter dropdownMenuAdapter;

	public MapFragmentDropdownMenuHandler(Context context, final ActionBar bar, final OnNavigationListener navigationListener, final int selectedCategoryPosition) {

		DataProvider dataProvider = new DataProvider(context);

		// The "Alle" entry with id -1 is added first, here and after each reload.
		categoriesList.add(new CategoryItem(-1, "Alle", "", false));
		dropdownMenuAdapter = new MapSpinnerAdapter(categoriesList, context);

		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		dataProvider.getCategories(new DataProvider.OnRequestListener() {

			@Override
			public void onError(AjaxStatus status, DataProvider.ErrorType errorDescription, AQCallback<JSONObject> cb) {
			}

			@Override
			public boolean onResult(JSONObject jsonCategories, Object obj) {
				// Cleared and reseeded so a repeated result does not duplicate entries.
				categoriesList.clear();
				categoriesList.add(new CategoryItem(-1, "Alle", "", false));
				boolean result = JsonParser.parseCategories(jsonCategories.toString(), categoriesList);
				dropdownMenuAdapter.notifyDataSetChanged();
				// Callbacks are attached only after the list is complete, then the saved position
				// is selected.
				bar.setListNavigationCallbacks(dropdownMenuAdapter, navigationListener);
				bar.setSelectedNavigationItem(selectedCategoryPosition);
				return result;
			}

		});

	}

	/**
	 * Positions outside the list give null instead of an exception.
	 */
	public CategoryItem getDropDownMenuItem(int itemPosition) {
		CategoryItem category = null;

		try {
			category = categoriesList.get(itemPosition);
		} catch (IndexOutOfBoundsException e) {
		}
		return category;
	}

}
