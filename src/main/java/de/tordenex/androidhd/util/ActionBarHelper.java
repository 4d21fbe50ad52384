/*
 * Sets up an ActionBarSherlock search menu item and its SearchView, restyles the action bar title,
 * and offers two helpers that hide image views or reset a search view. createOptionsMenu picks how
 * the item shows and makes the search field a third of the longer screen side wide. It replaces
 * the built-in icons with a custom button and turns submitted queries into a search intent for
 * HomeActivity. styleCaption finds the title view, trying the native one first, and restyles it in
 * a posted task. All methods are static and share only the log tag.
 */
package de.tordenex.androidhd.util;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.ui.HomeActivity;

/**
 * This class checks if the current device is a tablet and styles the
 * ActionBar. The ActionBar is styled with a menu, SearchView and customized
 * title.
 * 
 */
public class ActionBarHelper {
    static final String TAG = ActionBarHelper.class.getSimpleName();

    /**
     * @param item
     *            MenuItem
     * @param view
     *            SearchView
     * @param activity
     *            Activity
     */
    public static void createOptionsMenu(final MenuItem item, final SearchView view, final Activity activity) {
        LOG.v(TAG, "createOptionsMenu()");

        // Read from the activity's current configuration, so the choice below follows the
        // orientation at the time the menu is created.
        final boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Phones in portrait get a collapsible search view, otherwise it is always expanded
        if (!FuncHelper.isTabletDevice(activity) && !isLandscape) {
            // Only phones in portrait get a collapsible action view; the focus listener at the end
            // collapses it again when focus leaves.
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Adjust SearchView attributes
        final SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Not iconified, so the text field shows as soon as the action view is displayed instead
        // of a bare icon.
        view.setIconifiedByDefault(false);
        view.setSubmitButtonEnabled(false);

        // Any exception while looking up or applying the searchable info is logged, and the
        // styling below still runs.
        try {
            final ComponentName componentName = activity.getComponentName();
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
            view.setSearchableInfo(searchableInfo);
        } catch (Exception e) {
            LOG.e(TAG, "searchView.setSearchableInfo error", e);
        }
        final int screenWidth = FuncHelper.getScreenLongerDimension(activity);
        // Min and max are both set, so the width is fixed; for example a 1280x800 display gives
        // 1280 / 3 = 426 px.
        view.setMaxWidth(screenWidth / 3);
        view.setMinimumWidth(screenWidth / 3);

        // The abs__ ids belong to ActionBarSherlock's SearchView layout, so these lookups and
        // casts depend on that layout's structure.
        final LinearLayout searchEditFrame = (LinearLayout) view.findViewById(R.id.abs__search_edit_frame);

        searchEditFrame.setBackgroundResource(R.drawable.etxt_input_searchbar_holo);

        final AutoCompleteTextView searchText = (AutoCompleteTextView) view.findViewById(R.id.abs__search_src_text);
        // A width of 0 with weight 1 makes the text field take all the space left in the edit
        // frame next to the button added below.
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        p.weight = 1.0f;
        searchText.setLayoutParams(p);
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        searchText.setTextColor(activity.getResources().getColor(R.color.app_text_grey));

        // Hide the original search and close icons
        final ImageView searchIcon = (ImageView) view.findViewById(R.id.abs__search_mag_icon);
        // A 0x0 size hides both icons while leaving them in the layout.
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        final ImageView closeIcon = (ImageView) view.findViewById(R.id.abs__search_close_btn);
        closeIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        // Add custom search icon
        final ImageView searchButton = new ImageView(activity);
        searchButton.setImageResource(R.drawable.actionbar_search_button);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin is scaled by densityDpi / 160; on a 240 dpi screen 8 dp becomes 12 px.
        final int margin = FuncHelper.convertDpToPixel(8, activity);
        layoutParams.setMargins(margin, margin, margin, margin);

        // setQuery with submit set to true triggers onQueryTextSubmit below, so the button and the
        // keyboard's submit share one path.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                LOG.v(TAG, " ereaseButton.setOnClickListener(new OnClickListener(): " + searchText.getText());
                view.setQuery(searchText.getText(), true);
            }
        });

        // Added last, so the button sits after the text field at the end of the frame.
        searchEditFrame.addView(searchButton, layoutParams);
        // Remove focus from search field
        view.clearFocus();
        // Clearing focus and then making the view unfocusable keeps the field from taking focus
        // when the menu is built.
        view.setFocusable(false);

        // Setup Search view listeners
        view.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                LOG.v(TAG, "onQueryTextSubmit" + query);
                // The query travels in the SearchManager.QUERY extra with ACTION_SEARCH; returning
                // false lets SearchView also run its default submit handling.
                final Intent intent = new Intent(activity, HomeActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                activity.startActivity(intent);
                view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                LOG.v(TAG, "onQueryTextChange()" + query);
                // Returning true reports each change as handled, so SearchView does not show
                // suggestions on its own.
                return true;
            }
        });

        // Collapse on focus lost
        view.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // On focus loss the item collapses and its text is cleared without submitting,
                // because the second argument of setQuery is false.
                if (!hasFocus) {
                    item.collapseActionView();
                    view.setQuery("", false);
                }
            }
        });

    }

    /**
     * Apply customs styling to the ActionBar's caption.
     */
    public static void styleCaption(final Activity activity, final ActionBar actionBar) {
        LOG.v(TAG, "styleCaption()");

        // Native action bar title
        TextView title = (TextView) activity.findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));

        // Fall back to the ActionBarSherlock title
        if (title == null) {
            title = (TextView) activity.findViewById(R.id.abs__action_bar_title);
        }
        if (title != null) {
            // A final copy is needed because title may be reassigned above, and the anonymous
            // Runnable can only capture final locals.
            final TextView titleView = title;
            // Hack to run after action bar was initialized
            titleView.post(new Runnable() {
                @Override
                public void run() {

                    // Set size for text view
                    if (FuncHelper.isTabletDevice(activity)) {
                        // The tablet flag comes from a boolean resource, so tablets get the large
                        // text appearance and other devices the medium one.
                        titleView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
                    } else {
                        titleView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
                    }
                    // Set specific font
                    final Typeface roboCnd = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

                    titleView.setTypeface(roboCnd);
                    titleView.setTextColor(Color.WHITE);
                    // Shadow blur radius 1.5 with a 3 px offset to the right and down.
                    titleView.setShadowLayer(1.5f, 3, 3, activity.getResources().getColor(R.color.alpha_black_64));
                }
            });
        }
    }

    /**
     * Hides all ImageViews in the view hierarchy, such as the ActionBar's
     * magnifying glass search icon.
     * 
     * @param v
     *            root view
     */
    public static void hideSearchIcon(final View v) {
        LOG.v(TAG, "hideSearchIcon()");
        // Groups are descended into rather than hidden; only ImageView leaves become GONE, and an
        // empty group or any other view is left as is.
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                hideSearchIcon(vg.getChildAt(i));
            }
        } else if (v instanceof ImageView) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Remove focus and text from search view
     * 
     * @param searchView
     *            SearchView
     */
    public static void clearSearchView(final SearchView searchView) {
        LOG.v(TAG, "clearSearchView()");
        // A null view is ignored; it is made unfocusable before focus is cleared, and the text is
        // emptied without triggering a submit.
        if (searchView != null) {
            searchView.setFocusable(false);
            searchView.clearFocus();
            searchView.setQuery("", false);
        }
    }
}
