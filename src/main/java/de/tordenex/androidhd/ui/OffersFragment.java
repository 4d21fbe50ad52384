/*
 * Shows a grid of offers inside a fragment. onCreateView inflates the layout, sets the host
 * activity's title and fills the grid from an OffersAdapter built on that activity. Taps on grid
 * items go to OfferClickListener, which only writes a log line.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.OffersAdapter;
import de.tordenex.androidhd.util.LOG;

public class OffersFragment extends SherlockFragment {
    static final String TAG = OffersFragment.class.getSimpleName();

    private Activity activity;

    /**
     * Asks the host to route options-menu callbacks to this fragment from the moment it is
     * constructed.
     */
    public OffersFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_offers, container, false);

        // Cached for the adapter below; getActivity() is set here because onCreateView runs only
        // after the fragment is attached.
        activity = getActivity();
        activity.setTitle(getResources().getString(R.string.app_name_offers));

        GridView gridview = (GridView)rootView.findViewById(R.id.gridview);
        gridview.setAdapter(new OffersAdapter(activity));

        gridview.setOnItemClickListener(new OfferClickListener(this));

        return rootView;
    }

    /**
     * A static nested class that keeps an explicit reference to the fragment. onItemClick ignores
     * the view, position and id it receives and writes one verbose log line.
     */
    static class OfferClickListener implements AdapterView.OnItemClickListener {
        final OffersFragment offersFragment;

        OfferClickListener(OffersFragment offersfragment) {
            offersFragment = offersfragment;
        }

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            LOG.v(TAG, "setOnItemClickListener");
        }
    }
}
