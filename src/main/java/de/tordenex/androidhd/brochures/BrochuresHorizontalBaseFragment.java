/*
 * Base for screens that scroll merchants and their brochures horizontally. onAttach takes the
 * activity, preferences and a DataProvider; onCreate reads the BrochuresBundle from the arguments
 * and builds a parser over the shared brochuresList. onCreateView inflates the layout, or reuses
 * savedView, and links list scrolling to a wide background image that moves at 1/40 of the list's
 * offset. Clicks open the browser, show a description dialog, toggle favorites with immediate
 * local update and server sync, or request a location. The list is hidden in onStop and shown
 * again 50 ms after onResume.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresHorizontalAdapter;
import de.tordenex.androidhd.location.LocationProviderMP;
import de.tordenex.androidhd.location.OnLocationProviderMPListener;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.CategoryItem;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchandiseItem;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.HorizontalBrochuresJsonParser;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.ui.SherlockBaseFragment;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Base class for screens showing a horizontally scrolled list of merchants and their brochures.
 */
public abstract class BrochuresHorizontalBaseFragment extends SherlockBaseFragment
		implements OnClickListener, OnLongClickListener {
	/**
	 * Bundle key for the per-position width cache, so scroll offsets survive recreation.
	 */
	protected static final String STATE_LISTVIEW_ITEMS_WIDTH = "STATE_LISTVIEW_ITEMS_WIDTH";
	protected static final String STATE_LISTVIEW_X = "STATE_LISTVIEW_X";
	private static final String TAG = BrochuresHorizontalBaseFragment.class.getSimpleName();

	protected AppPreferences appPrefs;
	protected BrochuresBundle brochuresBundle;
	protected boolean isLandscape;
	protected int categoryId;
	protected SparseArray<CategoryItem> categoriesList = new SparseArray<CategoryItem>();
	/**
	 * When set, onCreateView returns it instead of inflating, and onDestroyView detaches it from
	 * its parent.
	 */
	protected View savedView;
	protected Handler handler = new Handler();
	protected GlobalVars appState;
	protected LoaderManager loadManager;
	protected ProgressBar pbProgress;
	protected HListView hvlvList;
	protected HorizontalScrollView hsvBackgroundContainer;
	protected ScaleTypeTopCropImageView ivBackground;
	protected SherlockFragmentActivity activity;
	protected HorizontalBrochuresJsonParser brochuresParser;
	protected BrochuresHorizontalAdapter listAdapter;
	protected DataProvider dataProvider;
	/**
	 * One entry per merchant; list positions in the HListView are used directly as indexes here.
	 */
	protected LinkedList<BrochuresHorizontalItem> brochuresList = new LinkedList<BrochuresHorizontalItem>();
	/**
	 * Maps list position to the last measured child width; filled only as positions become first
	 * visible.
	 */
	private HashMap<Integer, Integer> hListViewItemWidth = new HashMap<Integer, Integer>();
	/**
	 * Starts at creation time, so a brochure click within the first second is ignored.
	 */
	private long lastTimeClickMilli = System.currentTimeMillis();
	protected boolean isFragmentJustOpened = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cleared again in onDetach; code running later must expect null.
		this.activity = getSherlockActivity();

		appState = (GlobalVars) activity.getApplicationContext();
		appPrefs = new AppPreferences(activity.getApplicationContext());
		dataProvider = new DataProvider(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the width cache saved in onSaveInstanceState.
		if (savedInstanceState != null)
			hListViewItemWidth = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(STATE_LISTVIEW_ITEMS_WIDTH);

		// Not retained, so a rotation builds a new instance and isLandscape is recomputed.
		setRetainInstance(false);
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		loadManager = getLoaderManager();
		LOG.v(TAG, "onCreate");

		// Retrieve argument data for the screen
		final Bundle bundle = getArguments();

		// Without a bundle argument a default BrochuresBundle is used; categoryId is copied from
		// whichever bundle results.
		if (bundle != null && bundle.getSerializable(BrochuresBundle.class.getName()) != null) {
			brochuresBundle = (BrochuresBundle) bundle.getSerializable(BrochuresBundle.class.getName());
			categoryId = brochuresBundle.categoryId;
		}
		else {
			brochuresBundle = new BrochuresBundle();
			categoryId = brochuresBundle.categoryId;
		}

		// The parser gets the same list and bundle instances this fragment reads.
		brochuresParser = new HorizontalBrochuresJsonParser(brochuresList, brochuresBundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		if (activity instanceof HomeActivity)
			new ActionBarSpinner((HomeActivity) activity, brochuresBundle.menuId, brochuresBundle.categoryName).update();
		View view;
		if (savedView != null)
			view = savedView;

		else {
			view = inflater.inflate(R.layout.screen_activity_brochures, container, false);

			pbProgress = (ProgressBar) view.findViewById(R.id.pbActivityMainProgress);
			hvlvList = (HListView) view.findViewById(R.id.hvlvBrochuresList);
			hsvBackgroundContainer = (HorizontalScrollView) view.findViewById(R.id.hsvBackgroundContainer);
			ivBackground = (ScaleTypeTopCropImageView) view.findViewById(R.id.ivBackground);

			hsvBackgroundContainer.setOnTouchListener(null);
			// Twice the screen width leaves room for the background to scroll sideways.
			ivBackground.setLayoutParams(new FrameLayout.LayoutParams(FuncHelper.getScreenWidth(activity) * 2, FrameLayout.LayoutParams.MATCH_PARENT));

			hvlvList.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsHListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: list scrolled 800 px moves the background 20 px; max(0, …) keeps it
					// from going negative.
					int x = Math.max(0, getHListViewScrollXPosition() / 40);
					hsvBackgroundContainer.scrollTo(x, 0);
				}
			});
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		isFragmentJustOpened = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		activity = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable(STATE_LISTVIEW_ITEMS_WIDTH, hListViewItemWidth);
		// Drops pending posts, such as the delayed show in onResume.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Estimates total scroll as the hidden part of the first child plus cached widths of all
	 * earlier positions. Example: first visible 2, left -30, widths {0:300, 1:250} gives
	 * 30+550=580. Uncached positions add nothing, so the value can be too small.
	 */
	final int getHListViewScrollXPosition() {
		View c = hvlvList.getChildAt(0);
		int scrollx = 0;

		if (c != null) {
			scrollx = -c.getLeft();
			hListViewItemWidth.put(hvlvList.getFirstVisiblePosition(), c.getWidth());

			for (int i = 0; i < hvlvList.getFirstVisiblePosition(); ++i)
				if (hListViewItemWidth.get(i) != null)
					scrollx += hListViewItemWidth.get(i);
		}

		return scrollx;
	}

	protected void selectMerchantAsFavorite(int merchantId, boolean isFavorite) {
		// Changes every BrochureItem of that merchant across all entries; other MerchandiseItem
		// types are left alone.
		for (BrochuresHorizontalItem listItem : brochuresList)
			for (MerchandiseItem item : listItem.getItems())
				if (item.merchantId == merchantId && item instanceof BrochureItem)
					((BrochureItem) item).isFavorite = isFavorite;
	}

	@Override
	public boolean onLongClick(View view) {
		// Expects the adapter to have stored a BrochureItem under the R.id.icon tag.
		final BrochureItem item = (BrochureItem) view.getTag(R.id.icon);

		BrochureDescriptionDialogFragment.showDialog(handler, getChildFragmentManager(), item, true);

		return true;
	}

	@Override
	public void onClick(final View clickedView) {
		LOG.v(TAG, "onClick(" + clickedView.getId() + ")");

		switch (clickedView.getId()) {
		case R.id.rlBrochureContainer:
		case R.id.llBrochuresPortrait2ManyBrochures:
			// Brochure item clicked
			BrowserBundle browserBundle = (BrowserBundle) clickedView
					.getTag(R.id.tagBrowseBundle);
			// For the "more brochures" tile this tag holds a category id.
			Integer categoryIdTag = (Integer) clickedView.getTag(R.id.position_merchantId);
			LOG.v(TAG, "onClick:" + browserBundle + "categoryId:" + categoryIdTag);

			// categoryTag != null means the user has clicked the "more brochures" item
			if (categoryIdTag != null) {
				// change the tile layout according to the clicked category
				listAdapter.setHasLimitedTiles(categoryIdTag, false);

				listAdapter.notifyDataSetChanged();
			}
			else {
				// Example: a click 900 ms after the last accepted one is dropped; 1500 ms later
				// opens the browser.
				long now = System.currentTimeMillis();

				// button clicked - avoid double click here
				if (now - 1000 > lastTimeClickMilli) {
					lastTimeClickMilli = now;
					BrowserActivity.open(activity, TAG, browserBundle);
				}
			}

			break;

		case R.id.icon:
		case R.id.labelContainer:
			final BrochureItem brochureItem = (BrochureItem) clickedView.getTag(R.id.icon);

			BrochureDescriptionDialogFragment.showDialog(handler, getChildFragmentManager(), brochureItem, true);
			break;

		case R.id.favorite_image:
			// Both tags must be present; unboxing a missing tag throws NullPointerException.
			final int merchantId = (Integer) clickedView.getTag(R.id.position_merchantId);
			final boolean currentFavoriteState = (Boolean) clickedView.getTag(R.id.isFavorite);
			LOG.v(TAG, "favoriteClickListener:" + merchantId);

			// Mutate client cached data to immediately show in ui
			selectMerchantAsFavorite(merchantId, !currentFavoriteState);
			listAdapter.notifyDataSetChanged();

			// Server sync
			dataProvider.setFavoriteMerchant(new OnRequestListener() {
				@Override
				public boolean onResult(JSONObject json, Object parsedData) {
					// Marks that onPause must reload cached brochures and merchants.
					favoriteStateChanged = true;

					return true;
				}

				@Override
				public void onError(AjaxStatus status, ErrorType errType, AQCallback<JSONObject> cb) {
					// Undo client favorite update & show error
					selectMerchantAsFavorite(merchantId, currentFavoriteState);
					listAdapter.notifyDataSetChanged();
					// Offers a retry through the failed request's callback.
					ajaxCallbackRetryDialog(cb, getString(R.string.marker_favorites_merchant_request_error),
							getString(R.string.marker_current_favorites_request_error));
				}
			},
					merchantId, !currentFavoriteState);
			break;
		case R.id.locationSortContainer:
		case R.id.tvZipAddressFillerRefresh:
			// Requires the host to be a HomeActivity, or the cast throws. Kept here, since the
			// location can come after onDetach has cleared activity.
			final HomeActivity homeActivity = (HomeActivity) activity;
			// The progress bar shown here is hidden on both success and failure; a zip result is
			// ignored.
			new LocationProviderMP(homeActivity, new OnLocationProviderMPListener() {
				@Override
				public void onGotLocation(LocationMP location, long responseMilli) {
					hideProgressBar();
					homeActivity.updateLocation(location);
				}

				@Override
				public void onGotZipForCity(String zip) {
				}

				@Override
				public void onGettingLocationFailure(boolean isLocationProviderEnabled) {
					hideProgressBar();
				}
			}).requestGPSLocationWithTimeOutDialog(showProgressBar(), appState.getLocation());
			break;
		default:
			break;
		}
	}

	/**
	 * Set by a successful favorite sync and cleared in onPause after one reload.
	 */
	boolean favoriteStateChanged;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the list after returning from another activity, e.g. the browser.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (savedView != null) {
			// removeAllViews clears every child of that parent, not only savedView, so the view
			// can be attached again.
			ViewGroup vg = (ViewGroup) savedView.getParent();

			if (vg != null)
				vg.removeAllViews();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (favoriteStateChanged) {
			dataProvider.reloadCachedBrochuresAndMerchants();
			favoriteStateChanged = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hidden until onResume shows the list again
		hvlvList.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set the top background image
		if (ivBackground != null) {
			// Below a 2048 texture limit the normal image is used, otherwise the panoramic one;
			// both arrays share the same preference index.
			if (appPrefs.getOpenGlTextureSizeLimit() < 2048)
				ivBackground.setImageResource(GlobalVars.BACKGROUNDS[appPrefs.getBackgroundImageId()]);

			else
				ivBackground.setImageResource(GlobalVars.BACKGROUNDS_PANORAMIC[appPrefs.getBackgroundImageId()]);
		}

		// check if we should load brochures again due to session timeout
		if (appState.doesBrochuresViewExpirationTimePassed()) {
			LOG.i(TAG, "Brochures lifetime expired. Refetching from server. (" + "expiration time:30" + ")");

			// Clears the session and cached brochures, notifies listeners, then reselects the
			// start screen; the host must be a HomeActivity.
			appState.resetBrochuresSession();
			dataProvider.removeCachedBrochures();
			dataProvider.notifyBrochuresChanged();

			((HomeActivity) activity).slidingMenuFragment.selectMenuItem(appPrefs.getStartScreen());
		}

		hideKeyboard();

		// The 50 ms delay shows the list only after the layout has had a pass; hvlvList may
		// already be null.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hvlvList != null)
					hvlvList.setVisibility(View.VISIBLE);
			}
		}, 50);
	}

	/**
	 * Any failure is swallowed, e.g. no focused view or a null activity.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception ignore) {
		}
	}

	/**
	 * Returns 0 when there is no list or the computed position is past brochuresList.
	 */
	public int getFirstVisibleMerchantId() {
		int merchantId = 0;

		if (hvlvList != null) {
			int offset = 0;
			int itemWidth = 1;
			View view = hvlvList.getChildAt(0);

			if (view != null) {
				offset = -view.getLeft();
				itemWidth = view.getWidth();

				if (itemWidth == 0) {
					// A zero width becomes 1, so itemWidth/2 is 0 and any positive offset skips to
					// the next item.
					itemWidth = 1;
				}
			}

			// Skip the first visible item when less than half of it is shown
			int position = hvlvList.getFirstVisiblePosition() + (itemWidth / 2 - offset <= 0 ? 1 : 0);

			if (position < brochuresList.size())
				merchantId = brochuresList.get(position).merchantId;
		}

		return merchantId;
	}

	/**
	 * Linear search by merchant id; an unknown id leaves the position unchanged, while 0 scrolls
	 * to the start after the next layout via post.
	 */
	public void scrollToMerchantId(int merchantId) {
		if (hvlvList != null) {
			if (merchantId != 0) {
				int merchantPosition = 0;

				for (BrochuresHorizontalItem item : brochuresList) {
					if (item.merchantId == merchantId) {
						hvlvList.setSelection(merchantPosition);
						return;
					}

					merchantPosition++;
				}
			}

			else
				hvlvList.post(new Runnable() {
					@Override
					public void run() {
						hvlvList.setSelection(0);
					}
				});
		}
	}
}
