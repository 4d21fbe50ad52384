/*
 * Picks and shows the brochure search fragment that suits the saved portrait mode and the screen
 * orientation, placing it in brochures_container. Each choice is tagged with its class name plus
 * the category id. An existing fragment with that tag is reused, and only a newly created one gets
 * the arguments and a back stack entry. The transaction is committed only while the activity is
 * alive, and then run at once.
 */
package de.tordenex.androidhd.brochures;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochuresBundle;
import de.tordenex.androidhd.model.BrochuresPortraitMode;
import de.tordenex.androidhd.util.LOG;

public class BrochuresSearchFragment extends BrochuresBaseFragment {

	private static final String TAG = BrochuresSearchFragment.class
			.getSimpleName();

	@Override
	protected void loadFragments() {
		final Bundle args = getArguments();
		final BrochuresBundle bundle = args != null ? (BrochuresBundle) args.getSerializable(BrochuresBundle.class.getName()) : null;
		// When there are no arguments or no bundle, the category is 0.
		final int categoryId = bundle != null ? bundle.categoryId : 0;
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		final BrochuresPortraitMode portraitMode = appPrefs.getBrochuresPortraitMode(isTablet);
		// Landscape always gives the horizontal fragment; for example, LIST_VERTICAL in portrait
		// with category 3 gives the tag BrochuresPortraitSearchFragment3.
		String fragmentTag = portraitMode == BrochuresPortraitMode.LIST_VERTICAL && !isLandscape
				? BrochuresPortraitSearchFragment.class.getSimpleName()
				: portraitMode == BrochuresPortraitMode.TILES_VERTICAL && !isLandscape
				? BrochuresPortrait2SearchFragment.class.getSimpleName()
				: BrochuresHorizontalSearchFragment.class.getSimpleName();
		fragmentTag += categoryId;

		fragment = fragmentManager.findFragmentByTag(fragmentTag);

		if (fragment == null) {
			fragment = portraitMode == BrochuresPortraitMode.LIST_VERTICAL && !isLandscape
					? new BrochuresPortraitSearchFragment()
					: portraitMode == BrochuresPortraitMode.TILES_VERTICAL && !isLandscape
					? new BrochuresPortrait2SearchFragment()
					: new BrochuresHorizontalSearchFragment();

			fragment.setArguments(getArguments());
			replaceFragment(fragmentTransaction, R.id.brochures_container, fragment, fragmentTag);
			if (fragmentTransaction.isAddToBackStackAllowed()) {
				fragmentTransaction.addToBackStack(fragmentTag);
			}
		} else {
			replaceFragment(fragmentTransaction, R.id.brochures_container, fragment, fragmentTag);
		}

		Activity activity = getActivity();
		if (fragment != null && activity != null && !activity.isFinishing()) {
			try {
				// Allowing state loss avoids the exception a plain commit throws once the activity
				// has saved its state.
				fragmentTransaction.commitAllowingStateLoss();
			}
			catch (Exception e) {
				LOG.e(TAG, "loadFragments() fragmentTransaction.commitAllowingStateLoss() error", e);
			}
		}
		// Runs the committed replace right away rather than on a later pass of the main thread.
		fragmentManager.executePendingTransactions();

	}

}
