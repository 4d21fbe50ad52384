/*
 * Shows one brochures child fragment in R.id.frameMainLayoutOne, chosen from the preferred
 * portrait mode and the current orientation. An existing fragment with the matching tag is reused;
 * otherwise a new one is created with this fragment's arguments and may go on the back stack. The
 * transaction is committed only while the activity is alive, then run at once.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresPortraitMode;
import de.tordenex.androidhd.util.LOG;

/**
 * All brochures screens may use this fragment to switch across all available layout modes
 */
public class BrochuresFragment extends BrochuresBaseFragment {
	private static final String TAG = BrochuresFragment.class.getSimpleName();

	@Override
	protected void loadFragments() {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		BrochuresPortraitMode portraitMode = appPrefs.getBrochuresPortraitMode(isTablet);
		String fragmentTag = null;

		// Landscape always ends in the horizontal fragment, e.g. TILES_VERTICAL in landscape falls
		// to the last branch.
		if (portraitMode == BrochuresPortraitMode.LIST_VERTICAL && !isLandscape)
			fragmentTag = BrochuresPortraitFragment.class.getSimpleName();

		else if (portraitMode == BrochuresPortraitMode.TILES_VERTICAL && !isLandscape)
			fragmentTag = BrochuresPortrait2Fragment.class.getSimpleName();

		else
			fragmentTag = BrochuresHorizontalFragment.class.getSimpleName();

		// Retrieve child fragments by tag
		fragment = fragmentManager.findFragmentByTag(fragmentTag);

		// Create a new child fragment only if none was found
		if (fragment == null) {
			// Repeats the tag decision above so the created class matches its tag; both chains
			// must change together.
			if (portraitMode == BrochuresPortraitMode.LIST_VERTICAL && !isLandscape)
				fragment = new BrochuresPortraitFragment();

			else if (portraitMode == BrochuresPortraitMode.TILES_VERTICAL && !isLandscape)
				fragment = new BrochuresPortrait2Fragment();

			else
				fragment = new BrochuresHorizontalFragment();

			// Passes the same arguments on, so the child sees the same BrochuresBundle.
			fragment.setArguments(getArguments());
			replaceFragment(fragmentTransaction, R.id.frameMainLayoutOne, fragment, fragmentTag);

			if (fragmentTransaction.isAddToBackStackAllowed())
				fragmentTransaction.addToBackStack(fragmentTag);
		}
		else
			replaceFragment(fragmentTransaction, R.id.frameMainLayoutOne, fragment, fragmentTag);

		// If activity is gone avoid any transactions
		Activity activity = getActivity();

		// commitAllowingStateLoss lets the commit go through after state was saved, at the cost of
		// that change not being restored.
		if (fragment != null && activity != null && !activity.isFinishing()) {
			try {
				fragmentTransaction.commitAllowingStateLoss();
			}
			catch (Exception e) {
				LOG.e(TAG, "loadFragments() fragmentTransaction.commitAllowingStateLoss()" + " error");
			}
		}

		// Runs the committed replace synchronously so the child is attached when this method
		// returns.
		fragmentManager.executePendingTransactions();
	}
}
