/*
 * Base for screens that host a single brochure list fragment in the child fragment manager.
 * Subclasses choose and attach that child in loadFragments, which runs from onActivityCreated
 * after the orientation is read. Across recreation the fragment saves the first visible merchant
 * id and the save time. If it is recreated within 3 seconds, it scrolls the child back to that
 * merchant after a 1 second delay. A cached view, when set, is reused in onCreateView and detached
 * from its old parent in onDestroyView.
 */
package de.tordenex.androidhd.brochures;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.ui.SherlockBaseFragment;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

public abstract class BrochuresBaseFragment extends SherlockBaseFragment {
    
    private static final String TAG = BrochuresBaseFragment.class.getSimpleName();

    protected AppPreferences appPrefs;
    
    protected FragmentManager fragmentManager;

    protected Fragment fragment = null;
    
    protected View view;

    protected boolean isLandscape;
    
    protected boolean isTablet;
    
    /**
     * 0 means no scroll position is pending. It is reset after a successful scroll.
     */
    int visibleMerchantId = 0;
    /**
     * This stays 0 on a fresh start, so the elapsed time is huge and no scroll is restored.
     */
    private long timeOfLastRotation = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            
            visibleMerchantId = savedInstanceState.getInt("SAVED_INSTANCE_STATE_VISIBLE_MERCHANT_ID");
            timeOfLastRotation = savedInstanceState.getLong("SAVED_INSTANCE_STATE_FRAGMENT_ROTATION_TIME");
        }
        
        appPrefs = new AppPreferences(getActivity());

        // The child manager ties the list fragments to this fragment's lifecycle rather than the
        // activity's.
        fragmentManager = getChildFragmentManager();
        
        isTablet = FuncHelper.isTabletDevice(getActivity());
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // try to reuse cached views
        return view != null ? view : inflater.inflate(R.layout.layout_brochures, container, false);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        
        Configuration config = getResources().getConfiguration();
        // The orientation is read before loadFragments, because subclasses pick the list layout
        // from it.
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        loadFragments();
        
        // The timestamp is written on every state save, not only on rotation. A save at time t
        // followed by a restore at t+800 ms gives 800 < 3000, so the scroll is scheduled; a
        // restore after 5 s is not.
        if((System.currentTimeMillis() - timeOfLastRotation) < 3000 ) {
            // scroll to the last visible position after the rotation
            
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    
                    // The one second delay gives the child list time to fill before the scroll.
                    scrollListViewOfFragment(visibleMerchantId);
                }
            }, 1000);
        }
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        
        // Only the three known list types supply an id. For any other child the previous value is
        // saved again.
        if ( fragment instanceof BrochuresHorizontalBaseFragment ) {
            visibleMerchantId = ((BrochuresHorizontalBaseFragment) fragment).getFirstVisibleMerchantId();
        } else if ( fragment instanceof BrochuresPortraitBaseFragment ) {
            visibleMerchantId = ((BrochuresPortraitBaseFragment) fragment).getFirstVisibleMerchantId();
        } else if ( fragment instanceof BrochuresPortrait2BaseFragment ) {
            visibleMerchantId = ((BrochuresPortrait2BaseFragment) fragment).getFirstVisibleMerchantId();
        }
        outState.putInt("SAVED_INSTANCE_STATE_VISIBLE_MERCHANT_ID", visibleMerchantId);
        // The save time is what onCreate compares against on the next creation.
        outState.putLong("SAVED_INSTANCE_STATE_FRAGMENT_ROTATION_TIME", System.currentTimeMillis());
    }
    
    
    /**
     * A hook for subclasses, called once per onActivityCreated. They must set fragment here for
     * scrolling to work.
     */
    protected void loadFragments() {

        // do nothing
    }
    
    
    protected boolean scrollListViewOfFragment(int merchantId) {

        boolean isSuccess = false;

        // fragment must be non-null here. While the child is not yet added, nothing happens, false
        // is returned and the pending id is kept.
        if (fragment.isAdded()) {

            if (fragment instanceof BrochuresHorizontalBaseFragment) {
                ((BrochuresHorizontalBaseFragment) fragment).scrollToMerchantId(merchantId);
            } else if (fragment instanceof BrochuresPortraitBaseFragment) {
                ((BrochuresPortraitBaseFragment) fragment).scrollToMerchantId(merchantId);
            } else if (fragment instanceof BrochuresPortrait2BaseFragment) {
                ((BrochuresPortrait2BaseFragment) fragment).scrollToMerchantId(merchantId);
            }

            // The pending id is cleared so a later restore does not scroll to a stale merchant.
            visibleMerchantId = 0;
            isSuccess = true;
        }

        return isSuccess;
    }   
    
    
    FragmentTransaction replaceFragment(FragmentTransaction fragmentTransaction, int containerViewId, Fragment fragment, String tag) {
        
        try {
            // If replace throws, the error is logged and the unchanged transaction is returned, so
            // the caller can still commit.
            fragmentTransaction = fragmentTransaction.replace(containerViewId, fragment, tag);
            
        } catch (Exception e) {
            LOG.e(TAG, "replaceFragment()", e);
        }
        
        return fragmentTransaction;
    }
    

    @Override
    public void onDestroyView() {
    
        super.onDestroyView();
        
        if ( view != null ) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if ( parent != null ) {
                // A view that still has a parent cannot be added to another container. Clearing
                // the old parent lets the cached view be attached again in onCreateView.
                parent.removeAllViews();
            }
        }
    }
}
