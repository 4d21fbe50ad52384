package de.tordenex.androidhd.ui;

import android.view.View;
import android.widget.AdapterView;

import de.tordenex.androidhd.util.LOG;

/**
 * Item click handler for the offers grid. It only logs and changes no state.
 */
class OffersFragment$1 implements AdapterView.OnItemClickListener {
    final OffersFragment offersFragment;

    OffersFragment$1(OffersFragment offersfragment) {
        offersFragment = offersfragment;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LOG.v(de.tordenex.androidhd.ui.OffersFragment.TAG, "setOnItemClickListener");
    }
}
