/*
 * Turns a click on a text in the search panel into a new search. The text becomes the fragment's
 * searchTerm; inside HomeActivity the fragments manager handles the search, otherwise an
 * ACTION_SEARCH intent starts the same activity class with the term as SearchManager.QUERY.
 */
package de.tordenex.androidhd.brochures;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.util.LOG;

class PanelClickedListener implements View.OnClickListener {

    final BrochuresPortrait2SearchFragment fragment;

    PanelClickedListener(BrochuresPortrait2SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks on views that are not TextViews are ignored.
        if (v instanceof TextView) {
            fragment.searchTerm = (String) ((TextView) v).getText();
            LOG.v(BrochuresPortrait2SearchFragment.TAG, "Clicked on TextView SearchQuery:"
                    + fragment.searchTerm);
            if (fragment.activity instanceof HomeActivity) ((HomeActivity) fragment.activity).fragmentsManager.handleSearch(fragment.searchTerm);
            else fragment.activity.startActivity(new Intent(Intent.ACTION_SEARCH, null, fragment.activity, fragment.activity.getClass()).putExtra(SearchManager.QUERY, fragment.searchTerm));
        }
    }
}
