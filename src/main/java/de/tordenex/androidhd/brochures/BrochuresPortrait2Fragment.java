/*
 * Shows the home brochure list in portrait layout. Each resume starts a loader for the
 * ANDROID_TB_HOME_CUSTOM zone and each pause destroys it, so every return to the screen creates a
 * new loader. The loaded JSON is parsed together with the app state's merchants, watched brochures
 * and location, a background button row is appended, and the adapter is refreshed. Load failures
 * become retry dialogs chosen by exception type, and the back buttons are routed to two helper
 * listeners that change the menu selection or cycle the background.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresPortrait2Adapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.util.LOG;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BrochuresPortrait2Fragment extends BrochuresPortrait2BaseFragment implements
        LoaderManager.LoaderCallbacks<AsyncTaskResult<String>> {

    private static final String TAG = BrochuresPortrait2Fragment.class.getSimpleName();

    /**
     * Today's date as dd.MM.yyyy, fixed once in onCreate and passed to the parser; it is not
     * refreshed while the fragment lives.
     */
    private String currentDate;

    private final View.OnClickListener backgroundChangeClickListener = new BackgroundChangeClickListener(
            this);

    private final View.OnClickListener allesClickListener = new AllesClickListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FlurryAgent.logEvent("brochures_horizontal_list", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.v(TAG, "onCreate");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy",
                Locale.GERMANY);
        currentDate = simpleDateFormat.format(new Date());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView():view:");
        // super.onCreateView runs even when the saved view is reused, but the adapter is created
        // and attached only on the first call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedView != null) {
            return savedView;
        }

        listAdapter = new BrochuresPortrait2Adapter(activity, brochuresList, this, this, true);
        listView.setAdapter(listAdapter);
        savedView = view;

        return savedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader id is the zone value; onCreateLoader and onLoadFinished turn it back into a
        // ZoneGroup, so the id doubles as the zone selector.
        loadManager.initLoader(ZoneGroup.ANDROID_TB_HOME_CUSTOM.getValue(), null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        loadManager.destroyLoader(ZoneGroup.ANDROID_TB_HOME_CUSTOM.getValue());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FlurryAgent.endTimedEvent("brochures_horizontal_list");
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(final int id, Bundle bundle) {
        return new BrochuresStringLoader(activity, ZoneGroup.fromInt(id));
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader,
                               AsyncTaskResult<String> result) {
        LOG.v(TAG, "onLoadFinished()" + ZoneGroup.fromInt(loader.getId()));

        // Results can arrive after the fragment is removed; touching views or calling getString
        // then would fail, so they are dropped.
        if (!isAdded()) {
            return;
        }

        String json = result.getData();
        ZoneGroup zoneGroup = ZoneGroup.fromInt(loader.getId());
        try {
            if (result.getException() != null) {
                // Rethrowing the loader's stored exception lets the catch blocks below choose the
                // dialog for it.
                throw result.getException();
            }

            boolean showExpiredBrochures = appPrefs.showExpiredBrochures();
            if (ZoneGroup.ANDROID_TB_HOME_CUSTOM == zoneGroup) {
                // The list is emptied and the adapter told at once, so the list view shows no old
                // rows while parsing runs.
                brochuresList.clear();
                listAdapter.notifyDataSetChanged();
                pbProgress.setVisibility(View.GONE);

                LocationMP locationMP = appState.getLocationMP();
                SparseArray<MerchantItem> merchants = appState.getMerchants();
                brochuresParser.parseMainBrochuresView(json, merchants, currentDate,
                        showExpiredBrochures, locationMP, appState.getWatchedBrochures(),
                        new SparseArray<>());
                appState.setMerchants(merchants);

                // The background button row is added after the parsed content, so it ends up last.
                brochuresList.addLast(new BrochuresHorizontalItem(
                        BrochuresHorizontalItem.ItemType.BUTTON_BACKGROUND, Integer.MAX_VALUE));
            }

            // Runs for any zone, so the adapter is refreshed even when the zone was not the home
            // zone.
            listAdapter.notifyDataSetChanged();
            // Scroll back to the start only on the first load.
            if (isFragmentJustOpened) {
                scrollToMerchantId(0);
                isFragmentJustOpened = false;
            }
        } catch (NetworkErrorException e) {
            // Network and no-data failures both show the connection message with a retry;
            // IllegalStateException is only logged with no dialog; anything else shows the parser
            // message.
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

    /**
     * Nothing is released here; the list keeps its last content.
     */
    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
    }

    @Override
    public void onClick(View view) {
        // Text and image variants of each back button share one handler; ids not listed fall
        // through to the base class.
        switch (view.getId()) {
            case R.id.tvButtonBackToBrochures:
            case R.id.ivButtonBackToBrochures:
                allesClickListener.onClick(view);
                break;
            case R.id.ivButtonBackToMainPage:
            case R.id.tvButtonBackToMainPage:
                backgroundChangeClickListener.onClick(view);
                break;
            default:
                super.onClick(view);
        }
    }
}
