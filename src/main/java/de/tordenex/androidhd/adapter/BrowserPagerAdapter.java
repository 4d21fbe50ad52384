/*
 * Drives a ViewPager over a brochure's pages, with one extra position at the end for the closing
 * page fragment. Each fragment that getItem creates is also remembered by position through a weak
 * reference, which getFragment uses to reach the live fragment without keeping it from being
 * collected. destroyItem clears that reference when the pager drops the page. Returning
 * POSITION_NONE makes the pager rebuild every page whenever the data set is reported changed.
 */
package de.tordenex.androidhd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import de.tordenex.androidhd.browser.BrowserStates;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.ui.BrowserLastPageFragment;
import de.tordenex.androidhd.ui.BrowserPageFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class BrowserPagerAdapter extends FragmentStatePagerAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = BrowserPagerAdapter.class.getSimpleName();

    private final FragmentManager fragmentManager;
    private final ContentDetails contentDetails;
    private final boolean areTwoImagesPerPage;
    /**
     * Maps positions to fragments; weak references leave fragment lifetimes to the fragment
     * manager.
     */
    private final ConcurrentHashMap<Integer, WeakReference<Fragment>> weakFragmentMap = new ConcurrentHashMap<Integer, WeakReference<Fragment>>();

    public BrowserPagerAdapter(FragmentManager fm, ContentDetails data, BrowserStates states) {
        super(fm);
        contentDetails = data;
        areTwoImagesPerPage = states.areTwoImagesPerPage();
        fragmentManager = fm;
    }

    // the last position always holds the BrowserLastPageFragment
    @Override
    public int getCount() {
        if (areTwoImagesPerPage) {
            // An empty brochure yields a single position, which is then the last page.
            return contentDetails.numberOfPages > 0 ? (int) (Math.ceil(contentDetails.numberOfPages / 2) + 1 + 1) : 1;
        } else {
            // E.g. 10 pages give 11 positions: 0 to 9 for pages, 10 for the last page.
            return contentDetails.numberOfPages + 1;
        }
    }

    /**
     * Returns the remembered fragment while it is still alive; otherwise falls back to getItem,
     * which builds a new one and records it in the map.
     */
    public Fragment getFragment(int position) {
        WeakReference<Fragment> weakFragmentReference = weakFragmentMap.get(position);
        return (weakFragmentReference != null) && (weakFragmentReference.get() != null) ? weakFragmentReference.get() : getItem(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Compared against getCount, so which position becomes the last page follows the per-page
        // mode chosen in the constructor.
        if (position == getCount() - 1) {
            fragment = BrowserLastPageFragment.newInstance(contentDetails, position);
        } else {
            fragment = BrowserPageFragment.newInstance(contentDetails, position);
        }

        // clear any previous weak reference and store the new one in the ConcurrentHashMap
        WeakReference<Fragment> weakFragmentReference = weakFragmentMap.get(position);
        if (weakFragmentReference != null) {
            weakFragmentReference.clear();
        }
        weakFragmentMap.put(position, new WeakReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every existing fragment as gone after notifyDataSetChanged, so all
        // pages are recreated through getItem.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Clears the referent but leaves the key, so getFragment sees null and builds a fresh
        // fragment instead of returning a destroyed one.
        WeakReference<Fragment> weakFragmentReference = weakFragmentMap.get(position);
        if (weakFragmentReference != null) {
            weakFragmentReference.clear();
        }
    }
}
