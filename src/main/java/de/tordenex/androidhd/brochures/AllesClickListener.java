/*
 * Selects menu category -3 in the host HomeActivity's sliding menu when a back-to-brochures
 * control is clicked.
 */
package de.tordenex.androidhd.brochures;

import android.view.View;

import de.tordenex.androidhd.ui.HomeActivity;

class AllesClickListener implements View.OnClickListener {

    final BrochuresPortrait2Fragment fragment;

    AllesClickListener(BrochuresPortrait2Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The activity is cast without a check, so the fragment must be hosted by a HomeActivity.
     */
    @Override
    public void onClick(View v) {
        ((HomeActivity) fragment.activity).slidingMenuFragment
                .selectMenuItemForCategory(-3);
    }
}
