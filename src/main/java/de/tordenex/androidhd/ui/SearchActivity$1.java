package de.tordenex.androidhd.ui;

import de.tordenex.androidhd.util.ActionBarHelper;

/**
 * Task posted from onResume that restyles the action bar caption.
 */
class SearchActivity$1 implements Runnable {
    final SearchActivity searchActivity;

    SearchActivity$1(SearchActivity searchactivity) {
        searchActivity = searchactivity;
    }

    public void run() {
        ActionBarHelper.styleCaption(searchActivity, searchActivity.getSupportActionBar());
    }
}
