package de.tordenex.androidhd.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.brochures.BrochuresSearchFragment;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.SlidingMenuItem;
import de.tordenex.androidhd.model.StartScreen;
import de.tordenex.androidhd.ui.SlidingMenuListFragment;
import de.tordenex.androidhd.ui.WebViewFragment;
import de.tordenex.androidhd.util.LOG;

import java.lang.ref.WeakReference;

/**
 * Swaps fragments in FRAGMENT_CONTAINER, tracks the one shown, and restores it after the activity
 * is recreated.
 */
public class FragmentsManager {
	private static final String TAG = FragmentsManager.class.getSimpleName();

	private final WeakReference<SlidingFragmentActivity> activityWeakRef;
	private final SlidingMenuListFragment slidingMenuFragment;
	private final FragmentManager fragmentManager;
	private final SlidingMenu slidingMenu;
	private final ActionBar actionBar;
	private final GlobalVars appState;
	
	public FragmentsManager(
			SlidingFragmentActivity activity,
			SlidingMenuListFragment slidingMenuFragment,
			Bundle savedInstanceState 
			)
	{
		this.appState = (GlobalVars) activity.getApplicationContext();
		this.slidingMenuFragment = slidingMenuFragment;
		this.fragmentManager = activity.getSupportFragmentManager();
		this.slidingMenu = activity.getSlidingMenu();
		this.actionBar = activity.getSupportActionBar();
		// Held weakly and used only for the finishing check in reloadCurrentFragment, so this
		// manager does not keep the activity alive.
		this.activityWeakRef = new WeakReference<SlidingFragmentActivity>(activity);
        this.currentFragment = null;
		
        // A fragment restored here makes startScreenInit skip choosing the start screen.
        if (savedInstanceState != null)
        	this.currentFragment = fragmentManager.getFragment(savedInstanceState, CURRENT_FRAGMENT);
		
	}
	
	public void startScreenInit(StartScreen startScreen)
	{
        LOG.v(TAG, "startScreenInit("+ startScreen.name() +")");
		
        // Only on a fresh start; after recreation the restored fragment stays on screen.
        if (this.currentFragment == null)
        	slidingMenuFragment.selectMenuItem(startScreen);  
	}
    private Fragment currentFragment; // current fragment which is rendered in FRAGMENT_CONTAINER
    private static final String CURRENT_FRAGMENT = "currentFragment";
	
   /**
    * Switch contents to WebViewFragment and all bundle with custom url
    * @param url - swith to this url
    */
   public void switchContentToWebView(String url)
   {
       WebViewFragment newFragment = new WebViewFragment();
       Bundle args = new Bundle();
       args.putString("Url", url);
       // The url is also the tag, so opening the same url again reuses the fragment already held
       // by the manager.
       switchContent(newFragment, args, url);
       
       // manually add this fragment to slidingMenuFragment history
       slidingMenuFragment.history.add(newFragment.getClass().getName(), (Bundle)null);
   }

   /**
    * Main fragments switcher. Performs fragment swith based on new fragment and bundle
    * 
    * @param fragment - new fragment
    * @param bundle   - bundle with fragment params
    * @param tag      - fragment tag
    */
   public void switchContent(Fragment fragment, Bundle bundle, String tag)
   {
	   if (bundle == null) {
		   bundle = new Bundle();
	   }
	   
	   // Every switched fragment gets the current location as "lat"/"lng"; with no known location
	   // these keys are absent.
	   LocationMP l = appState.getLocationMP();
	   if (l != null) {
		   bundle.putDouble("lat", l.getLat());
		   bundle.putDouble("lng", l.getLng());
	   }
	   
       // The arguments go to the passed fragment even when an existing one is reused below; the
       // reused fragment keeps its old arguments.
       fragment.setArguments(bundle); // set bundle args as fragment arguments
       Fragment fetchedFragment = null;
       // init new transaction
       FragmentTransaction transaction = fragmentManager.beginTransaction();
       // in case of the BrochuresSearchFragment opened from the menu, do not try to fetch it by tag,
       // instead create a new one to create a new backstack entry.
       if (tag.contains("BrochuresSearchFragment:menu") == false) {
    	   // Tags containing "BrochuresSearchFragment:menu" always get a new fragment and a new
    	   // back-stack entry.
    	   fetchedFragment = fragmentManager.findFragmentByTag(tag);
       }
       if (fetchedFragment == null) { // if fragment NOT FOUND ->
           // creates new fragment
           currentFragment = fragment;
           transaction.replace(R.id.FRAGMENT_CONTAINER, fragment, tag);
           
           // Checking first avoids the IllegalStateException addToBackStack throws once adding to
           // the back stack is disallowed.
           if (transaction.isAddToBackStackAllowed()) {
               transaction.addToBackStack(tag);
           }
           LOG.i(TAG, "switchContent() fragment: "+tag); 
       } else { // if it has been found ->
           // use existing fragment
           currentFragment = fetchedFragment;
           // A reused fragment gets no new back-stack entry.
           transaction.replace(R.id.FRAGMENT_CONTAINER, fetchedFragment, tag);   
           LOG.i(TAG, "switchContent() fetchedFragment: "+tag);
       }
       // Allows the switch even after the state was saved; such a change can be lost if the
       // activity is later restored.
       transaction.commitAllowingStateLoss();
       
       // set the ActionBar to normal mode (we don't want custom indeterminate view here)
       actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD); 
       // Turns off any custom view a previous screen set on the action bar.
       actionBar.setDisplayShowCustomEnabled(false);
       
       // this makes absolutely sure that the fragment is finished
       fragmentManager.executePendingTransactions();
       
       // Runs only after executePendingTransactions, so the fragment is attached before the menu
       // closes to show the content.
       slidingMenu.showContent(); 
   }
   
   
  /**
   * Opens BrochuresSearchFragment to process a search query with a specified parameter.
   * 
   * @param query - search query
   */
   public void handleSearch(String query)
   {
       LOG.v(TAG, "search for:"+query);
       
       Bundle bundle = new Bundle();
       bundle.putString("searchQuery", query);
       
       SlidingMenuItem menuItem = SlidingMenuListFragment.MENU_LIST_MAP.get(SlidingMenuListFragment.Id.OPTION_BROCHURES_SEARCH);
       BrochuresBundle brochuresBundle = new BrochuresBundle(
               -99, 
               SlidingMenuListFragment.Id.OPTION_BROCHURES_SEARCH,
               menuItem.label,
               menuItem.icon,
               0
               );
       bundle.putSerializable(BrochuresBundle.class.getName(), brochuresBundle);
       
       // Example: query "shoes" gives tag "BrochuresSearchFragment:shoes", so repeating a query
       // reuses the earlier fragment with its first arguments.
       String tag = "BrochuresSearchFragment:"+query;
       
       BrochuresSearchFragment newFragment = new BrochuresSearchFragment();
       switchContent(newFragment, bundle, tag);
       slidingMenuFragment.selectMenuItem(newFragment.getClass().getName(), true);
       slidingMenuFragment.history.add(newFragment.getClass().getName(), bundle);
   }
	
   
   /**
    * returns the fragment which is currently renders in the fragment container 
    */
   public Fragment getCurrentFragment()
   {
	   return currentFragment;
   }
     
  /**
   * Does reload current fragment. If activity is in background CAN FAIL!
   */
   public void reloadCurrentFragment()
   {
		   try {
			   // With no current fragment, the NullPointerException is caught and logged below.
			   Bundle args = currentFragment.getArguments();
			   // Recreated by reflection, so the class needs a public no-argument constructor; if
			   // creation fails, the old fragment stays.
			   Fragment newFragment = currentFragment.getClass().newInstance();
			   newFragment.setArguments(args);
			   FragmentTransaction transaction = fragmentManager.beginTransaction();
			   transaction.replace(R.id.FRAGMENT_CONTAINER, newFragment, currentFragment.getTag());
			   // Commits only while the activity exists and is not finishing; otherwise
			   // currentFragment keeps the old instance.
			   if (newFragment != null && activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
				   transaction.commitAllowingStateLoss();
				   currentFragment = newFragment;
			   }
			   fragmentManager.executePendingTransactions();
			   
		   } catch (java.lang.InstantiationException e) {
			   
		   } catch (IllegalAccessException e) {
			   
		   } catch (Exception e) {
			   LOG.e(TAG, "reloadCurrentFragment()", e);
		   }
   }
   
   /**
    * Remove all fragments from fragment manager backstack
    */
   public void removeAllFragmentsFromBackstack()
   {
       try {
           // A null name with POP_BACK_STACK_INCLUSIVE queues a pop of every back-stack entry; the
           // pop runs asynchronously.
           fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
       } catch (Exception e) {
           LOG.e(TAG, "removeAllFragmentsFromBackstack() error", e);
       }
   }
   
   /**
    * Handles back button presss event. If current page is webview, check if it can go back, in other
    * case - go back in sliding menu history.   
   */
   public void handleBackPressed()
   {
       // A WebViewFragment handles back first; the menu history steps back only when processBack
       // returns true.
       if (currentFragment instanceof WebViewFragment) {
           WebViewFragment webViewFragment = (WebViewFragment) currentFragment;
           if (webViewFragment.processBack()) {
           	slidingMenuFragment.history.back();
           }
       } else {
       	slidingMenuFragment.history.back();
       }
   }
   
   
	
   /**
    * Saves reference to current fragment into bundle
    */
   public void saveFragmentState(Bundle outState)
   {
       try {
           // putFragment needs a fragment attached to this manager; an unattached one is not
           // saved, so nothing is restored after recreation.
           if (currentFragment != null && currentFragment.isAdded()) {
               fragmentManager.putFragment(outState, CURRENT_FRAGMENT, currentFragment);
           }
       } catch (Exception e) {
           LOG.e(TAG, "onSaveInstanceState()", e);
       }
   }
   
   
}
