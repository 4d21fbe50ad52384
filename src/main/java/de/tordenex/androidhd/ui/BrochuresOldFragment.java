package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresOldAdapter;
import de.tordenex.androidhd.adapter.BrochuresOldSpinnerAdapter;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrochuresOldSpinnerItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.DataProvider.OnRequestListener;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.util.FacebookHelper;
import de.tordenex.androidhd.util.LOG;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Brochure list with an action bar dropdown. Selecting a zone group reloads the list, and
 * selecting a checkable entry toggles it.
 */
public class BrochuresOldFragment extends SherlockBaseListFragment implements
		ActionBar.OnNavigationListener {

	static final String TAG = BrochuresOldFragment.class.getSimpleName();

	private AQuery aq;
	private DataProvider dataProvider;
	GlobalVars appState;
	Activity activity;

	ArrayList<BrochureItem> list;
	BrochuresOldAdapter listAdapter;
	ArrayList<BrochuresOldSpinnerItem> dropdownMenuList;
	BrochuresOldSpinnerAdapter dropdownMenuAdapter;

	FacebookHelper facebookHelper;

	private int selectedMenuPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		appState = (GlobalVars) activity.getApplicationContext();
		aq = new AQuery(activity);
		dataProvider = new DataProvider(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		LOG.v(TAG, "onCreate");

		// Load saved position of action bar menu
		if (savedInstanceState != null) {
			// Restores the dropdown index. The key must match the one written in
			// onSaveInstanceState.
			selectedMenuPosition = savedInstanceState
					.getInt("STATE_ACTIONBAR_MENU_SELECTED");
		}

		activity.setTitle("");

		// The adapter and the JSON parser both work on this one list instance, so it is filled in
		// place and never replaced.
		list = new ArrayList<BrochureItem>();
		// Create the list adapter
		listAdapter = new BrochuresOldAdapter(activity, list,
				buttonsClickListener);

		dropdownMenuList = new ArrayList<BrochuresOldSpinnerItem>();
		// The order of these entries fixes the positions stored in selectedMenuPosition.
		// Reordering them changes which entry a saved index restores.
		dropdownMenuList.add(new BrochuresOldSpinnerItem("Neu & beachtenwert",
				ZoneGroup.ANDROID_NOTABLE));
		dropdownMenuList.add(new BrochuresOldSpinnerItem("in der Nahe",
				ZoneGroup.ANDROID_NEAR));
		dropdownMenuList.add(new BrochuresOldSpinnerItem("Top geblattert",
				ZoneGroup.ANDROID_TOP));
		dropdownMenuList.add(new BrochuresOldSpinnerItem("Alle Prospekte",
				ZoneGroup.ANDROID_ALL));

		dropdownMenuAdapter = new BrochuresOldSpinnerAdapter(dropdownMenuList,
				activity, checkBoxOnCheckedChangeListener);

		facebookHelper = new FacebookHelper(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView");
		setHasOptionsMenu(true);

		setListAdapter(listAdapter);
		View view = inflater.inflate(R.layout.brochures_list, container, false);
		// The first load asks for the zone group of the dropdown position restored below, so the
		// list and the dropdown name the same group whichever answer comes last.
		getListData(dropdownMenuList.get(selectedMenuPosition).zoneGroup);

		// Use a pull down menu in the action bar
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// Dropdown callbacks are only shown when the action bar is in list navigation mode.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Creating the pull down menu
		actionBar.setListNavigationCallbacks(dropdownMenuAdapter, this);

		// Set the selected menu entry
		actionBar.setSelectedNavigationItem(selectedMenuPosition);

		return view;
	}

	private void getListData(ZoneGroup zoneGroup) {

		// zoneGroup is passed along with the request and comes back as userData, which is why onResult
		// casts it.
		dataProvider.getBrochures(new OnRequestListener() {
			@Override
			public boolean onResult(JSONObject json, Object userData) {

				// Parse and save the data into the list
				boolean result = JsonParser.parseBrochuresForOldFragment(
						json, (ZoneGroup) userData, list);
				listAdapter.notifyDataSetChanged();
				return result;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorType,
					AQCallback<JSONObject> callback) {
				// Only a missing connection offers a retry with the original callback. Any other
				// error just shows an alert.
				if (ErrorType.NO_INTERNET == errorType) {
					// Let the user decide to try again or not
					ajaxCallbackRetryDialog(callback,
							getString(R.string.dialog_title_error),
							getString(R.string.dialog_msg_no_internet));
				} else {
					alert(getString(R.string.dialog_title_error),
							getString(R.string.dialog_msg_error_unknown));
				}
			}
		}, zoneGroup);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LOG.v(TAG, "Click position:" + position);
		BrowserBundle bundle = new BrowserBundle(list.get(position));
		BrowserActivity.open(activity, TAG, bundle);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The selected dropdown index is stored under the key that onCreate reads back.
		super.onSaveInstanceState(savedInstanceState);
		// Save the position of the menu entry
		savedInstanceState.putInt("STATE_ACTIONBAR_MENU_SELECTED",
				selectedMenuPosition);
	}

	/** Listen to button presses in the list items */
	private final OnClickListener buttonsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// All rows share one listener, so the clicked view is mapped back to its row position.
			int position = getListView().getPositionForView(v);
			// -1 will be reported if the ListView fails to find the view.
			if (position != ListView.INVALID_POSITION) {
				BrochureItem brochure = list.get(position);
				switch (v.getId()) {
				case R.id.tvFavoritButton:
				case R.id.ivFavoriteButton:
					LOG.v(TAG, "Clicked position ivFavoriteButton" + position);
					// Toggle favorite
					brochure.isFavorite = brochure.isFavorite ? false : true;
					listAdapter.notifyDataSetChanged();
					setFavorite(brochure.merchantId, brochure.isFavorite,
							position);
					break;
				case R.id.tvFilialenButton:
					LOG.v(TAG, "Clicked position tvFilialenButton" + position);
					if (activity instanceof HomeActivity) {
						((HomeActivity) activity).fragmentsManager
								.switchContentToWebView(appState.getBaseUrl()
										+ "android_xl/branches?merchantId="
										+ list.get(position).merchantId);
					}
					break;
				case R.id.ivNavigationButton:
					LOG.v(TAG,
							"Clicked position ivNavigationButton" + position);
					if (activity instanceof HomeActivity) {
						((HomeActivity) activity).fragmentsManager
								.switchContentToWebView(appState.getBaseUrl()
										+ "android_xl/merchant?id="
										+ list.get(position).merchantId);
					}
					break;
				case R.id.llFacebookButton:
					LOG.v(TAG, "Clicked position llFacebookButton" + position);

					// The share image and link are built from the brochure's merchantId and
					// contentId.
					final String facebookImageUrl = "http://static.brochure-cdn.example/Data/"
							+ brochure.merchantId
							+ "/"
							+ brochure.contentId
							+ "/06/001.jpeg";
					final String facebookAppLink = "http://www.brochure-portal.example/service/Content/open?contentId="
							+ brochure.contentId;
					facebookHelper.facebookFeed(brochure.contentTitle,
							"Von " + brochure.merchantName, // caption
							"Gefunden bei BrochurePortal. www.brochure-portal.example",
							facebookAppLink, facebookImageUrl);
				}
			}
		}

	};

	/** Listen to selections in the dropdown menu */
	private final OnCheckedChangeListener checkBoxOnCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checkbox changes are written into dropdownMenuList at the position of the checkbox's
			// row in the dropdown, the nearest AdapterView above it.
			ViewParent dropdown = buttonView.getParent();
			while (dropdown != null && !(dropdown instanceof AdapterView)) {
				dropdown = dropdown.getParent();
			}
			int position = dropdown == null ? ListView.INVALID_POSITION
					: ((AdapterView<?>) dropdown).getPositionForView(buttonView);
			// -1 will be reported if the ListView fails to find the view.
			if (position != ListView.INVALID_POSITION) {
				dropdownMenuList.get(position).isChecked = isChecked;
				LOG.v(TAG, "Checkbox pressed");
				dropdownMenuAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The parameters are final because the anonymous listener reads them after this method
	 * returns.
	 */
	final void setFavorite(final int merchantId, final boolean isFavorite,
			final int position) {
		dataProvider.setFavoriteMerchant(new OnRequestListener() {
			@Override
			public boolean onResult(JSONObject json, Object userData) {
				listAdapter.notifyDataSetChanged();
				return true;
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorType,
					AQCallback<JSONObject> callback) {
				// Reverts the optimistic toggle on every listed brochure of the merchant, which
				// holds also when the list was reloaded meanwhile.
				for (BrochureItem brochure : list) {
					if (brochure.merchantId == merchantId) {
						brochure.isFavorite = isFavorite ? false : true;
					}
				}
				listAdapter.notifyDataSetChanged();
				alert(getString(R.string.dialog_title_error),
						getString(R.string.dialog_msg_no_internet));
			}
		}, merchantId, isFavorite);
	}

	/**
	 * Selection in the pulldown -> toggle a checkable entry or change the zone
	 * group
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		// Save and refresh position for menu
		selectedMenuPosition = position;
		BrochuresOldSpinnerItem spinnerItem = dropdownMenuList.get(position);

		LOG.v(TAG, "Pressed position:" + position);
		// Checkable entries only toggle and open the web view when switched on. They never reload
		// the list. Other entries load their zone group.
		if (spinnerItem.isCheckable) {
			spinnerItem.isChecked = spinnerItem.isChecked ? false : true;
			dropdownMenuAdapter.notifyDataSetChanged();
			if (activity instanceof HomeActivity && spinnerItem.isChecked) {
				((HomeActivity) activity).fragmentsManager
						.switchContentToWebView(appState.getBaseUrl() +
								"android_xl/content/neu?style=regal"
								);
			}
		} else {
			// Update brochure list
			getListData(spinnerItem.zoneGroup);
		}
		return true;
	}
}
