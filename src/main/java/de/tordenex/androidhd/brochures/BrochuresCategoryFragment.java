/*
 * Picks and attaches the brochure list for one category. The preferred portrait mode and the
 * current orientation select the vertical list, the vertical tiles or, in landscape and any other
 * mode, the horizontal list. The tag combines that list type with the category id. An existing
 * child with that tag is placed again; otherwise a new one is created with this fragment's
 * arguments and added to the back stack. The transaction is committed allowing state loss and
 * executed at once.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresPortraitMode;
import de.tordenex.androidhd.util.LOG;

public class BrochuresCategoryFragment extends BrochuresBaseFragment {
    
    private static final String TAG = BrochuresCategoryFragment.class.getSimpleName();
    

    @Override
    protected void loadFragments() {

        Bundle bundle = getArguments();
        // When arguments exist they must hold a BrochuresBundle, or the field access fails.
        // Without arguments the category id is 0.
        int categoryId = bundle != null ? ((BrochuresBundle) bundle.getSerializable(BrochuresBundle.class.getName())).categoryId : 0;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        BrochuresPortraitMode portraitMode = appPrefs.getBrochuresPortraitMode(isTablet);
        
        // For example, LIST_VERTICAL in portrait with category 7 gives
        // "BrochuresPortraitCategoryFragment7", while landscape always gives
        // "BrochuresHorizontalCategoryFragment7".
        String fragmentTag = 
                (((portraitMode == BrochuresPortraitMode.LIST_VERTICAL) && !isLandscape) ?
                        BrochuresPortraitCategoryFragment.class.getSimpleName() : 
                            ((portraitMode == BrochuresPortraitMode.TILES_VERTICAL) && !isLandscape) ? 
                            BrochuresPortrait2CategoryFragment.class.getSimpleName() :
                                BrochuresHorizontalCategoryFragment.class.getSimpleName()) + categoryId;

        fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            
            // This choice must stay in step with the tag above, or lookups by tag would find a
            // child of the wrong type.
            fragment = (portraitMode == BrochuresPortraitMode.LIST_VERTICAL) && !isLandscape ?
                        new BrochuresPortraitCategoryFragment() : 
                            (portraitMode == BrochuresPortraitMode.TILES_VERTICAL) && !isLandscape ?
                            new BrochuresPortrait2CategoryFragment() : 
                                new BrochuresHorizontalCategoryFragment();
                            
            // The child shares this fragment's arguments, so it sees the same category bundle.
            fragment.setArguments(getArguments());

            replaceFragment(fragmentTransaction, R.id.containerFrame, fragment, fragmentTag);

            // Only a newly created child gets a back-stack entry, named by its tag.
            if (fragmentTransaction.isAddToBackStackAllowed()) {
                fragmentTransaction.addToBackStack(fragmentTag);
            }
        } else {

            // An existing child is placed again without adding a back-stack entry.
            replaceFragment(fragmentTransaction, R.id.containerFrame, fragment, fragmentTag);
        }

        Activity activity = getActivity();
        
        if (fragment != null && activity != null && !activity.isFinishing()) {
            try {
                // commitAllowingStateLoss avoids the exception after state has been saved. The
                // commit is skipped while the activity is finishing or already gone.
                fragmentTransaction.commitAllowingStateLoss();
                
            } catch (Exception e) {
                LOG.e(TAG, "loadFragments() fragmentTransaction.commitAllowingStateLoss() error");
            }
        }

        // Executing synchronously ensures the child is added before the delayed scroll checks
        // isAdded.
        fragmentManager.executePendingTransactions();
    }
}
