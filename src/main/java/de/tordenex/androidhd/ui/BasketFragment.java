/*
 * Shows the items of the user's shopping basket in a list and lets the user open or remove each
 * one. On creation getListData finds the basket id and passes it to getProductData. It takes the
 * id from preferences if one is stored; otherwise it uses a cached or fresh default-cart response,
 * which parseJsonBasket also writes to preferences. getProductData's response goes through
 * parseJsonAndUpdateListView, which appends items to the list shared with the adapter. Row buttons
 * call back into onClick, and failures at any step end in alert.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BasketProductsAdapter;
import de.tordenex.androidhd.model.OverlayProductItem;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketFragment extends SherlockListFragment implements View.OnClickListener {
	
	static final String TAG = BasketFragment.class.getSimpleName();
	/**
	 * Holds the last dialog built by alert; each call replaces it.
	 */
	private AlertDialog alertDialog;
	
	private AppPreferences appPrefs;
	private GlobalVars appState;
	private AQuery aq;
	
	/**
	 * Backing list shared with listAdapter; every change to it is followed by notifyDataSetChanged
	 * on the adapter.
	 */
	ArrayList<OverlayProductItem> list;
	BasketProductsAdapter listAdapter;
	
	private final String url = "#";
	
	/**
	 * Activity captured in onCreate, used later for dialogs, animations and view lookups.
	 */
	SherlockFragmentActivity activity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this.getSherlockActivity();

		activity.setTitle("Mein Warenkorb");
		// Applies preference defaults before AppPreferences reads them; with false, defaults are
		// written only if they have not been applied before.
		PreferenceManager.setDefaultValues(activity, R.xml.app_preferences, false);
		this.appPrefs = new AppPreferences(activity.getApplicationContext());
		this.appState = (GlobalVars) activity.getApplicationContext();
		this.aq = new AQuery(activity);
		list = new ArrayList<OverlayProductItem>();
		listAdapter = new BasketProductsAdapter(activity, list, this);
		// Loaded once: the fragment keeps its list when it is shown again.
		getListData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_basket, container, false);
		// Attaches the adapter built in onCreate, so a recreated view shows the items already
		// loaded.
		setListAdapter(listAdapter);
		setHasOptionsMenu(true);
		return view;
	}
	
	/**
	 * Get data
	 */
	private void getListData() {
		// A stored id of 0 means no basket is known yet; parseJsonBasket stores the id once found,
		// so later calls skip the default-cart request.
		int basketID = appPrefs.getBasketID();
		// if there is no cached basket id, reload it
		if(basketID != 0){
			// show data page
			getProductData(basketID);
		}else{
			String baseurl = appState.getBaseUrl();
			String urlString = new StringBuilder()
				.append(baseurl)
				.append("service/ShoppingCart/getDefaultShoppingCart?version=2.0")
				.append("&appVersion=").append(appState.getAppVersion())
				.append("&deviceId=").append(appState.getDeviceId_2())
				.toString();
			
			LOG.v(TAG, "Async url request: "+urlString);

			AQCallback<JSONObject> cb = new AQCallback<JSONObject>(){
				@Override
				public void onReceive(String requestUrl, JSONObject json, AjaxStatus status) {
					if(json != null){
						LOG.v(TAG, requestUrl + " " + json.toString() + " " + status.getMessage());
						// parseJsonBasket returns 0 when the data object or any of its fields is
						// missing, and has already shown the parsing alert in that case.
						int basketId = parseJsonBasket(json);
						
						if (basketId == 0) {
							// Invalidating keeps the unusable response out of the memory and file
							// caches enabled below, so the next attempt goes to the service again.
							status.invalidate();
						} else {
							getProductData(basketId);
						}
						
					}else{
						LOG.w(TAG, "error parsing http request");
						// A null json means the request or its JSON conversion failed. A fragment the
						// user has left by then shows no alert.
						if(isAdded()){
							alert(getString(R.string.dialog_error_title), getString(R.string.dialog_error_generic_error_message));
						}				}
					}
				};
			
			// main parameters
			cb.url(urlString).type(JSONObject.class);
			
			// optional parameters
			cb.memCache(true).fileCache(true);
			
			// check cache and load data
			JSONObject cachedResponse = FuncHelper.getCachedJSONObject(urlString, aq, GlobalVars.JSON_CACHE_EXPIRE);
			// A cached response skips the request; if it fails to parse, the 0 it yields makes
			// getProductData do nothing.
			if( cachedResponse != null ){
				getProductData(parseJsonBasket(cachedResponse));
			}else{
				// return cached data if available or go to the service
				aq.ajax(cb);
			}
		}
	}
	
	/**
	 * Get the items of the given basket
	 */
	final void getProductData(int basketId) {
		// A basket id of 0 means parsing failed, so no item request is made.
		if(basketId != 0){
			String baseurl = appState.getBaseUrl();
			String urlString = new StringBuilder()
				.append(baseurl)
				.append("service/ShoppingCart/getShoppingCartItems")
				.toString();
			
			LOG.v(TAG, "Async url request: "+urlString);
			
			// The basket id, itemType 2 and version 1.0 go to the service as request parameters
			// rather than in the URL.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appVersion", appState.getAppVersion());
			params.put("shoppingCartId", basketId);
			params.put("itemType", 2);
			params.put("deviceId", appState.getDeviceId_2());
			params.put("version", "1.0");
			
			AQCallback<JSONObject> cb = new AQCallback<JSONObject>(){
				@Override
				public void onReceive(String requestUrl, JSONObject json, AjaxStatus status) {
					if(json != null){
						LOG.v(TAG, requestUrl + " " + json.toString() + " " + status.getMessage());
						// A false result means the item array could not be parsed; invalidating
						// keeps that response out of the caches.
						if(!parseJsonAndUpdateListView(json)){
							status.invalidate();
						}
					}else{
						LOG.w(TAG, "error parsing http request");
						if(isAdded()){
							alert(getString(R.string.dialog_error_title), getString(R.string.dialog_error_generic_error_message));
						}				}
					}
				};

			
			// main parameters
			cb.url(urlString).type(JSONObject.class).params(params);
						
			// optional parameters
			cb.memCache(true).fileCache(true);
		
			aq.ajax(cb);
		}
	}	
	
	/**
	 * Parse JSON result and store the basket data
	 * @param json
	 * @return basket id, 0 if parsing failed
	 */
	final int parseJsonBasket(JSONObject json) {
		int basketId = 0;
		try {
			// getJSONObject, getInt and getString throw when a key is missing or mistyped, so
			// control reaches the catch with basketId still 0; preferences written before the
			// failing field keep their new values, e.g. a missing name leaves the new id stored.
			JSONObject data = json.getJSONObject("data");
			appPrefs.setBasketID(data.getInt("id"));
			appPrefs.setBasketName(data.getString("name"));
			appPrefs.setBasketCount(data.getInt("itemCount"));
			basketId = data.getInt("id");
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage(), e);
			alert(getString(R.string.dialog_error_title), getString(R.string.dialog_error_parsing_message));
		}
		return basketId;
	}
	
	/**
	 * Parse JSON result
	 * @param json
	 * @return true if parsed successfully
	 */
	final boolean parseJsonAndUpdateListView(JSONObject json) {
		boolean result = false;
		try {
			// Items are appended to the current list, so a second successful response adds its
			// items after the first ones.
			JSONArray data = json.getJSONArray("data");

			// iterate through products
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonItem = data.getJSONObject(i);
				OverlayProductItem item = new OverlayProductItem();
				item.productId = jsonItem.getInt("id");
				item.productShoppingBasketId = jsonItem.getInt("sbId");
				item.productName = jsonItem.getString("name");
				item.productBrand = jsonItem.getString("brand");
				item.productDesc = jsonItem.getString("description");
				item.merchantId = jsonItem.getInt("merchantId");
				// optDouble yields NaN when the key is absent, so rating and originalPrice may be
				// NaN, while every other field is required.
				item.rating = (float) jsonItem.optDouble("rating");
				item.imageURL = jsonItem.getString("imageURL");
				item.shopLink = jsonItem.getString("link");
				item.price = jsonItem.getDouble("price");
				item.originalPrice = jsonItem.optDouble("originalPrice");
				
				list.add(item);
				// The adapter is notified after each item, so rows appear even if a later item
				// fails; those rows stay in the list although the method then returns false.
				listAdapter.notifyDataSetChanged();
			}
			result = true;
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage(), e);
			alert(getString(R.string.dialog_error_title), getString(R.string.dialog_error_parsing_message));
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		LOG.v(TAG, "onDestroy BasketFragment called");		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// The cart entry is consumed here with only a log line; other items go to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_action_cart:
			LOG.v(TAG, "fragment menu cart item pressed");
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
    public void onClick(View view) {
    	try {
    		ListView listView = getListView();
			// Maps the clicked button back to its row; INVALID_POSITION, returned when the view is
			// not inside a list row, makes the click a no-op.
			final int position = listView.getPositionForView(view);
			if (position != ListView.INVALID_POSITION) {
				final OverlayProductItem entry = list.get(position);	            
	            switch (view.getId()) {
	            case R.id.ivNavigationButton :
	            		
	    	            LOG.v(TAG, "Clicked position ivNavigationButton"+ position);
	            		
	    	            HomeActivity homeActivity = null;
	    	            // The product details page opens only when the host is a HomeActivity;
	    	            // otherwise the click has no effect.
	    	            if(activity instanceof HomeActivity){
	    	            	homeActivity = ((HomeActivity) activity);
	    	            	homeActivity.fragmentsManager.switchContentToWebView(appState.getBaseUrl()+ "android_xl/product_details?id=" + entry.productId);
	    	            } 
	    	            
	    	            break;
	            case R.id.ivDeleteItem:
	        			
	    	            LOG.v(TAG, "Clicked position ivDeleteItem" + position);
	    	            
	    	            Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
	    	            // The fade applies to the button's immediate parent view.
	    	            View parent = (View)view.getParent();
	    	            parent.startAnimation(anim);	    	            
	    	            
	    	            // The row is removed only after 300 ms so the fade-out on the row can play
	    	            // first. The entry captured at click time is removed, wherever it is by then.
	    	            new Handler().postDelayed(new Runnable() {	    	            	
	    	            	public void run() {

	    	            		list.remove(entry);
			    	            listAdapter.notifyDataSetChanged();
			    				
			    	            // basket change the count of basket
			    	            listAdapter.updateBasketIconCount(getActivity(), list.size(), activity.findViewById(R.id.btCart));
	    	            	}
	    	            }, 300);
	    	            
	    	            break;
	            } 
			}
		}catch (Exception e) {
			// Any exception here, including from getListView when the fragment has no view, ends
			// in the parsing alert.
			LOG.e(TAG, e.getMessage(), e);
			alert(getString(R.string.dialog_error_title), getString(R.string.dialog_error_parsing_message));
		}
    }
	
	
	/**
	 * Alert dialog
	 * 
	 * @param title
	 * @param msg
	 */
	final void alert(String title, String msg) {
		// Built on the stored activity; the OK button's empty listener just lets the dialog close.
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// empty listener
			}
		});
		alertDialog.show();
	}	
}
