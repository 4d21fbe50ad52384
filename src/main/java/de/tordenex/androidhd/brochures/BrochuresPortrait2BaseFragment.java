/*
 * Base fragment for a scrolling list of brochure rows, one row per merchant, held in brochuresList
 * and shown through a BrochuresPortrait2Adapter that a subclass creates. It keeps its inflated
 * view in savedView across view recreation, and detaches it from its old parent in onDestroyView
 * so onCreateView can return it again. onClick routes taps by view id and tags: it shows a
 * description, opens a brochure in the browser, toggles a favorite merchant with a server call, or
 * requests a GPS location. The handler shows the list shortly after resume, and favorite changes
 * mark the cache for reload in onPause.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortrait2Adapter;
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
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class BrochuresPortrait2BaseFragment extends SherlockBaseFragment implements View.OnClickListener, View.OnLongClickListener{
	private static final String	TAG							= BrochuresPortrait2BaseFragment.class.getSimpleName();
	protected SherlockFragmentActivity					activity;
	protected View savedView;
	protected ScaleTypeTopCropImageView ivBackgroundImage;
	protected ProgressBar	pbProgress;
	protected TextView tvNoResults;
	
	protected DataProvider dataProvider;
	protected GlobalVars appState;
	protected AppPreferences appPrefs;
	protected LoaderManager loadManager;
	
	protected Handler handler = new Handler(); // used in savedInstanceState to cancel thread updating GUI after screen rotation;
	/**
	 * Shared with brochuresParser, which fills it, and with the adapter, which displays it;
	 * positions in it match the list positions used by the scroll helpers.
	 */
	protected LinkedList<BrochuresHorizontalItem> brochuresList = new LinkedList<BrochuresHorizontalItem>();
	protected HorizontalBrochuresJsonParser brochuresParser;
	protected BrochuresBundle brochuresBundle;
	protected SparseArray<CategoryItem> categoriesList = new SparseArray<CategoryItem>();
	
	protected BrochuresPortrait2Adapter listAdapter;
	protected ListView listView;
	
	/**
	 * Carried across recreation in the saved-state bundle under STATE_LISTVIEW_ITEMS_WIDTH.
	 */
	private HashMap<Integer, Integer> hListViewItemWidth = new HashMap<Integer, Integer>();
	
	protected static final String STATE_LISTVIEW_X = "STATE_LISTVIEW_X";
	protected static final String STATE_LISTVIEW_ITEMS_WIDTH = "STATE_LISTVIEW_ITEMS_WIDTH";
	protected int categoryId;
	protected boolean isLandscape;
	
	/**
	 * Set when a favorite toggle succeeds on the server; onPause then reloads cached brochures and
	 * merchants once and clears it.
	 */
	boolean favoriteStateChanged;
	/**
	 * Time of the last accepted brochure open, used to drop taps within one second of it; because
	 * it starts at construction time, a tap in the first second after creation is also ignored.
	 */
	private long lastTimeClickMilli = System.currentTimeMillis();
	/**
	 * Set again in every onViewCreated; a subclass uses it to scroll to the top only on the first
	 * load after the view is made.
	 */
	protected boolean isFragmentJustOpened = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Takes the host from getSherlockActivity rather than the parameter; onDetach clears it,
		// so code that runs later cannot rely on it.
		this.activity = getSherlockActivity();
		this.appState = (GlobalVars) activity.getApplicationContext();
		this.appPrefs = new AppPreferences(activity.getApplicationContext());
		
		dataProvider = new DataProvider(activity);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Replaces the map with the one written in onSaveInstanceState.
			hListViewItemWidth = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(STATE_LISTVIEW_ITEMS_WIDTH);
		}
		setRetainInstance(false);
		
		
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		loadManager = getLoaderManager();
		LOG.v(TAG, "onCreate");
		// read fragment arguments
		Bundle data = getArguments();
		// Arguments are keyed by the class name of BrochuresBundle; without them a default bundle
		// supplies categoryId and the menu data.
		if (data != null && data.getSerializable(BrochuresBundle.class.getName()) != null) {
			brochuresBundle = (BrochuresBundle) data.getSerializable(BrochuresBundle.class.getName());
			categoryId = brochuresBundle.categoryId;
		} else {
			brochuresBundle = new BrochuresBundle();
			categoryId = brochuresBundle.categoryId;
		}
		// The parser writes parsed rows straight into brochuresList, so it must be built after the
		// list and the bundle exist.
		brochuresParser = new HorizontalBrochuresJsonParser(brochuresList, brochuresBundle);
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		if (activity instanceof HomeActivity) {
			// Runs on every call, before the savedView check, so the action bar shows this
			// category even when the cached view is reused.
			new ActionBarSpinner((HomeActivity) activity, brochuresBundle.menuId, brochuresBundle.categoryName).update();
		}
		// check if fragment is created from scratch
		if (savedView != null) {
			return savedView;
		}
		
		View v = inflater.inflate(R.layout.fragment_brochures_horizontal2, container, false);
		ivBackgroundImage = (ScaleTypeTopCropImageView) v.findViewById(R.id.iv_background);
		pbProgress = (ProgressBar) v.findViewById(R.id.pb_progressBar);
		tvNoResults = (TextView) v.findViewById(R.id.tv_listEmpty);
		// Uses the framework list id; listView stays null until this runs, which the scroll
		// helpers and the delayed show check for.
		listView = (ListView) v.findViewById(android.R.id.list);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
		isFragmentJustOpened = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the detached host is not held.
		activity = null;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_LISTVIEW_ITEMS_WIDTH, hListViewItemWidth);
		// needed to cancel thread updating GUI after screen rotation;
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Walks every row and each of its items, setting isFavorite on every item of that merchant;
	 * each item is cast to BrochureItem, so rows must hold only brochures. The change is local:
	 * callers notify the adapter and sync with the server.
	 */
	protected void selectMerchantAsFavorite(int merchantId, boolean isFavorite) {
		for (BrochuresHorizontalItem item : brochuresList) {
			for (MerchandiseItem deal : item.getItems()) {
				if (deal.merchantId == merchantId) {
					((BrochureItem) deal).isFavorite = isFavorite;
				}
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// The brochure is read from the ivValidThru tag key whichever view was long-pressed;
		// returning true consumes the event, so no click follows.
		BrochureItem brochure = (BrochureItem) v.getTag(R.id.ivValidThru);
		BrochureDescriptionDialogFragment.showDialog(handler, getChildFragmentManager(), brochure, true);
		return true;
	}
	
	@Override
	public void onClick(final View v) {
		LOG.v(TAG, "onClick(" + v.getId() + ")");
		switch (v.getId()) {
			case R.id.ivValidThru:
			case R.id.llLabelContainer:
				BrochureItem brochure = (BrochureItem) v.getTag(R.id.ivValidThru);
				BrochureDescriptionDialogFragment.showDialog(handler, getChildFragmentManager(), brochure, true);
				break;
			case R.id.rlImageLoadingWrapper:
			case R.id.ibt_showBrochure:
				BrowserBundle brochureBundle = (BrowserBundle) v.getTag(R.id.Bundle_tag);		
				// A row header that carries an integer_tag expands that category's limited tiles
				// instead of opening the browser.
				Integer categoryId = (Integer) v.getTag(R.id.integer_tag);
				LOG.v(TAG, "onClick:"+brochureBundle+"categoryId:"+categoryId);
				if (categoryId != null) {
					listAdapter.setHasLimitedTiles(categoryId, false);
					listAdapter.notifyDataSetChanged();
					break;
				}
				
				long currentMiliSec = System.currentTimeMillis();
				// With lastTimeClickMilli at 10000, a tap at 10800 gives 9800, which is not above
				// 10000, so it is ignored; a tap at 11001 opens the brochure and becomes the new
				// reference.
				if (currentMiliSec-1000 > lastTimeClickMilli) {
					lastTimeClickMilli = currentMiliSec;
					BrowserActivity.open(activity, TAG, brochureBundle);					
				}
				break;	
			case R.id.ivFavorite:
				// The merchant id is stored under the integer_tag key.
				final int merchantId = (Integer) v.getTag(R.id.integer_tag);
				// boolean_tag holds the current favorite state; the list is toggled at once and
				// reverted in onError if the server call fails.
				final boolean checked = (Boolean) v.getTag(R.id.boolean_tag);
				LOG.v(TAG, "favoriteClickListener:" + merchantId);
				
				selectMerchantAsFavorite(merchantId, !checked);
				listAdapter.notifyDataSetChanged();

				dataProvider.setFavoriteMerchant(new OnRequestListener() {
					@Override
					public boolean onResult(JSONObject response, Object resultArg) {
						// Only a success marks the cache stale; onPause does the reload.
						favoriteStateChanged = true;
						return true;
					}
					@Override
					public void onError(AjaxStatus status, ErrorType errorType,AQCallback<JSONObject> cb) {
						//returning to state before toggle of Fav button
						selectMerchantAsFavorite(merchantId, checked);
						listAdapter.notifyDataSetChanged();
						
						// Offers to rerun the failed request through its callback.
						ajaxCallbackRetryDialog(cb, getString(R.string.dialog_title), getString(R.string.dialog_text));
					}
				}, merchantId, !checked);
				break;
			case R.id.llHeaderClick:
			case R.id.tv_departmentViewName:
				// Assumes the host is a HomeActivity; any other host throws ClassCastException. Kept
				// here, since the location can come after onDetach has cleared activity.
				final HomeActivity homeActivity = (HomeActivity)activity;
				// A progress indicator shows while a GPS fix is requested, starting from the
				// stored location; on success the host's location is updated, and in both outcomes
				// the indicator is hidden.
				new LocationProviderMP(homeActivity, new OnLocationProviderMPListener() {
					
					@Override
					public void onGotZipForCity(String zip) {}
					@Override
					public void onGotLocation(LocationMP locationMP, long locationFetchingTime) {
						hideProgressBar();
						homeActivity.updateLocation(locationMP);
					}
					@Override
					public void onGettingLocationFailure(boolean isLocationProviderEnabled) {
						hideProgressBar();
					}
				}).requestGPSLocationWithTimeOutDialog(showProgressBar(), appState.getLocation());
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the rows on any result, whatever the request code; listAdapter must already
		// exist.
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
			// A View can have only one parent, so the kept view is detached here to be returned by
			// the next onCreateView; removeAllViews clears every child of that container.
			ViewGroup parent = (ViewGroup) savedView.getParent();
			if (parent != null)
				parent.removeAllViews();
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
		// hidden until onResume shows it again
	    listView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (ivBackgroundImage != null) {
			// Devices whose texture size limit is below 2048 get the normal background and others
			// the panoramic one; both arrays are indexed by the stored background id.
			if (appPrefs.getOpenGlTextureSizeLimit() < 2048) {
				ivBackgroundImage.setImageResource(GlobalVars.BACKGROUNDS[appPrefs.getBackgroundImageId()]);
			}
			else {
				ivBackgroundImage.setImageResource(GlobalVars.BACKGROUNDS_PANORAMIC[appPrefs.getBackgroundImageId()]);
			}
		}
		
		// reset brochures session if its expiration time passed
		if (appState.doesBrochuresViewExpirationTimePassed()) {
			LOG.i(TAG, "Brochures lifetime expired. Refetching from server. (expiration time:30)");
			appState.resetBrochuresSession();
			dataProvider.removeCachedBrochures();
			dataProvider.notifyBrochuresChanged();
			((HomeActivity) activity).slidingMenuFragment.selectMenuItem(appPrefs.getStartScreen());
		}
		
		hideKeyboard();
		// Shows the list 50 ms after resume, undoing onStop; pending callbacks on handler are
		// removed in onSaveInstanceState.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
			}
		}, 50);
	}
	
	private void hideKeyboard() {
		try {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
	/*-------------------------------------------------------------------------------
	 * 					Auxiliary methods for saving/restoring scroll position
	 * ------------------------------------------------------------------------------
	 */
	public int getFirstVisibleMerchantId() {
		// Returns the merchant of the row that is more than half on screen, or 0 when there is no
		// list or the position is past the data.
		if (listView != null) {
			int firstVisiblePosition = 0;
		
			int offset = 0;
			int itemWidth = 1;
			View v = listView.getChildAt(0);
			if (v != null) {
				offset = -v.getLeft();
				itemWidth = v.getWidth();
				if (itemWidth == 0)
					itemWidth = 1;
			}
			// With an item width of 300, an offset of 100 gives 150 - 100 = 50 > 0, so the first
			// visible row counts; an offset of 200 gives -50, so the next row is taken.
			boolean isBeyondHalfAVisibleItem = (itemWidth / 2) - offset > 0;
			if (isBeyondHalfAVisibleItem)
				firstVisiblePosition = listView.getFirstVisiblePosition();
			else
				firstVisiblePosition = listView.getFirstVisiblePosition() + 1;
			
			if (firstVisiblePosition < brochuresList.size())
				return brochuresList.get(firstVisiblePosition).merchantId;
			else 
				return 0;
		}
		return 0;
	}
	
	public void scrollToMerchantId(final int merchantId) {
		if (listView != null) {
			// 0 means no merchant and scrolls to the top, posted so it runs after the list has
			// laid out; a non-zero id is searched linearly, and an unknown id leaves the list
			// where it is.
			if (merchantId != 0) {
				int index = 0;
				for (BrochuresHorizontalItem item : brochuresList) {
					if (item.merchantId == merchantId) {
						listView.setSelection(index);
						return;
					}
					index++;
				}// end of for each
			}
			else {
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
