/*
 * Shows brochure search results in portrait layout. The query comes from the "searchQuery"
 * argument; with no query a search panel is inflated and nothing is loaded, otherwise each resume
 * starts an ANDROID_SEARCH loader that pause destroys. Results are parsed into the shared brochure
 * list under a "Suchergebnisse für:" header, and an empty result shows the no-results text. Clicks
 * on the panel go through PanelClickedListener, which writes searchTerm back into this fragment.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortrait2Adapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.sync.HorizontalBrochuresJsonParser;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class BrochuresPortrait2SearchFragment extends BrochuresPortrait2BaseFragment implements
        LoaderManager.LoaderCallbacks<AsyncTaskResult<String>> {

    static final String TAG = BrochuresPortrait2SearchFragment.class.getSimpleName();

    /**
     * Package-visible so PanelClickedListener can set it; null when no argument was given.
     */
    String searchTerm;

    private SearchModule searchFragmentPanel;

    private final View.OnClickListener panelClickedListener = new PanelClickedListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.v(TAG, "onCreate");
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchTerm = arguments.getString("searchQuery");
        }
        LOG.v(TAG, "onCreate(), searchQuery: " + searchTerm);
        // Each creation counts as a search button press in the actionbar_click statistics.
        sendFlurryStatistics("search");
        // Built in onCreate with the current term, before onCreateView may inflate its view stub.
        searchFragmentPanel = new SearchModule(activity, panelClickedListener, appPrefs,
                searchTerm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.v(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedView != null) {
            return savedView;
        }

        // The panel appears only without a query, matching onResume, which then skips loading.
        if (TextUtils.isEmpty(searchTerm)) {
            searchFragmentPanel.inflateViewStub(view);
        }
        listAdapter = new BrochuresPortrait2Adapter(activity, brochuresList, this, this, false);
        listView.setAdapter(listAdapter);
        savedView = view;

        return savedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(searchTerm)) {
            // No query means no loader, so the spinner is hidden here or it would stay visible.
            pbProgress.setVisibility(View.GONE);
        } else {
            loadManager.initLoader(ZoneGroup.ANDROID_SEARCH.getValue(), null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called even if no loader was started; destroyLoader on an unknown id does nothing.
        loadManager.destroyLoader(ZoneGroup.ANDROID_SEARCH.getValue());
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(final int id, Bundle args) {
        // initLoader here passes null args, so the field searchTerm is normally used; a bundle
        // with "searchQuery" would override it.
        if (args != null) {
            searchTerm = args.getString("searchQuery");
        }
        LOG.v(TAG, "search:" + searchTerm);
        return new BrochuresStringLoader(activity, ZoneGroup.fromInt(id), searchTerm);

    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader,
                               AsyncTaskResult<String> result) {
        // Drops results delivered after the fragment is detached, since views and getString need
        // it attached.
        if (!isAdded()) {
            return;
        }

        String json = result.getData();
        try {
            if (result.getException() != null) {
                throw result.getException();
            }
            pbProgress.setVisibility(View.GONE);
            brochuresList.clear();
            // brochuresList is handed to the parser to fill; the title carries the term, e.g.
            // "Suchergebnisse für: milk".
            HorizontalBrochuresJsonParser.parseSearchBrochuresView(json, brochuresList,
                    "Suchergebnisse für: " + searchTerm, appState.getWatchedBrochures());

            // Zero parsed items shows the no-results text; any item hides it.
            if (brochuresList.size() > 0) {
                tvNoResults.setVisibility(View.GONE);
            } else {
                tvNoResults.setVisibility(View.VISIBLE);
            }

            LOG.v(TAG, "onLoadFinished" + brochuresList.size() + json);
            listAdapter.notifyDataSetChanged();

        } catch (NetworkErrorException e) {
            loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_connection));
        } catch (NoDataException e) {
            LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
            loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_connection));
        } catch (IllegalStateException e) {
            LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
        } catch (Exception e) {
            LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
            loaderRetryDialog(loader, getString(R.string.err_parser_title), getString(R.string.err_parser));
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
    }

    /**
     * Logs one actionbar_click event with the pressed button name as its "button" parameter.
     */
    private void sendFlurryStatistics(String buttonName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("button", buttonName);
        FlurryAgent.logEvent("actionbar_click", params);
    }
}
