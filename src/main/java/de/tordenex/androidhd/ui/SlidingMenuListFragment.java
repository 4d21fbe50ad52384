/*
 * Builds the app's left sliding menu from one static, ordered map of menu ids to item
 * descriptions, and turns taps into navigation. A tap closes the menu. After a short delay the
 * tapped position is mapped back to its id and passed to selectMenuItem. That method either
 * launches an outside screen (settings, rating, sharing, email) or builds an argument Bundle,
 * swaps the content fragment through the host activity and records the step on the History stack.
 * History.back pops that stack to return to the previous screen and exits the app when only one
 * entry is left. The selected id and the history go into the instance-state Bundle and are read
 * back in onCreate; labels and highlight flags live on the shared static items, so each change to
 * them ends with notifyDataSetChanged on the adapter.
 */
package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.SlidingMenuAdapter;
import de.tordenex.androidhd.brochures.BrochuresCategoryFragment;
import de.tordenex.androidhd.brochures.BrochuresFragment;
import de.tordenex.androidhd.brochures.BrochuresSearchFragment;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.HistoryItem;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.model.SlidingMenuItemAction;
import de.tordenex.androidhd.model.SlidingMenuItemCategory;
import de.tordenex.androidhd.model.SlidingMenuItemHome;
import de.tordenex.androidhd.model.SlidingMenuItemIntent;
import de.tordenex.androidhd.model.SlidingMenuItemLabel;
import de.tordenex.androidhd.model.SlidingMenuItemSearch;
import de.tordenex.androidhd.model.SlidingMenuItemWebView;
import de.tordenex.androidhd.model.StartScreen;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.widget.HomeWidgetProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

/**
 * The Class SlidingMenuListFragment is responsible to list sliding (left) menu
 * items list. It shows sliding menu items and react to selected option.
 */
@SuppressLint("NewApi")
public class SlidingMenuListFragment extends ListFragment {

	/** Enumeration of menu elements id. */
	public static enum Id {
		/** Application menu item. */
		LABEL1,
		OPTION_ACCOUNT,
		OPTION_LOCATION,
		OPTION_SETTINGS,
		OPTION_SETTINGS_PORTRAIT_MODE,
		OPTION_APP_EXIT,

		/** Brochures menu item. */
		LABEL2,
		OPTION_BROCHURES_NOTABLE,
		OPTION_BROCHURES_NEAR,
		OPTION_BROCHURES_TOP,
		OPTION_BROCHURES_FAVORITES,
		OPTION_BROCHURES_ALL,
		OPTION_BROCHURES_SEARCH,
		OPTION_MERCHANTS,
		OPTION_MAP,

		/** Brochures categories menu item. */
		LABEL3,
		/**
		 * The number in each CATEGORY constant is the categoryId its MENU_LIST_MAP entry carries,
		 * e.g. OPTION_BROCHURES_CATEGORY17 holds 17; selectMenuItemForCategory finds the constant
		 * through that id.
		 */
		OPTION_BROCHURES_CATEGORY17,// 17 Auto & Motorrad
		OPTION_BROCHURES_CATEGORY15,// 15 Baumärkte
		OPTION_BROCHURES_CATEGORY5,	// 5 Biomärkte
		OPTION_BROCHURES_CATEGORY2,	// 2 Discounter
		OPTION_BROCHURES_CATEGORY8,	// 8 Drogerien
		OPTION_BROCHURES_CATEGORY16,	// 16 Garcententer
		OPTION_BROCHURES_CATEGORY11,	// 11 Kaufhäuser
		OPTION_BROCHURES_CATEGORY14,	// 14 Möbelhäuser
		OPTION_BROCHURES_CATEGORY9,	// 9 Modehäuser
		OPTION_BROCHURES_CATEGORY10,	// 10 Schuhgeschäfte
		OPTION_BROCHURES_CATEGORY13,	// 13 Spielzeug & Baby
		OPTION_BROCHURES_CATEGORY12,	// 12 Sportgeschäfte
		OPTION_BROCHURES_CATEGORY3,	// 3 Supermärkte
		OPTION_BROCHURES_CATEGORY18,	// 18 Technikmärkte
		OPTION_BROCHURES_CATEGORY7,	// 7 Zoohandlungen

		/** Tordenex menu item. */
		LABEL4,
		OPTION_SEND_EMAIL,
		OPTION_RATE_APPLICATION,
		OPTION_SHARE_STORE_URL,
		OPTION_WEB_ABOUT,
		OPTION_WEB_IMPRINT,
		OPTION_WEB_PRIVACY,

		/** Online menu item. */
		LABEL5,
		/**
		 * OPTION_WEB_BOARD and OPTION_WEB_MERCHANTS have no MENU_LIST_MAP entry, so a lookup by
		 * these ids returns null.
		 */
		OPTION_OFFERS,
		OPTION_WEB_BOARD,
		OPTION_CATEGORIES,
		OPTION_WEB_MERCHANTS,
		OPTION_BROCHURES_OLD,
		OPTION_BASKET,

		/** Undefined identifier. */
		UNDEFINED;

		/**
		 * From int. Translate index from enumeration to enum
		 *
		 * @param index
		 *            the index
		 * @return the id
		 */
		public static Id fromInt(int index) {
			// Any index outside the constants maps to UNDEFINED, e.g. -1 or values().length, so
			// stored ordinals fed through here from onCreate or History.back never throw.
			if (index < 0 || index >= values().length) {
				return UNDEFINED;
			}
			return Id.values()[index];
		}

		/**
		 * Int value. Translate enum id to enumeration index
		 *
		 * @param id
		 *            the id
		 * @return the int
		 */
		public static int intValue(Id id) {
			// Ordinals are what onSaveInstanceState and HistoryItem.menuIndex persist, so
			// inserting or reordering constants changes the meaning of saved state.
			return id.ordinal();
		}
	}

	/**
	 * Class SlidingMenuHistory. Keep history of opened views and fragment. Stack
	 * store all fragment tag names and sliding menu items id.
	 */
	public class History {

		/** The android history. */
		private final Stack<HistoryItem> androidHistory;
		final SlidingMenuListFragment owner;

		/**
		 * Instantiates a new sliding menu history.
		 */
		public History(SlidingMenuListFragment owner) {
			this.owner = owner;
			// The bottom of the stack is the first screen recorded and the top is the screen on
			// display, which back() relies on when it pops.
			androidHistory = new Stack<HistoryItem>();
		}

		/**
		 * Add fragment to history.
		 *
		 * @param fragmentName
		 *            the fragment name
		 */
		public void add(String fragmentName, Bundle args) {
			// Resolves a bare fragment name to the first map entry, in insertion order, whose
			// class name contains it; e.g. the BrochuresCategoryFragment name resolves to
			// OPTION_BROCHURES_NEAR, the first category entry. A name that matches nothing adds no
			// entry.
			for (Entry<Id, SlidingMenuItem> entry : MENU_LIST_MAP.entrySet()) {
				if (entry.getValue().fragmentName.contains(fragmentName)) {
					add(fragmentName, entry.getKey(), args);
					break;
				}
			}
		}

		/**
		 * Add fragment to history.
		 *
		 * @param fragmentName
		 *            the fragment name identifier of fragment.
		 * @param itemIndex
		 *            the item index identifier of sliding menu item
		 */
		final void add(String fragmentName, Id itemIndex, Bundle args) {
			// Only consecutive repeats are dropped: pushing BrochuresCategoryFragment with
			// OPTION_BROCHURES_TOP twice keeps one entry, but TOP, NEAR, TOP keeps three. The
			// Bundle is stored with the entry so back() can rebuild the same screen.
			if (androidHistory.size() == 0) {
				androidHistory.add(new HistoryItem(fragmentName, itemIndex, args));
			} else if (!(androidHistory.lastElement().fragmentName.equals(fragmentName) && androidHistory.lastElement().menuIndex == itemIndex.ordinal())) {
				androidHistory.add(new HistoryItem(fragmentName, itemIndex, args));
			}
		}

		/**
		 * History back. Back to last opened fragment. Keep at leat one element
		 * in android.support.v4.fragment stack otherwise exit application.
		 */
		public void back() {
			// Each back step discards the current top and re-creates the new top's fragment from
			// its stored name, id and Bundle. It then highlights that item with fromBackStack
			// true, so selectMenuItem only moves the highlight and does not switch or push again.
			// With one entry or none left, the app exits instead.
			LOG.v(TAG, "historyBack" + androidHistory.size());
			if (androidHistory.size() > 1) {
				HistoryItem active = androidHistory.pop();
				switchFragment(androidHistory.lastElement().fragmentName, Id.fromInt(androidHistory.lastElement().menuIndex),
						androidHistory.lastElement().bundle);
				// Going from one web page to another keeps the current highlight; every other case
				// moves it to the restored item.
				if (active.fragmentName.contains(WebViewFragment.class.getSimpleName())
						&& androidHistory.lastElement().fragmentName.contains(WebViewFragment.class.getSimpleName())) {
				} else {
					selectMenuItem(Id.fromInt(androidHistory.lastElement().menuIndex), true);
				}
			} else {
				applicationExit();
			}
		}

		/**
		 * Replaces the whole stack; each element must be a HistoryItem, in the bottom-first order
		 * toParcelable wrote them.
		 */
		public void load(Parcelable[] array) {
			androidHistory.clear();
			for (int i = 0; i < array.length; i++) {
				androidHistory.add((HistoryItem) array[i]);
			}
		}

		/**
		 * Copies bottom to top into index 0 upward, so load rebuilds the same order.
		 */
		public Parcelable[] toParcelable() {
			Parcelable[] array = new Parcelable[androidHistory.size()];
			for (int i = 0; i < androidHistory.size(); i++) {
				array[i] = androidHistory.get(i);
			}
			return array;
		}
	}

	/** The Constant selected menu element identifier. */
	private static final String STATE_MAIN_MENU_SELECTED = "STATE_MAIN_MENU_SELECTED";

	/** The Constant to store history. */
	private static final String STATE_MAIN_MENU_HISTORY = "STATE_MAIN_MENU_HISTORY";

	/** The Constant to store android ListFragment. Meaning full lifetime. */
	public static final LinkedHashMap<Id, SlidingMenuItem> MENU_LIST_MAP = new LinkedHashMap<Id, SlidingMenuItem>();

	static {
		// Insertion order here is the on-screen order and the position order getListMapId uses,
		// and it differs from the enum order (OPTION_MERCHANTS shows before
		// OPTION_BROCHURES_SEARCH). Label entries are headers that ignore taps;
		// SlidingMenuItemIntent entries open outside screens and never keep the highlight.
		MENU_LIST_MAP.put(Id.LABEL1, new SlidingMenuItemLabel("KONTO"));
		MENU_LIST_MAP.put(Id.OPTION_ACCOUNT,	new SlidingMenuItem(R.drawable.sliding_menu_icon_account, "Anmelden", AccountFragment.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_LOCATION, new SlidingMenuItem(R.drawable.sliding_menu_icon_location, "Berlin", LocationFragment.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_SETTINGS, new SlidingMenuItemIntent(R.drawable.sliding_menu_icon_settings, "Einstellungen", PrefsActivity.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_SETTINGS_PORTRAIT_MODE, new SlidingMenuItemIntent(R.drawable.sliding_menu_icon_mobile_mode, "Hochformat-Ansicht wählen", "PREFERENCES_PORTRAIT_MODE"));
		// onListItemClick recognises this entry by the "APP_EXIT" text in its fragmentName, before
		// any other handling.
		MENU_LIST_MAP.put(Id.OPTION_APP_EXIT, new SlidingMenuItemAction(R.drawable.sliding_menu_icon_exit, "Beenden", "APP_EXIT"));

		MENU_LIST_MAP.put(Id.LABEL2, new SlidingMenuItemLabel("MENÜ"));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_NOTABLE, new SlidingMenuItemHome(R.drawable.sliding_menu_icon_home_new, R.drawable.sliding_menu_icon_home_large_new, "Neu & beachtenswert", BrochuresFragment.class.getName()));
		// Negative category ids select special lists, as listed on selectMenuItemForCategory: -6
		// near, -5 top, -1 favorites, -3 all; the positive ids in the category block pick single
		// categories.
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_NEAR, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_nearby, R.drawable.sliding_menu_icon_nearby_large, "In meiner Nähe", BrochuresCategoryFragment.class.getName(), -6));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_TOP, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_top,	R.drawable.sliding_menu_icon_top_large, "Top geblättert", BrochuresCategoryFragment.class.getName(), -5));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_FAVORITES, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_favorite, R.drawable.sliding_menu_icon_favorite_large, "Meine Favoriten", BrochuresCategoryFragment.class.getName(), -1));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_ALL, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_all, R.drawable.sliding_menu_icon_all_large, "Alle Prospekte", BrochuresCategoryFragment.class.getName(), -3));
		MENU_LIST_MAP.put(Id.OPTION_MERCHANTS, new SlidingMenuItem(R.drawable.sliding_menu_icon_storefinder, "Geschäfte", MerchantsFragment.class.getName()));
		// The search item starts with an empty query, which selectMenuItem passes on as
		// searchQuery.
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_SEARCH, new SlidingMenuItemSearch(R.drawable.sliding_menu_icon_search, "Suche", BrochuresSearchFragment.class.getName(), ""));
		MENU_LIST_MAP.put(Id.OPTION_MAP, new SlidingMenuItem(R.drawable.sliding_menu_icon_map, "Kartenansicht", MapFragment.class.getName()));

		MENU_LIST_MAP.put(Id.LABEL3, new SlidingMenuItemLabel("KATEGORIEN"));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY17, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_car, R.drawable.sliding_menu_icon_category_car_large, "Auto & Motorrad", BrochuresCategoryFragment.class.getName(), 17));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY15, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_diy, R.drawable.sliding_menu_icon_category_diy_large, "Baumärkte", BrochuresCategoryFragment.class.getName(), 15));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY5, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_organic, R.drawable.sliding_menu_icon_category_organic_large, "Biomärkte", BrochuresCategoryFragment.class.getName(), 5));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY2, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_discounter, R.drawable.sliding_menu_icon_category_discounter_large, "Discounter", BrochuresCategoryFragment.class.getName(), 2));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY8, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_drugstores, R.drawable.sliding_menu_icon_category_drugstores_large, "Drogerien", BrochuresCategoryFragment.class.getName(), 8));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY16, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_gardencenter, R.drawable.sliding_menu_icon_category_gardencenter_large, "Gartencenter", BrochuresCategoryFragment.class.getName(), 16));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY11, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_department, R.drawable.sliding_menu_icon_category_department_large, "Kaufhäuser", BrochuresCategoryFragment.class.getName(), 11));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY14, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_furniture, R.drawable.sliding_menu_icon_category_furniture_large, "Möbelhäuser", BrochuresCategoryFragment.class.getName(), 14));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY9, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_fashion, R.drawable.sliding_menu_icon_category_fashion_large, "Modehäuser", BrochuresCategoryFragment.class.getName(), 9));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY10, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_shoes, R.drawable.sliding_menu_icon_category_shoes_large, "Schuhgeschäfte", BrochuresCategoryFragment.class.getName(), 10));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY13, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_toy, R.drawable.sliding_menu_icon_category_toy_large, "Spielzeug & Baby", BrochuresCategoryFragment.class.getName(), 13));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY12, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_sports, R.drawable.sliding_menu_icon_category_sports_large, "Sportgeschäfte", BrochuresCategoryFragment.class.getName(), 12));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY3, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_supermarket, R.drawable.sliding_menu_icon_category_supermarket_large, "Supermärkte", BrochuresCategoryFragment.class.getName(), 3));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY18, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_techmarkets, R.drawable.sliding_menu_icon_category_techmarkets_large, "Technikmärkte", BrochuresCategoryFragment.class.getName(), 18));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_CATEGORY7, new SlidingMenuItemCategory(R.drawable.sliding_menu_icon_category_pets, R.drawable.sliding_menu_icon_category_pets_large, "Zoohandlungen", BrochuresCategoryFragment.class.getName(), 7));

		MENU_LIST_MAP.put(Id.LABEL4, new SlidingMenuItemLabel("TORDENEX"));
		MENU_LIST_MAP.put(Id.OPTION_SEND_EMAIL, new SlidingMenuItemIntent(R.drawable.sliding_menu_icon_feedback, "Mein Feedback", "SEND_EMAIL"));
		MENU_LIST_MAP.put(Id.OPTION_RATE_APPLICATION, new SlidingMenuItemIntent(R.drawable.sliding_menu_icon_recommend, "App bewerten", "RATE_APPLICATION"));
		MENU_LIST_MAP.put(Id.OPTION_SHARE_STORE_URL, new SlidingMenuItemIntent(R.drawable.sliding_menu_icon_share, "App empfehlen", "SHARE_STORE_URL"));
		MENU_LIST_MAP.put(Id.OPTION_WEB_ABOUT, new SlidingMenuItemWebView(R.drawable.sliding_menu_icon_information, "Über uns", WebViewFragment.class.getName(), "/android_v/about"));
		MENU_LIST_MAP.put(Id.OPTION_WEB_IMPRINT, new SlidingMenuItemWebView(R.drawable.sliding_menu_icon_book, "Impressum", WebViewFragment.class.getName(), "/android_v/imprint"));
		MENU_LIST_MAP.put(Id.OPTION_WEB_PRIVACY, new SlidingMenuItemWebView(R.drawable.sliding_menu_icon_privacy, "Datenschutz", WebViewFragment.class.getName(), "/android_v/privacy"));

		MENU_LIST_MAP.put(Id.LABEL5, new SlidingMenuItemLabel("ONLINE"));
		MENU_LIST_MAP.put(Id.OPTION_OFFERS, new SlidingMenuItem(R.drawable.sliding_menu_icon_top, "Angebote", OffersFragment.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_CATEGORIES, new SlidingMenuItem(R.drawable.sliding_menu_icon_all, "Kategorien", CategoriesFragment.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_BROCHURES_OLD, new SlidingMenuItem(R.drawable.sliding_menu_icon_book, "Prospektliste", BrochuresOldFragment.class.getName()));
		MENU_LIST_MAP.put(Id.OPTION_BASKET, new SlidingMenuItem(R.drawable.sliding_menu_icon_storefinder, "Warenkorb", BasketFragment.class.getName()));
	}
	/** List of elements from MENU_LIST_MAP. */
	private final ArrayList<SlidingMenuItem> MENU_LIST;

	/** The id of selected item. */
	private Id selectedItemId = Id.LABEL1;

	/** The android handler. */
	private final Handler handler = new Handler();

	/** The android sliding menu history class object. */
	public History history = new History(this);

	/** The root view of the menu. */
	private View view;

	/** The android main menu adapter. */
	private SlidingMenuAdapter listAdapter;

	/** The main menu reference to realize menu sliding and content clicking. */
	private SlidingMenu slidingMenu;

	/** The android HomeActivity activity. */
	private HomeActivity activity;

	/**
	 * Set from the application context in onAttach; supplies the web domain and the exit routine.
	 */
	private GlobalVars appState;

	/**
	 * MENU_LIST is a snapshot of the map's values in insertion order. It holds the same item
	 * objects, so label and selected changes made through the map show in the list.
	 */
	public SlidingMenuListFragment() {
		// the map is static, so clear any selection left from an earlier instance
		for (Entry<Id, SlidingMenuItem> entry : MENU_LIST_MAP.entrySet()) {
			entry.getValue().selected = false;
		}
		MENU_LIST = new ArrayList<SlidingMenuItem>(MENU_LIST_MAP.values());
	}

	/**
	 * Gets the listMapId.
	 *
	 * @param position
	 *            the position
	 * @return the id
	 */
	final Id getListMapId(int position) {
		// Indexes the map's key order, which is also the order MENU_LIST and the adapter use:
		// position 0 is LABEL1 and position 7 is OPTION_BROCHURES_NOTABLE. A position outside the
		// map's size logs and returns UNDEFINED, which selectMenuItem rejects.
		ArrayList<Id> idList = new ArrayList<Id>(MENU_LIST_MAP.keySet());
		if (position >= 0 && (position < idList.size())) {
			return idList.get(position);
		} else {
			LOG.e(TAG, "getListMapId() UNDEFINED");
			return Id.UNDEFINED;
		}
	}

	/**
	 * Sets the reference to opened sliding menu.
	 *
	 * @param slidingMenu
	 *            the sliding menu reference
	 */
	public void setSlidingMenu(final SlidingMenu slidingMenu) {
		// Must be set before any item is selected, since selectMenuItem and onListItemClick call
		// showContent on it without a null check.
		this.slidingMenu = slidingMenu;
	}

	/**
	 * The host must be a HomeActivity whose application context is GlobalVars, or the casts throw.
	 * The adapter gets its own list copy, but the items in it are the shared static ones.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		LOG.v(TAG, "onAttach()");
		this.activity = (HomeActivity) activity;
		this.appState = (GlobalVars) activity.getApplicationContext();

		final ArrayList<SlidingMenuItem> menuList = new ArrayList<SlidingMenuItem>(MENU_LIST);

		listAdapter = new SlidingMenuAdapter(activity, menuList);
		setListAdapter(listAdapter);
	}

	/**
	 * Drops the activity, adapter and menu references; calls that reach selectMenuItem or
	 * applicationExit need a new onAttach first.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
		appState = null;
		listAdapter = null;
		slidingMenu = null;
	}

	/**
	 * The retained instance keeps this object, and with it history and selectedItemId, across
	 * configuration changes; the Bundle path restores both when the fragment is rebuilt from saved
	 * state.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LOG.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		if (savedInstanceState != null) {
			selectedItemId = Id.fromInt(savedInstanceState.getInt(STATE_MAIN_MENU_SELECTED));
			final Parcelable[] array = savedInstanceState.getParcelableArray(STATE_MAIN_MENU_HISTORY);
			history.load(array);
		}
	}

	/**
	 * The inflated view is cached and handed back on later calls, since a retained fragment can be
	 * asked for its view again.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LOG.v(TAG, "onCreateView()");
		if (view == null) {
			view = inflater.inflate(R.layout.sliding_menu, container, false);
		}
		return view;
	}


	// view aus Cache entfernen
	@Override
	public void onDestroyView() {
		// Removing the cached view from its old parent lets it be inflated fresh next time; the
		// cache is cleared only when the view had a parent.
		super.onDestroyView();
		if (view != null) {
			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
				view = null;
			}
		}
	}

	/**
	 * Only when the activity is the root of its task is the AQuery file cache trimmed in the
	 * background, with 30,000,000 and 20,000,000 as the trigger and target sizes. Pending delayed
	 * selections are then dropped, so none runs after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity.isTaskRoot()) {
			LOG.v(TAG, "onDestroy() - cleaning cache");
			AQUtility.cleanCacheAsync(activity, 30 * 1000 * 1000, 20 * 1000 * 1000);
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Every tap, headers included, is reported as a "menu_action" event with the item's label
	 * before anything else happens. Exit takes precedence over all other handling; header taps do
	 * nothing more.
	 */
	@Override
	public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
		sendFlurryStatistics(MENU_LIST.get(position).label);
		if (MENU_LIST.get(position).fragmentName.contains("APP_EXIT")) {
			applicationExit();
		} else {
			if (MENU_LIST.get(position) instanceof SlidingMenuItemLabel) {
				// label is not clickable
			} else {
				// The menu starts closing at once, and the selection runs 500 ms later on the
				// main-thread handler. The position maps straight to an id because MENU_LIST and
				// the map share one order.
				slidingMenu.showContent();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						final Id id = getListMapId(position);
						// Search results select Suche too; a tap on it still opens the search panel.
						if (id == Id.OPTION_BROCHURES_SEARCH) selectedItemId = Id.LABEL1;
						selectMenuItem(id, false);
					}
				}, 500);
			}
		}
	}

	/**
	 * Saves the selection as an ordinal and the history as a Parcelable array, under the two keys
	 * onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		LOG.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_MAIN_MENU_SELECTED, selectedItemId.ordinal());
		outState.putParcelableArray(STATE_MAIN_MENU_HISTORY, history.toParcelable());
	}

	/**
	 * Writes "city zip" into the location entry, e.g. Berlin and 10115 give "Berlin 10115". The
	 * map is static, so the label stays for later instances too; a null location only logs.
	 */
	public void setCityLabel(final LocationMP location) {
		if (location == null) {
			LOG.e(TAG, "setCityLabel() location == null");
		} else {
			MENU_LIST_MAP.get(Id.OPTION_LOCATION).label = location.getCity() + " " + location.getZip();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Replaces the account entry's label with the given name; setLoggedOut restores the "Anmelden"
	 * text the entry starts with.
	 */
	public void setLoggedIn(final String name) {
		MENU_LIST_MAP.get(Id.OPTION_ACCOUNT).label = name;
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	public void setLoggedOut() {
		MENU_LIST_MAP.get(Id.OPTION_ACCOUNT).label = "Anmelden";
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Select main menu item.
	 *
	 * @param categoryId
	 *            the brochure category identifier @note -2 for no filter -3 for
	 *            all offers -6 brochures near -5 top flipped brochures -1 for
	 *            user favorites categories from server +ids for getting special
	 *            category
	 */
	public void selectMenuItemForCategory(int categoryId) {
		// -2 goes to OPTION_BROCHURES_NOTABLE, matching the -2 that selectMenuItem puts in the
		// home item's bundle. Any other id picks the first category entry carrying it, e.g. 17
		// gives OPTION_BROCHURES_CATEGORY17 and -6 gives OPTION_BROCHURES_NEAR. An id that no
		// entry carries is ignored without a log.
		if (categoryId == -2) {
			selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_NOTABLE, false);
		} else {
			for (Entry<Id, SlidingMenuItem> entry : MENU_LIST_MAP.entrySet()) {
				if (entry.getValue() instanceof SlidingMenuItemCategory) {
					if (((SlidingMenuItemCategory) entry.getValue()).categoryId == categoryId) {
						selectMenuItem(entry.getKey(), false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Select the menu item that belongs to a start screen.
	 *
	 * @param startScreen
	 *            the start screen
	 */
	public void selectMenuItem(StartScreen startScreen) {
		// Maps the four supported start screens to their brochure entries as a user selection, so
		// the fragment switch and history push happen; other values only log.
		switch (startScreen) {
		case NOTABLE:
			selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_NOTABLE, false);
			break;
		case ALLE:
			selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_ALL, false);
			break;
		case NEAR:
			selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_NEAR, false);
			break;
		case FAVORITES:
			selectMenuItem(SlidingMenuListFragment.Id.OPTION_BROCHURES_FAVORITES, false);
			break;
		default:
			LOG.e(TAG, "selectMenuItem(StartScreen,boolean) start screen is none of supported");
			break;
		}
	}

	/**
	 * Select menu item.
	 *
	 * @param fragmentName
	 *            the fragment class name
	 * @param fromBackStack
	 *            the from back stack false if called by user
	 */
	public void selectMenuItem(String fragmentName, Boolean fromBackStack) {
		// Matches by substring on the full class name in map order, so the first hit wins; for
		// BrochuresCategoryFragment that is OPTION_BROCHURES_NEAR, whatever category is on screen.
		for (Entry<Id, SlidingMenuItem> entry : MENU_LIST_MAP.entrySet()) {
			if (entry.getValue().fragmentName.contains(fragmentName)) {
				selectMenuItem(entry.getKey(), fromBackStack);
				return;
			}
		}
		LOG.e(TAG, "selectMenuItem(" + fragmentName + ") fragment not found");
	}

	/**
	 * Select menu item.
	 *
	 * @param menuId
	 *            the the menu item id
	 * @param fromBackStack
	 *            the from back stack false if called by user
	 */
	public void selectMenuItem(final Id menuId, final Boolean fromBackStack) {
		// Navigation happens only for a user selection of an id other than the current one; back
		// steps and repeat taps fall through to the highlight step alone. Each in-app branch
		// switches the fragment and then pushes the same name, id and Bundle onto history, so
		// back() can rebuild it.
		LOG.i(TAG, "selectMenuItem() index: " + menuId);
		if (menuId == null || menuId == Id.UNDEFINED) {
			LOG.e(TAG, "selectMenuItem() wrong Id");
			return;
		}
		slidingMenu.showContent();

		final Bundle args = new Bundle();
		if (!fromBackStack && (selectedItemId != menuId)) {// from back pressed
															// do not switch
															// fragments(back
															// stack contains
															// them all)

			switch (menuId) {
			case OPTION_SETTINGS:// settings screen
				PrefsActivity.open(activity);
				break;
			case OPTION_SETTINGS_PORTRAIT_MODE:// brochure portrait mode
				PrefsActivity.openBrochurePortraitModeScreen(activity);
				break;
			case OPTION_RATE_APPLICATION:
				final String packageName = activity.getPackageName();
				// Opens the store page for this package; if no app handles the market scheme, a
				// toast is shown instead.
				final Uri uri = Uri.parse("market://details?id=" + packageName);
				final Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(it);
				} catch (final ActivityNotFoundException anfe) {
					Toast.makeText(activity, "Google Play nicht gefunden", Toast.LENGTH_LONG).show();
				}

				break;
			case OPTION_SHARE_STORE_URL:
				FuncHelper.shareText(activity, "App-Empfehlung: TordeNex", "https://play.google.com/store/apps/details?id=de.tordenex.androidhd");
				break;
			case OPTION_SEND_EMAIL:
				final String appName = getString(R.string.app_name);
				final String versionName = FuncHelper.getAppVersion(activity);
				final int versionCode = FuncHelper.getAppVersionCode(activity);
				FuncHelper.sendEmail(activity, "feedback@mail.example", "Mein Feedback zu " + appName + " " + versionName + "_" + versionCode, "");
				break;
			case OPTION_MAP:
				// Tells the map screen to show its drop-down menu.
				args.putBoolean("hasDropDownMenu", true);
				switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				break;
			case OPTION_BROCHURES_SEARCH:
				args.putString("searchQuery", ((SlidingMenuItemSearch) MENU_LIST_MAP.get(menuId)).query);
				final SlidingMenuItemSearch item = (SlidingMenuItemSearch) MENU_LIST_MAP.get(menuId);
				// Search gets a BrochuresBundle with -99 as category id and 0 as large icon,
				// alongside the current query.
				final BrochuresBundle b = new BrochuresBundle(-99, menuId, item.label, item.icon, 0);
				args.putSerializable(BrochuresBundle.class.getName(), b);
				switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				break;
			default:
				if (MENU_LIST_MAP.get(menuId) instanceof SlidingMenuItemWebView) {
					args.putString("Url", "http://" + appState.getDomain() + ((SlidingMenuItemWebView) MENU_LIST_MAP.get(menuId)).url);
					switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
					history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				} else if (MENU_LIST_MAP.get(menuId) instanceof SlidingMenuItemCategory) {// brochures
					final SlidingMenuItemCategory categoryItem = (SlidingMenuItemCategory) MENU_LIST_MAP.get(menuId);
					// The category id travels in the bundle, e.g. 15 for
					// OPTION_BROCHURES_CATEGORY15, so one fragment class serves every category
					// entry.
					final BrochuresBundle brochuresBundle = new BrochuresBundle(categoryItem.categoryId, menuId, categoryItem.label, categoryItem.icon, categoryItem.iconLarge);
					args.putSerializable(BrochuresBundle.class.getName(), brochuresBundle);
					switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
					history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				} else if (MENU_LIST_MAP.get(menuId) instanceof SlidingMenuItemHome) {// brochures
					LOG.v(TAG, "SlidingMenuItemHome");
					final SlidingMenuItemHome homeItem = (SlidingMenuItemHome) MENU_LIST_MAP.get(menuId);
					// Home items use -2, the no-filter id that selectMenuItemForCategory maps back
					// to this entry.
					final BrochuresBundle brochuresBundle = new BrochuresBundle(-2, menuId, homeItem.label, homeItem.icon, homeItem.iconLarge);
					args.putSerializable(BrochuresBundle.class.getName(), brochuresBundle);
					switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
					history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				} else if (MENU_LIST_MAP.get(menuId) instanceof SlidingMenuItemSearch) {
					args.putString("searchQuery", ((SlidingMenuItemSearch) MENU_LIST_MAP.get(menuId)).query);
					switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
					history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, args);
				} else {
					// Plain items get no arguments; switchFragment substitutes an empty Bundle,
					// while history stores null.
					switchFragment(MENU_LIST_MAP.get(menuId).fragmentName, menuId, (Bundle) null);
					history.add(MENU_LIST_MAP.get(menuId).fragmentName, menuId, null);
				}
				break;
			}
		}

		// Do not select external activities
		if (!(MENU_LIST_MAP.get(menuId) instanceof SlidingMenuItemIntent)) {
			// Intent entries never take the highlight, so after settings or sharing the previous
			// screen's item stays marked.
			selectMenuItem(menuId);
		}
	}

	/**
	 * Select new menu item in list. Update to selected view id.
	 *
	 * @param menuId
	 *            the selected menu item from menu
	 */
	private void selectMenuItem(final Id menuId) {
		// Moves the selected flag from the previous selection to menuId, so the old row loses its
		// mark before the new one gains it. The adapter refresh is skipped while detached.
		MENU_LIST_MAP.get(selectedItemId).selected = false;
		selectedItemId = menuId;
		MENU_LIST_MAP.get(selectedItemId).selected = true;
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switch fragment to selected id.
	 *
	 * @param fragmentName
	 *            the selected fragment class name
	 */
	final void switchFragment(String fragmentClassName, Id menuId, Bundle args) {
		// Creates the fragment by reflection, so each listed class needs a public no-argument
		// constructor. The class name becomes the fragment tag, extended so entries sharing a
		// class get distinct tags. Category 17 gives "...BrochuresCategoryFragment17", the imprint
		// page gives "...WebViewFragment/android_v/imprint" and search gets ":menu". For those
		// classes, menuId must map to the matching item type or the cast fails. Reflection
		// failures are logged and nothing switches.
		if (args == null) {
			args = new Bundle();
		}
		try {
			final Fragment fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
			if (fragmentClassName.contains(BrochuresCategoryFragment.class.getName())) {
				fragmentClassName += ((SlidingMenuItemCategory) MENU_LIST_MAP.get(menuId)).categoryId;
			} else if(fragmentClassName.contains(WebViewFragment.class.getSimpleName())) {
				fragmentClassName += ((SlidingMenuItemWebView) MENU_LIST_MAP.get(menuId)).url;
			} else if(fragmentClassName.contains(BrochuresSearchFragment.class.getSimpleName())) {
				fragmentClassName += ":menu";
			}
			activity.fragmentsManager.switchContent(fragment, args, fragmentClassName);
			LOG.i(TAG, "switchFragment(" + fragmentClassName + ")");
		} catch (final java.lang.InstantiationException e) {
			LOG.e(TAG, "InstantiationException", e);
		} catch (final IllegalAccessException e) {
			LOG.e(TAG, "IllegalAccessException", e);
		} catch (final ClassNotFoundException e) {
			LOG.e(TAG, "ClassNotFoundException", e);
		}
	}

	/**
	 * Application exit. Clears event flag. Update and Show home screen widget.
	 * Finish application
	 */
	public void applicationExit() {
		// Refreshes the home-screen widget first, then hands shutdown to the application object.
		// This runs from the exit entry and from back() on the last history entry.
		HomeWidgetProvider.refresh(activity);
		appState.ApplicationExit(activity);
	}

	/** Log tag. */
	static final String TAG = SlidingMenuListFragment.class.getSimpleName();

	/**
	 * Send flurry statistics event.
	 *
	 * @param label
	 *            the main menu item label of screen
	 */
	private void sendFlurryStatistics(final String label) {
		// Sends the label under the key "menuItem". The account and location labels change at
		// runtime, so their events carry whatever text is current.
		final Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("menuItem", label);
		FlurryAgent.logEvent("menu_action", eventMap);
	}
}
