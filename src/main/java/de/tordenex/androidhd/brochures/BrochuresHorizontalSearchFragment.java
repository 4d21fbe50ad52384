/*
 * Runs a brochure search and shows the hits in the inherited horizontal list, or, when no term is
 * given, shows a search panel whose entries start a new search. The term comes from the
 * "searchQuery" argument in onCreate. onResume restarts the ANDROID_SEARCH loader for a non-empty
 * term, and onLoadFinished parses the response into brochuresList and toggles the no-results text.
 * Each onCreate also logs an "actionbar_click" Flurry event.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresHorizontalAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.sync.HorizontalBrochuresJsonParser;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class BrochuresHorizontalSearchFragment extends BrochuresHorizontalBaseFragment
        implements LoaderCallbacks<AsyncTaskResult<String>> {

    static final String TAG = BrochuresHorizontalSearchFragment.class.getSimpleName();

    // UI
    private SearchModule searchFragmentPanel;
    private TextView tvNoResults;
    /**
     * A click on a TextView in the panel uses its text as the new term. In a HomeActivity the
     * fragments manager handles the search; any other host gets an ACTION_SEARCH intent aimed at
     * its own class carrying the term as SearchManager.QUERY.
     */
    private final View.OnClickListener panelClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start search
            if (v instanceof TextView) {
                searchTerm = (String) ((TextView) v).getText();
                LOG.v(TAG, "Clicked on TextView SearchQuery:" + searchTerm);
                if (activity instanceof HomeActivity) ((HomeActivity) activity).fragmentsManager.handleSearch(searchTerm);
                else activity.startActivity(new Intent(Intent.ACTION_SEARCH, null, activity, activity.getClass()).putExtra(SearchManager.QUERY, searchTerm));
            }
        }
    };
    String searchTerm;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments searchTerm stays null, which TextUtils.isEmpty treats as empty, so
            // the panel is shown and no loader starts.
            searchTerm = args.getString("searchQuery");
        }
        LOG.v(TAG, "onCreate(), searchQuery: " + searchTerm);
        sendFlurryStatistics("search");

        // The panel is built with the term as it stands right after the arguments are read.
        searchFragmentPanel = new SearchModule(activity, panelClickedListener, appPrefs,
                searchTerm);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        LOG.v(TAG, "onCreateView(), searchTerm:" + searchTerm);

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedView != null) {
            return savedView;
        } else {
            // The panel stub is inflated only for an empty term, so a search with a term shows the
            // result list alone.
            if (TextUtils.isEmpty(searchTerm)) {
                searchFragmentPanel.inflateViewStub(view);
            }

            tvNoResults = (TextView) view.findViewById(R.id.tv_no_search_results);

            listAdapter = new BrochuresHorizontalAdapter(activity, brochuresList, this, this, false);
            hvlvList.setAdapter(listAdapter);

            savedView = view;
            return savedView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no term there is nothing to load, so the progress indicator is hidden right away.
        if (TextUtils.isEmpty(searchTerm)) {
            pbProgress.setVisibility(View.GONE);
        } else {
            // restartLoader drops any existing loader for this id, so the search reruns on every
            // resume instead of reusing the last result.
            loadManager.restartLoader(ZoneGroup.ANDROID_SEARCH.getValue(), null, this);
        }
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(int loaderId, Bundle args) {
        // The loader here is started with null args, so the searchTerm field set in onCreate is
        // what reaches the loader.
        if (args != null) {
            searchTerm = args.getString("searchQuery");
        }

        LOG.v(TAG, "search:" + searchTerm);

        return new BrochuresStringLoader(activity, ZoneGroup.fromInt(loaderId), searchTerm);
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        // Late results are ignored once the fragment has left its activity, since getString in the
        // handlers needs one.
        if (isAdded()) {
            String svcResponse = result.getData();
            try {
                if (result.getException() != null) {
                    // A stored loader failure is rethrown so it goes through the catch chain
                    // below.
                    throw result.getException();
                }
                pbProgress.setVisibility(View.GONE);

                // Clear list
                brochuresList.clear();
                // The list is passed in directly along with a label built from the term; the
                // adapter is notified once, after parsing.
                HorizontalBrochuresJsonParser.parseSearchBrochuresView(svcResponse, brochuresList,
                        "Suchergebnisse f\u00fcr: " + searchTerm, appState.getWatchedBrochures());

                if (brochuresList.size() > 0) {
                    tvNoResults.setVisibility(View.GONE);
                } else {
                    // Nothing found
                    tvNoResults.setVisibility(View.VISIBLE);
                }

                LOG.v(TAG, "onLoadFinished" + brochuresList.size() + svcResponse);

                listAdapter.notifyDataSetChanged();
            } catch (NetworkErrorException e) {
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (NoDataException e) {
                // Missing data gets the same retry dialog as a network failure.
                LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (IllegalStateException e) {
                // Only logged; no retry is offered here.
                LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
            } catch (Exception e) {
                LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_other_body));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
    }

    /**
     * Flurry
     */
    private void sendFlurryStatistics(final String buttonPressed) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("button", buttonPressed);
        // The given button name is sent as the "button" parameter of the event.
        FlurryAgent.logEvent("actionbar_click", articleParams);
    }
}
