/*
 * Builds the home screen's horizontal brochure list: it loads the ANDROID_TB_HOME_CUSTOM zone,
 * parses it together with the cached merchants, the current date and the watched brochures, and
 * appends a background button as the final entry. The loader is created in onResume and destroyed
 * in onPause, so each return to the screen fetches afresh. In portrait it also inflates two bottom
 * buttons, one cycling the background image and one opening the category -3 menu entry. A timed
 * Flurry event spans attach to detach.
 */
package de.tordenex.androidhd.brochures;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrochuresHorizontalAdapter;
import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.BrochuresHorizontalItem;
import de.tordenex.androidhd.model.BrochuresHorizontalItem.ItemType;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ProductItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.products.ProductDescriptionDialogFragment;
import de.tordenex.androidhd.sync.BrochuresStringLoader;
import de.tordenex.androidhd.ui.HomeActivity;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BrochuresHorizontalFragment extends BrochuresHorizontalBaseFragment implements LoaderCallbacks<AsyncTaskResult<String>> {

    private static final String TAG = BrochuresHorizontalFragment.class.getSimpleName();
    private String currentDate;

    public BrochuresHorizontalFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Timed event; it stays open until endTimedEvent in onDetach.
        FlurryAgent.logEvent("brochures_horizontal_list", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.v(TAG, "onCreate");
        // Formatted once per fragment instance as day, month and four-digit year joined by dots,
        // so a fragment kept alive past midnight keeps passing the earlier date to the parser.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        currentDate = sdf.format(new Date());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView():view:");
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The cached view is returned as is; this matters because the bottom-button ViewStub can
        // be inflated only once and is inflated only on the first call.
        if (savedView != null) {
            return savedView;
        } else {
            // Bottom buttons exist only in portrait; in landscape the stub stays uninflated.
            if (!isLandscape) {
                loadBottomButtons(view);
            }

            listAdapter = new BrochuresHorizontalAdapter(activity, brochuresList, this, this, true);
            hvlvList.setAdapter(listAdapter);

            savedView = view;
            return savedView;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader id is the zone value, read back in onCreateLoader and onLoadFinished.
        loadManager.initLoader(ZoneGroup.ANDROID_TB_HOME_CUSTOM.getValue(), null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Destroying the loader here means the next onResume's initLoader creates a new one and
        // loads again, instead of reusing the last result.
        loadManager.destroyLoader(ZoneGroup.ANDROID_TB_HOME_CUSTOM.getValue());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FlurryAgent.endTimedEvent("brochures_horizontal_list");
    }

    @Override
    public Loader<AsyncTaskResult<String>> onCreateLoader(int loaderId, Bundle args) {
        return new BrochuresStringLoader(activity, ZoneGroup.fromInt(loaderId));
    }

    @Override
    public void onLoadFinished(Loader<AsyncTaskResult<String>> loader, AsyncTaskResult<String> result) {
        LOG.v(TAG, "onLoadFinished()" + ZoneGroup.fromInt(loader.getId()));
        // Guards against late deliveries; getString in the handlers needs an attached fragment.
        if (isAdded()) {
            String svcResponse = result.getData();
            final ZoneGroup zone = ZoneGroup.fromInt(loader.getId());

            try {
                if (result.getException() != null) {
                    // A stored loader failure is rethrown so it reaches the same handlers as parse
                    // errors.
                    throw result.getException();
                }

                final boolean isShowExpired = appPrefs.showExpiredBrochures();

                // Only the home zone clears and parses the list; any other loader id just
                // renotifies the adapter below.
                if (ZoneGroup.ANDROID_TB_HOME_CUSTOM == zone) {
                    // Clear list
                    brochuresList.clear();
                    listAdapter.notifyDataSetChanged();
                    pbProgress.setVisibility(View.GONE);

                    // The merchant map goes to the parser and is then written back to appState, so
                    // whatever the parser puts in it is kept for later use.
                    SparseArray<MerchantItem> merchants = appState.getMerchants();
                    LocationMP loc = appState.getLocationMP();

                    brochuresParser.parseMainBrochuresView (
                            svcResponse,
                            merchants,
                            currentDate,
                            isShowExpired,
                            loc,
                            appState.getWatchedBrochures(),
                            appState.getProductsThemeWorlds());
                    appState.setMerchants(merchants);

                    // Background button goes last
                    brochuresList.addLast(new BrochuresHorizontalItem(
                            ItemType.BUTTON_BACKGROUND,
                            Integer.MAX_VALUE));
                }

                listAdapter.notifyDataSetChanged();

                // Scroll to the start only on the first delivery, so later reloads keep the user's
                // position.
                if (isFragmentJustOpened) {
                    scrollToMerchantId(0);
                    isFragmentJustOpened = false;
                }

            } catch (NetworkErrorException e) {
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (NoDataException e) {
                // Missing data is handled like a lost connection, with the same retry dialog.
                LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_net_body));
            } catch (IllegalStateException e) {
                // Only logged; no retry dialog is offered for this case.
                LOG.w(TAG, "onLoadFinished(): " + e.getMessage());
            } catch (Exception e) {
                LOG.e(TAG, "onLoadFinished(): " + e.getMessage(), e);
                // Any other failure gets the retry dialog with the generic body text.
                loaderRetryDialog(loader,
                        getString(R.string.txt_no_internet_connection),
                        getString(R.string.ret_dialog_other_body));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<AsyncTaskResult<String>> loader) {
    }

    private final View.OnClickListener backgroundChangeClickListener = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            if (ivBackground != null) {
                // Cycles through the background index with wraparound: with 4 backgrounds and a
                // stored index of 3, (3 + 1) % 4 = 0 starts over. The new index is saved before
                // the image changes.
                final int nextBackgroundId = (appPrefs.getBackgroundImageId() + 1) % GlobalVars.BACKGROUNDS.length;
                appPrefs.setBackgroundImage(nextBackgroundId);
                // Below a 2048 texture limit the standard image is used, otherwise the panoramic
                // one; both arrays are read with the same index, so each needs an entry for every
                // index up to BACKGROUNDS.length - 1.
                if (appPrefs.getOpenGlTextureSizeLimit() < 2048) {
                    ivBackground.setImageResource(GlobalVars.BACKGROUNDS[nextBackgroundId]);
                } else {
                    ivBackground.setImageResource(GlobalVars.BACKGROUNDS_PANORAMIC[nextBackgroundId]);
                }
            }
        }
    };

    private final View.OnClickListener allesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assumes the host is a HomeActivity; any other host throws ClassCastException here.
            final HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.slidingMenuFragment.selectMenuItemForCategory(-3);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productTileContainer:
                // The product is stored as a tag under the container's own id, so the tile must be
                // tagged with the same key.
                final ProductItem product = (ProductItem) v.getTag(R.id.productTileContainer);
                ProductDescriptionDialogFragment.showDialog(handler, getChildFragmentManager(),
                        product, true);
                break;
            case R.id.infoButtonRootContainer:
                // Three view ids reuse the bottom-button listeners; any id not handled here falls
                // through to the base fragment's click handling.
                backgroundChangeClickListener.onClick(v);
                break;
            case R.id.vertical_separator_button:
                allesClickListener.onClick(v);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void loadBottomButtons(final View view) {
        ViewStub vsBottomButtons = (ViewStub) view.findViewById(R.id.vs_home_brochure_button);
        // ViewStub.inflate works once only, which is why this runs solely on the first
        // onCreateView.
        View vBottomButtons = vsBottomButtons.inflate();

        ImageView ivAlles = (ImageView) vBottomButtons.findViewById(R.id.iv_home_bottom_alles);
        TextView tvAlles = (TextView) vBottomButtons.findViewById(R.id.tv_home_bottom_alles);
        ImageView ivBackgroundChange = (ImageView) vBottomButtons
                .findViewById(R.id.iv_home_bottom_background);
        TextView tvBackgroundChange = (TextView) vBottomButtons
                .findViewById(R.id.tv_home_bottom_background);

        ivBackgroundChange.setOnClickListener(backgroundChangeClickListener);
        tvBackgroundChange.setOnClickListener(backgroundChangeClickListener);
        ivAlles.setOnClickListener(allesClickListener);
        tvAlles.setOnClickListener(allesClickListener);

        // set imageviews size
        final boolean isTablet = FuncHelper.isTabletDevice(activity);
        // Button size derives from this height; for example 900 on a portrait phone becomes 900 +
        // 900 / 3 = 1200.
        int imgHeight = FuncHelper.getFragmentHeight(activity, false, true);

        // The caller only runs this in portrait, so in practice this grows the height for every
        // non-tablet.
        if (isTablet == false && isLandscape == false) {
            imgHeight = imgHeight + imgHeight / 3;                 // increase by a third
        }

        // Integer division happens first: 1200 / 14 = 85, times 1.3 gives 110 wide, and 110 / 1.3
        // truncates to 84 high, keeping a 1.3 to 1 ratio.
        int btnWidth = (int) (imgHeight / 14 * 1.3);
        int btnHeight = (int) (btnWidth / 1.3);

        // Both image buttons get this same size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnWidth, btnHeight);
        ivBackgroundChange.setLayoutParams(lp);
        ivAlles.setLayoutParams(lp);
    }
}
