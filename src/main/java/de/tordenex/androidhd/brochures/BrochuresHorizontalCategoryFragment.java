/*
 * Shows the brochures of one category in the horizontal list that the base fragment sets up,
 * choosing what to fetch from the inherited categoryId. onResume starts a loader whose id is a
 * ZoneGroup value picked from categoryId. onCreateLoader turns that id back into a zone for a
 * BrochuresStringLoader. onLoadFinished parses the returned string, refreshes the adapter and
 * toggles the no-results text.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresHorizontalAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.util.LOG;

public class BrochuresHorizontalCategoryFragment extends BrochuresHorizontalBaseFragment implements LoaderCallbacks<AsyncTaskResult<String>> {

    private static final String TAG = BrochuresHorizontalCategoryFragment.class.getSimpleName();
    private TextView tvNoResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated on every call, but once savedView is set it is dropped and the
        // cached view returned, so the adapter is built and attached only on the first call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (savedView != null) {
            return savedView;
        } else {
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

        // Only -6, -5 and -2 get their own zones, and every other id, -1 included, loads
        // ANDROID_ALL. initLoader reuses a live loader with the same id, so coming back to this
        // screen redelivers the last result instead of fetching again.
        if (categoryId == -6) {
            loadManager.initLoader(ZoneGroup.ANDROID_NEAR_NEW.getValue(), null, this);
        }
        else if (categoryId == -5) {
            loadManager.initLoader(ZoneGroup.ANDROID_TB_TOP.getValue(), null, this);
        }
        else if (categoryId == -2) {
            loadManager.initLoader(ZoneGroup.ANDROID_NOTABLE.getValue(), null, this);
        }
        else {
            loadManager.initLoader(ZoneGroup.ANDROID_ALL.getValue(), null, this);
        }
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(int loaderId, Bundle args) {
        // The loader id is a ZoneGroup value, so fromInt recovers the zone to request.
        return new BrochuresStringLoader(activity, ZoneGroup.fromInt(loaderId));
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        // Results can arrive after the fragment has left its activity, and getString in the
        // handlers needs an attached fragment, so nothing runs then.
        if (isAdded()) {
            String svcResponse = result.getData();

            try {
                if (result.getException() != null) {
                    // Rethrowing the loader's stored exception sends load failures through the
                    // same catch chain as parse failures.
                    throw result.getException();
                }
                final boolean isShowExpired = appPrefs.showExpiredBrochures();

                pbProgress.setVisibility(View.GONE);

                // Clear list
                brochuresList.clear();
                // The adapter is told about the cleared list before parsing, so it does not keep
                // rows the list no longer holds.
                listAdapter.notifyDataSetChanged();

                LocationMP loc = appState.getLocationMP();
                // The zone given to the parser follows categoryId as in onResume, except -1, whose
                // ANDROID_ALL response is parsed as ANDROID_FAV.
                if (categoryId == -1) {
                    brochuresParser.parseCategoryBrochuresView(svcResponse, ZoneGroup.ANDROID_FAV,
                            isShowExpired, loc, appState.getWatchedBrochures());
                }
                else if (categoryId == -2) {
                    brochuresParser.parseCategoryBrochuresView(svcResponse, ZoneGroup.ANDROID_NOTABLE,
                            isShowExpired, loc, appState.getWatchedBrochures());
                }
				else if (categoryId == -5) {
					brochuresParser.parseCategoryBrochuresView(svcResponse, ZoneGroup.ANDROID_TB_TOP,
							isShowExpired, loc, appState.getWatchedBrochures());
				}
				else if (categoryId == -6) {
					brochuresParser.parseCategoryBrochuresView(svcResponse, ZoneGroup.ANDROID_NEAR_NEW,
							isShowExpired, loc, appState.getWatchedBrochures());
				}
                else {
                    brochuresParser.parseCategoryBrochuresView(svcResponse, ZoneGroup.ANDROID_ALL,
                            isShowExpired, loc, appState.getWatchedBrochures());
                }

                if (brochuresList.isEmpty()) {
                    tvNoResults.setVisibility(View.VISIBLE);
                } else {
                    tvNoResults.setVisibility(View.GONE);
                }

                listAdapter.notifyDataSetChanged();

                // Scrolls to the start only on the first delivery; clearing the flag keeps later
                // reloads from moving the list.
                if (isFragmentJustOpened) {
                    scrollToMerchantId(0);
                    isFragmentJustOpened = false;
                }
            } catch (NetworkErrorException e) {
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (NoDataException e) {
                // Missing data offers the same retry dialog as a lost connection.
                LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (IllegalStateException e) {
                // Only logged: unlike the other failures, no retry dialog is shown.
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
}
