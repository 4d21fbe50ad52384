/*
 * Base list fragment for a portrait list of brochure rows: on attach it gathers app state,
 * preferences and a data provider, on create it reads the category from its arguments, and on view
 * creation it inflates the list layout or reuses one saved view. brochuresList is the shared store
 * that the parser fills and that the adapter, click handlers and scroll helpers all index by list
 * position. A favorite tap flips every row of the merchant, sends the change and rolls it back on
 * error; a successful change triggers a cache reload on the next pause. The list is hidden on stop
 * and shown again 50 ms after resume, and an expired brochure session clears cached brochures and
 * reselects the start screen.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortraitAdapter;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresPortraitItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.PortraitBrochuresJsonParser;
import de.tordenex.androidhd.ui.BranchesActivity;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.ui.SherlockBaseListFragment;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;

import org.json.JSONObject;

import java.util.LinkedList;

public abstract class BrochuresPortraitBaseFragment extends SherlockBaseListFragment {
	static final String TAG = BrochuresPortraitBaseFragment.class.getSimpleName();

	/**
	 * Rows in adapter order; the parser is handed this same list object, and clicks and scrolling
	 * look rows up by list position, so it has to stay in step with what the adapter shows.
	 */
	protected LinkedList<BrochuresPortraitItem> brochuresList = new LinkedList<BrochuresPortraitItem>();
	protected SparseArray<CategoryItem> categoriesList = new SparseArray<CategoryItem>();
	protected AQuery aq;
	protected int categoryId;
	protected Activity activity;
	protected ProgressBar pbProgress;
	protected GlobalVars appState;
	protected AppPreferences appPrefs;
	protected ScaleTypeTopCropImageView ivBackgroundImage;
	protected BrochuresBundle brochuresBundle;
	protected PortraitBrochuresJsonParser brochuresParser;
	protected TextView tvNoResults;
	protected LoaderManager loadManager;
	protected ListView listView;
	protected BrochuresPortraitAdapter brochuresAdapter;
	protected DataProvider dataProvider;
	protected View savedView;
	/**
	 * Time of the last accepted item open; it is seeded with the creation time, so taps within the
	 * first second after construction are ignored as well.
	 */
	private long lastTimeClickMilli = System.currentTimeMillis();
	/**
	 * Reset on every view creation and cleared by the subclass after its first finished load, so
	 * only that first load scrolls back to the top.
	 */
	protected boolean isFragmentJustOpened = true;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// These helpers are built here because onCreate already reads appState, before any view
		// exists.
		this.activity = activity;
		appPrefs = new AppPreferences(activity.getApplicationContext());
		appState = ((GlobalVars) activity.getApplicationContext());
		aq = new AQuery(activity);
		dataProvider = new DataProvider(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		loadManager = getLoaderManager();
		LOG.v(TAG, "onCreate");
		final Bundle args = getArguments();
		// Without a serialized bundle in the arguments, a default bundle supplies the category id.
		if (args != null && args.getSerializable(BrochuresBundle.class.getName()) != null) {
			brochuresBundle = (BrochuresBundle) args.getSerializable(BrochuresBundle.class.getName());
			categoryId = brochuresBundle.categoryId;
		} else {
			brochuresBundle = new BrochuresBundle();
			categoryId = brochuresBundle.categoryId;
		}
		// The parser keeps a reference to brochuresList, so its parse calls in subclasses fill
		// this fragment's list directly.
		brochuresParser = new PortraitBrochuresJsonParser(brochuresList, brochuresBundle,
				appState.getBrochures(ZoneGroup.ANDROID_BROCHURE_HL));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView()");
		if (activity instanceof HomeActivity) {
			// Add spinner to ActionBar to select other category
			ActionBarSpinner spinner = new ActionBarSpinner((HomeActivity) activity, brochuresBundle.menuId, brochuresBundle.categoryName);
			spinner.update();
		}
		View v;
		// A reused view keeps the child view fields found when it was first inflated; they are
		// only looked up on a fresh inflate.
		if (this.savedView != null) {
			v = this.savedView;
		} else {
			v = inflater.inflate(R.layout.brochures_portrait_fragment, container, false);
			ivBackgroundImage = (ScaleTypeTopCropImageView) v.findViewById(R.id.ivBackgroundImage);
			pbProgress = (ProgressBar) v.findViewById(R.id.pbProgress);
			tvNoResults = (TextView) v.findViewById(R.id.tvNoResults);
			listView = (ListView) v.findViewById(android.R.id.list);
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LOG.v(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		isFragmentJustOpened = true;
	}

	protected OnClickListener buttonsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listView != null) {
				// Maps the clicked button back to its row; -1 means the view is no longer part of
				// the list, and the click is dropped.
				int position = listView.getPositionForView(v);
				if (position != -1) {
					BrochureItem brochure = brochuresList.get(position).brochure;
					switch (v.getId()) {
						case R.id.favorite_icon:
							LOG.v(TAG, "Clicked position ivFavoriteButton" + position);
							// The UI is switched at once and the request is sent afterwards.
							// brochure.isFavorite already holds the new state when it is passed on,
							// and onError rolls it back.
							selectMerchantAsFavorite(brochure.merchantId, !brochure.isFavorite);
							brochuresAdapter.notifyDataSetChanged();
							setFavorite(brochure.merchantId, brochure.isFavorite, position);
							break;
						// Both buttons lead to the same branches screen for the row's merchant and
						// content id.
						case R.id.all_merchants_button:
						case R.id.llBranchesButton:
							LOG.v(TAG, "Clicked position tvBranches" + position);
							BranchesActivity.openForBrochure(getActivity(), brochure.merchantName, brochure.contentId);
							break;
					}
				}
			}
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LOG.v(TAG, "Click position:" + position);
		BrochuresPortraitItem item = brochuresList.get(position);
		if (item.type == BrochuresPortraitItem.ItemType.BROCHURE
				|| item.type == BrochuresPortraitItem.ItemType.ADVERTISEMENT) {
			long currentTimeMilli = System.currentTimeMillis();
			// Debounce: with a last accepted open at 5000 ms, a tap at 5800 ms is ignored and one
			// at 6001 ms opens the browser.
			if (currentTimeMilli - 1000 > lastTimeClickMilli) {
				lastTimeClickMilli = currentTimeMilli;
				BrowserBundle browserBundle = new BrowserBundle(item.brochure);
				// The browser starts on the first page that matched, and it also gets the full set
				// of matching pages.
				browserBundle.startingPageNumber = item.brochure.getFirstMatchingPageNumber();
				browserBundle.matchingPages = item.brochure.matchingPages;
				BrowserActivity.open(activity, TAG, browserBundle);
			}
		} else if (brochuresList.get(position).type == BrochuresPortraitItem.ItemType.FOOTER) {
			((HomeActivity) activity).slidingMenuFragment.selectMenuItemForCategory(-3);
		} else if (brochuresList.get(position).type == BrochuresPortraitItem.ItemType.MORE) {
		}
	}

	/**
	 * Sets the flag on every row with this merchant id, not only the tapped one, so all rows of
	 * the merchant show the same state; rows without a brochure are skipped.
	 */
	protected void selectMerchantAsFavorite(int merchantId, boolean select) {
		for (BrochuresPortraitItem item : brochuresList) {
			if (item.brochure != null) {
				if (item.brochure.merchantId == merchantId) {
					item.brochure.isFavorite = select;
				}
			}
		}
	}
	
	protected void setFavorite(final int merchantId, final boolean isFavorite, final int position) {
		dataProvider.setFavoriteMerchant(new OnRequestListener() {

			@Override
			public boolean onResult(JSONObject json, Object tag) {
				
				// Only marks the change; the cache reload happens once, in onPause.
				favoriteStateChanged = true;
				
				return true;
			}
			
			@Override
			public void onError(AjaxStatus status, ErrorType error, AQCallback<JSONObject> callback) {
				// Restores the previous state of every row of the merchant before offering a retry.
				selectMerchantAsFavorite(merchantId, !isFavorite);
				brochuresAdapter.notifyDataSetChanged();
                ajaxCallbackRetryDialog(callback, getString(R.string.err_parser_title), getString(R.string.err_connection));
            }
		}, merchantId, isFavorite);
	}

	boolean favoriteStateChanged;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the rows from the shared items after a started activity returns a result.
		brochuresAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LOG.v(TAG, "onDestroyView()");
		super.onDestroyView();
		// The saved view is reused by onCreateView, and a view can only have one parent, so it is
		// detached from its old container here.
		if (savedView != null) {
			ViewGroup parent = (ViewGroup) savedView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (favoriteStateChanged) {
			// Reloads once per pause, however many favorites were changed, then clears the flag.
			dataProvider.reloadCachedBrochuresAndMerchants();	
			favoriteStateChanged = false;
		}
		
	}

	@Override
	public void onStop() {
		LOG.v(TAG, "onStop()");
		// Hidden while stopped; onResume makes it visible again 50 ms later.
		listView.setVisibility(View.INVISIBLE);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		LOG.v(TAG, "onResume()");
		super.onResume();
		if(ivBackgroundImage!=null) ivBackgroundImage.setImageResource(R.drawable.background_hd);
		// On an expired session the cached brochures are dropped, listeners are told of the
		// change, and the start screen's menu entry is selected again.
		if (appState.doesBrochuresViewExpirationTimePassed()) {
			LOG.i(TAG, "Brochures lifetime expired. Refetching from server. (expiration time:30)");
			appState.resetBrochuresSession();
			dataProvider.removeCachedBrochures();
			dataProvider.notifyBrochuresChanged();
			((HomeActivity)activity).slidingMenuFragment.selectMenuItem(appPrefs.getStartScreen());
		}
		hideKeyboard();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
			}
		}, 50);
	}

	private void hideKeyboard() {
		// Any failure, such as a window with no focused view, is ignored, and the keyboard then
		// stays as it is.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the merchant id of the row that counts as on top. If the first child is 200 px high
	 * and scrolled 120 px up, 100 - 120 is not above 0, so the next position is taken; a position
	 * past the list's end returns 0.
	 */
	public int getFirstVisibleMerchantId() {
		int merchantId = 0;
		if (listView != null) {
			int position = 0;
			View element = listView.getChildAt(0);
			int top = 0;
			if (element != null) {
				top = -element.getTop();
			}
			// With no child at all, top stays 0 and height 1; 1 / 2 - 0 is 0, which is not above
			// 0, so the first visible position plus one is used.
			int height = 1;
			if (element != null) {
				height = element.getHeight();
			}
			// if half of the first element is visible
			boolean isMoreThanHalfVisible = ((height / 2) - top > 0);
			if (isMoreThanHalfVisible) {
				position = listView.getFirstVisiblePosition();
			} else {
				position = listView.getFirstVisiblePosition() + 1;
			}
			if (position < brochuresList.size()) {
				merchantId = brochuresList.get(position).merchantId;
			}
		}
		return merchantId;
	}
	
	/**
	 * A non-zero id selects the first row with that merchant, and if no row matches nothing
	 * changes; 0 scrolls to the top.
	 */
	public void scrollToMerchantId(int merchantId) {
		if (listView != null) {
			if (merchantId != 0) {
				int position = 0;
				for (BrochuresPortraitItem item : brochuresList) {
					if (item.merchantId == merchantId) {
						listView.setSelection(position);
						break;
					}
					position++;
				}
			} else {
				// Posted to the list's queue so the selection runs after the current UI work, such
				// as an adapter refresh that has just been triggered.
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			}
		}
	}
}
