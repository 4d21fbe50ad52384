/*
 * Shows one brochure as a swipeable pager. onCreate reads the content id, merchant id and optional
 * starting page, either from a VIEW URI's query parameters or from a serialized BrowserBundle
 * extra. It records the brochure as watched and requests its content. When the JSON arrives, the
 * listener builds ContentDetails, a page number converter and the pager adapter, then jumps to the
 * last brochure page. Page callbacks turn pager positions into brochure page numbers for the
 * action bar and browse statistics, while the saved Bundle carries page and orientation across
 * recreation.
 */
package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.adapter.BrowserPagerAdapter;
import de.tordenex.androidhd.browser.BrowserBranches;
import de.tordenex.androidhd.browser.BrowserGallery;
import de.tordenex.androidhd.browser.BrowserOpenGLTextureSizeLimit;
import de.tordenex.androidhd.browser.BrowserPageNumberConverter;
import de.tordenex.androidhd.browser.BrowserStates;
import de.tordenex.androidhd.browser.BrowserStatistics;
import de.tordenex.androidhd.browser.UserInterface;
import de.tordenex.androidhd.model.BrochureItem.PointFMP;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.MerchantItem;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;
import de.tordenex.androidhd.sync.JsonParser;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.view.ScaleTypeTopCropImageView;
import de.tordenex.androidhd.view.ViewPagerMP;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Holds the shared page state for the pager callbacks, the menu and the lifecycle methods. Most of
 * that state stays unset until getContent's result arrives.
 */
@SuppressLint("NewApi")
public class BrowserActivity extends SherlockBaseFragmentActivity implements
        OnPageChangeListener {

    /**
     * Runs the delayed page jumps and the miniature removal on the main thread. onDestroy clears
     * every callback posted here, so none of them run against a destroyed activity.
     */
    final Handler handler = new Handler();
    private static final String TAG = BrowserActivity.class.getSimpleName();
    private GlobalVars appState;
    private AppPreferences appPrefs;
    private AQuery aq;
    DataProvider dataProvider;
    ViewPagerMP viewPager;
    public ImageView ivMiniature;
    public ProgressBar pbProgress;
    public ScaleTypeTopCropImageView ivBackground;
    private RelativeLayout rlContainer;
    private LinearLayout llBottomContainer;
    public ImageView ivCloseOrZoomOut;
    private View iBranches;
    private Gallery gGallery;
    public BrowserBranches branches;
    BrowserGallery gallery;
    UserInterface userInterface;
    BrowserPagerAdapter pagerAdapter;

    ContentDetails contentDetails;
    MerchantItem merchantItem;
    int contentId;
    /**
     * True only after a recreation that changed orientation. It is passed to the next browse
     * statistic and then cleared, so exactly one browse event carries the flag.
     */
    private boolean wasOrientationChangedStatistics = false;
    String actionbarSubtitle;
    /**
     * Last selected pager position, re-applied in onResume after the adapter is reattached. It is
     * not written to the Bundle, so after recreation it starts again at 0.
     */
    private int currentViewPagerPosition = 0;
    /**
     * One-based brochure page shown now. It can differ from the pager position, so
     * pageNumberConverter maps between the two. This value is saved in onSaveInstanceState.
     */
    int currentBrochurePage = 1;
    /**
     * Page to jump to once the miniature is removed, applied only when greater than 0. It stays 0
     * when the activity is opened from a VIEW URI.
     */
    int startingPageNumber;
    /**
     * Brochure page the pager jumps to when content loads. It is 1 on a fresh start and the saved
     * page on recreation, and onPageSelected does not change it.
     */
    int lastBrochurePage = 1;

    BrowserPageNumberConverter pageNumberConverter;
    BrowserStates states;

    /**
     * Source name sent with the open statistic. It is "WebBrowser" only when both URI ids parse.
     */
    String classThatOpenedThisActivity = "";
    /**
     * Never null: a missing value in the bundle becomes the empty string, and the value is sent
     * with every statistic.
     */
    String tan = "";

    /**
     * Copied from the bundle onto ContentDetails once the content is parsed. It stays null when
     * the activity is opened from a URI.
     */
    TreeMap<Integer, Map<String, PointFMP[]>> matchingPages;

    ZoneGroup zoneGroup = ZoneGroup.UNDEFINED;

    /**
     * Writes className into the caller's bundle before adding it as the extra, keyed by this class
     * name; onCreate reads it back with the same key. FLAG_ACTIVITY_CLEAR_TOP removes activities
     * above an existing instance of this activity in the task.
     */
    public static void open(Context from, String className, BrowserBundle data) {
        Intent intent = new Intent(from, BrowserActivity.class);
        data.className = className;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BrowserActivity.class.getName(), data);
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        states = new BrowserStates(this);

        // Runs only on recreation. The saved orientation is compared with the current one; for
        // example, saved landscape true and now portrait gives wasOrientationChanged true. That
        // result is kept for the next browse statistic.
        if (savedInstanceState != null) {
            this.lastBrochurePage = savedInstanceState
                    .getInt("SAVED_INSTANCE_STATE_BROCHURE_PAGE");
            boolean wasLandscape = savedInstanceState
                    .getBoolean("SAVED_INSTANCE_STATE_PREVIOUS_ORIENTATION");
            boolean isLandscape = this.states.isLandscape();
            this.states.setWasLandscape(wasLandscape);
            this.states.setWasActivityRecreated(true);
            this.states.setWasOrientationChanged(wasLandscape != isLandscape);
            this.wasOrientationChangedStatistics = this.states
                    .wasOrientationChanged();
        }
        setContentView(R.layout.browser);

        this.aq = new AQuery(this);
        this.appPrefs = new AppPreferences(getApplicationContext());
        this.appState = (GlobalVars) getApplicationContext();

        userInterface = new UserInterface(this);
        // Initialize the action bar with its drawables
        userInterface.initializeActionBarWithDrawable(
                R.drawable.abs__ab_transparent_light_holo, R.drawable.browser_action_bar_icon);
        userInterface.hideNavigation();

        this.dataProvider = new DataProvider(this);

        this.rlContainer = (RelativeLayout) this
                .findViewById(R.id.rl_browser_root_container);
        this.pbProgress = (ProgressBar) this.findViewById(R.id.pb_browser);
        this.llBottomContainer = (LinearLayout) this
                .findViewById(R.id.ll_browser_bottom_container);
        this.viewPager = (ViewPagerMP) findViewById(R.id.vp_pager);
        this.ivMiniature = (ImageView) this.findViewById(R.id.iv_browser_img);
        this.ivCloseOrZoomOut = (ImageView) this
                .findViewById(R.id.iv_browser_zoom_out);
        this.gGallery = (Gallery) this.findViewById(R.id.g_browser_gallery);
        this.iBranches = this.findViewById(R.id.ib_button_branches);
        // Widens the touch area of the close/zoom-out icon by the dp amounts given. It is posted
        // so it runs after layout, when the icon's bounds are known.
        this.rlContainer.post(FuncHelper.getTouchDelegateActionDp(
                this.ivCloseOrZoomOut, false, 0, 20, 0, 20));

        this.ivBackground = (ScaleTypeTopCropImageView) this
                .findViewById(R.id.iv_browser_background);

        // The background bitmap is loaded only when getMaxMemory reports at least 100. Otherwise
        // the container gets a plain black color and no image resource is loaded.
        if (FuncHelper.getMaxMemory() >= 100) {
            this.ivBackground
                    .setImageResource(GlobalVars.BACKGROUNDS[this.appPrefs
                            .getBackgroundImageId()]);
        } else {
            this.rlContainer.setBackgroundColor(Color.BLACK);
        }

        // Measures the OpenGL texture limit only while the preference is unset, so the measurement
        // runs once.
        if (!this.appPrefs.isOpenGlTextureSizeLimitSet()) {
            new BrowserOpenGLTextureSizeLimit(this, this.llBottomContainer);
        }

        // Get intent data
        int merchantId = 0;
        Intent intent = this.getIntent();
        // For a VIEW intent, both ids come from the URI query. A missing or non-numeric parameter
        // makes parseInt throw NumberFormatException, which is caught. Ids parsed before the
        // failure keep their values, so a good merchantId with a bad brochureId leaves contentId
        // at 0.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            try {
                merchantId = Integer.parseInt(data
                        .getQueryParameter("merchantId"));
                this.contentId = Integer.parseInt(data
                        .getQueryParameter("brochureId"));
                this.classThatOpenedThisActivity = "WebBrowser";
            } catch (NumberFormatException e) {
                LOG.w(TAG, "URI parse error");
            }

            LOG.d(TAG, "INTENT:" + data.toString());
            LOG.d(TAG, "INTENT:" + Arrays.toString(data.getPathSegments().toArray()));

        } else {
            // Without extras, contentId, merchantId and startingPageNumber all stay 0.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
            BrowserBundle data = (BrowserBundle) bundle
                        .getSerializable(BrowserActivity.class.getName());
                this.contentId = data.contentId;
                merchantId = data.merchantId;
                this.startingPageNumber = data.startingPageNumber;
                this.classThatOpenedThisActivity = data.className;
                this.tan = data.tan != null ? data.tan : "";
                this.matchingPages = data.matchingPages;
                this.zoneGroup = data.zoneGroup;
            }
        }

        LOG.v(TAG, "contentId: " + this.contentId + " wasActivityRecreated:"
                + this.states.wasActivityRecreated() + " lastBrochurePage:"
                + this.lastBrochurePage);

        // ImageView miniature
        if (merchantId != 0) {
            String murl = "http://static.brochures.example/Data/" + merchantId + "/"
                    + this.contentId + "/06/001.jpeg";
            LOG.v(TAG, "Miniature url:" + murl);
            this.aq.id(this.ivMiniature).image(murl, true, true);
        } else {
            LOG.e(TAG, "merchantId == 0");
        }

        // push does not check for an existing entry, so reopening a brochure adds its id to the
        // stored stack again.
        this.appState.addWatchedBrochures(this.contentId);
        // The notification check reads the stored list, which HomeActivity writes only when it
        // saves its state, so the brochure is stored as watched here too.
        Stack<Integer> storedWatched = this.appPrefs.getWatchedBrochures();
        storedWatched.push(this.contentId);
        this.appPrefs.setWatchedBrochures(storedWatched);
        // The merchant item found by id supplies the normalized name for BrowserBranches. It is
        // replaced once content is parsed.
        this.merchantItem = this.appState.getMerchantItem(merchantId);
        if (merchantId == 0) {
            LOG.e(TAG, "merchantId == 0, tan:" + tan);
        }
        branches = new BrowserBranches(this, this.aq, this.dataProvider,
                merchantId, this.contentId,
                this.merchantItem.merchantNameNormalized, this.iBranches);
        gallery = new BrowserGallery(this, this.gGallery, this.viewPager);

        // The request is asynchronous. Until onResult runs, pagerAdapter, contentDetails and
        // pageNumberConverter are null.
        this.getContent(this.contentId);
        LOG.v(TAG, "merchant data: " + this.merchantItem.toString());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels pending AQuery requests so their callbacks do not run while the activity is
        // paused; not when finishing, so the close statistic queued just before still goes out.
        if (!isFinishing()) AbstractAjaxCallback
                .cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onSaveInstanceState detaches the adapter and listener, so both are reattached here.
        // Before content loads, pagerAdapter is still null.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.currentViewPagerPosition);
        this.viewPager.setOnPageChangeListener(this);

        // Removes the placeholder views only on recreation; see removeMiniatureAndProgressBar.
        this.removeMiniatureAndProgressBar();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every posted runnable and message, including the 50 ms and 100 ms
        // page jumps from onResult.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOG.v(TAG, "onSaveInstanceState()");
        // Detaches the adapter and listener so no page callbacks run while state is saved.
        // onResume puts both back.
        if (this.viewPager != null) {
            this.viewPager.setAdapter(null);
            this.viewPager.setOnPageChangeListener(null);
        }
        super.onSaveInstanceState(outState);
        // The orientation at save time is read back in onCreate to detect a rotation.
        outState.putBoolean(
                "SAVED_INSTANCE_STATE_PREVIOUS_ORIENTATION",
                this.states.isLandscape());
        outState.putInt("SAVED_INSTANCE_STATE_BROCHURE_PAGE",
                this.currentBrochurePage);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LOG.v(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Sends the close statistic with the current page and then finishes. Because isFinishing
        // is then true, onPause does not cancel the queued request.
        BrowserStatistics.actionClose(this.dataProvider, this.contentId,
                this.currentBrochurePage, this.tan);
        this.finish();
    }

    /**
     * Requests content for the given id. DataProvider passes the merchant id back as the data
     * object, and onResult's return value reports whether parsing succeeded.
     */
    protected void getContent(final int id) {

        this.dataProvider.getBrochureContent(
                new DataProvider.OnRequestListener() {

                    @Override
                    public boolean onResult(JSONObject json, Object data) {
                        BrowserActivity.this.contentDetails = new ContentDetails();

                        // The data object is unboxed to give the parser the merchant id.
                        Integer merchantId = (Integer) data;
                        boolean success = JsonParser.parseBrochureContent(json,
                                BrowserActivity.this.contentDetails,
                                merchantId.intValue());
                        if (success) {
                            BrowserActivity.this.contentDetails.matchingPages = BrowserActivity.this.matchingPages;
                            BrowserActivity.this.contentDetails.tan = BrowserActivity.this.tan;
                            // The merchant item is rebuilt from parsed content, so the isEmpty
                            // check and the open statistic use this version.
                            BrowserActivity.this.merchantItem = new MerchantItem(
                                    BrowserActivity.this.contentDetails);
                            BrowserActivity.this.pageNumberConverter = new BrowserPageNumberConverter(
                                    BrowserActivity.this.states,
                                    BrowserActivity.this.contentDetails.numberOfPages);

                            // The title always starts at page 1, even when lastBrochurePage
                            // differs; onPageSelected rewrites it when the pager moves.
                            String pageText = "Seite 1/"
                                    + BrowserActivity.this.contentDetails.numberOfPages;
                            // Formats validTo as day.month.year with the German locale for the
                            // subtitle.
                            Format formatter = new SimpleDateFormat(
                                    "dd.MM.yyyy", Locale.GERMANY);
                            BrowserActivity.this.actionbarSubtitle = "Gültig bis "
                                    + formatter
                                            .format(BrowserActivity.this.contentDetails.validTo);
                            BrowserActivity.this.userInterface.setActionBarText(
                                    pageText,
                                    BrowserActivity.this.actionbarSubtitle);

                            BrowserActivity.this.pagerAdapter = new BrowserPagerAdapter(
                                    BrowserActivity.this
                                            .getSupportFragmentManager(),
                                    BrowserActivity.this.contentDetails,
                                    BrowserActivity.this.states);

                            BrowserActivity.this.branches.initializeBranches(
                                    BrowserActivity.this.contentDetails);

                            // Keeps one page on each side of the current one alive in the pager.
                            BrowserActivity.this.viewPager
                                    .setOffscreenPageLimit(1);
                            BrowserActivity.this.viewPager
                                    .setAdapter(BrowserActivity.this.pagerAdapter);
                            // The same jump runs three times: now, and after 50 ms and 100 ms on
                            // the handler. Each run reads lastBrochurePage when it executes, and
                            // the delayed runs are dropped if onDestroy runs first.
                            BrowserActivity.this
                                    .setViewPager(BrowserActivity.this.lastBrochurePage);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    BrowserActivity.this
                                            .setViewPager(BrowserActivity.this.lastBrochurePage);
                                }
                            }, 50L);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    BrowserActivity.this
                                            .setViewPager(BrowserActivity.this.lastBrochurePage);
                                }
                            }, 100L);

                            // The interactive hint appears only on a fresh start and only when the
                            // content has overlays.
                            if (!BrowserActivity.this.states
                                    .wasActivityRecreated()
                                    && BrowserActivity.this.contentDetails
                                            .hasOverlays()) {
                                Toast.makeText(BrowserActivity.this,
                                        "Prospekt ist interaktiv!", Toast.LENGTH_SHORT).show();
                            }
                            // Branches are shown and then hidden after 3000 ms, but only on a
                            // fresh start on a tablet in landscape with a non-empty merchant item.
                            if (!BrowserActivity.this.states
                                    .wasActivityRecreated()
                                    && FuncHelper.isTabletDevice(BrowserActivity.this)
                                    && BrowserActivity.this.states
                                            .isLandscape()
                                    && !BrowserActivity.this.merchantItem.isEmpty()) {
                                BrowserActivity.this.branches.show();
                                BrowserActivity.this.branches
                                        .hideAfterDelay(3000L);
                            }
                            // The open statistic is skipped on recreation, so a rotation is not
                            // counted as another opening.
                            if (!BrowserActivity.this.states
                                    .wasActivityRecreated()) {
                                BrowserStatistics
                                        .actionOpen(
                                                BrowserActivity.this.dataProvider,
                                                BrowserActivity.this.contentId,
                                                BrowserActivity.this.currentBrochurePage,
                                                BrowserActivity.this.tan,
                                                BrowserActivity.this.classThatOpenedThisActivity,
                                                BrowserActivity.this.merchantItem,
                                                BrowserActivity.this.zoneGroup);
                            }
                            // The gallery starts at lastBrochurePage, the same page the pager
                            // jumps to.
                            BrowserActivity.this.gallery.initializeGallery(
                                    BrowserActivity.this.pageNumberConverter,
                                    BrowserActivity.this.contentDetails,
                                    BrowserActivity.this.lastBrochurePage);
                        }
                        return success;
                    }

                    @Override
                    public void onError(
                            AjaxStatus status,
                            ErrorType errorType,
                            AQCallback<JSONObject> cb) {
                        // With no internet, the failed callback is handed to a retry dialog. Any
                        // other error type only shows an alert and offers no retry.
                        if (errorType == ErrorType.NO_INTERNET) {
                            BrowserActivity.this
                                    .ajaxCallbackRetryDialog(
                                            cb,
                                            BrowserActivity.this
                                                    .getString(R.string.abc_http_error),
                                            BrowserActivity.this
                                                    .getString(R.string.abc_http_internet_error));
                        } else {
                            BrowserActivity.this.alert(
                                    BrowserActivity.this
                                            .getString(R.string.abc_http_error),
                                    BrowserActivity.this
                                            .getString(R.string.abc_http_error_raw_details));
                        }
                    }
                }, id);
    }

    /**
     * Passes the flag to ViewPagerMP, which decides whether swiping changes pages.
     */
    public void setPagingEnabled(Boolean enabled) {
        this.viewPager.setPagingEnabled(enabled);
    }

    /**
     * Does nothing before content loads. On the last position (position 9 when getCount is 10),
     * the action bar and navigation are shown and the gallery is hidden. On other positions the
     * scroll goes to the gallery, and the bars are hidden except at position 0, where they stay as
     * they are.
     */
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (this.pagerAdapter != null) {
            if (position == this.pagerAdapter.getCount() - 1) {
                this.userInterface.showActionBar();
                this.userInterface.showNavigation();
                if (this.gallery != null) {
                    this.gallery.hide();
                }
            } else {
                if (this.gallery != null) {
                    this.gallery.pageScrolled(position, this.states);
                }
                if (position != 0) {
                    this.userInterface.hideActionBar();
                    this.userInterface.hideNavigation();
                }
            }
        }
    }

    /**
     * Needs pageNumberConverter and contentDetails, which are both set in onResult before the
     * adapter is attached. A page number above numberOfPages is the extra page after the brochure:
     * with 20 pages, a converted 21 shows the recommendation title and sends no browse statistic.
     */
    public void onPageSelected(int position) {
        this.currentViewPagerPosition = position;
        this.currentBrochurePage = this.pageNumberConverter
                .getBrochurePageNumber(position);

        if (this.currentBrochurePage > this.contentDetails.numberOfPages) {
            this.userInterface.setActionBarText("Könnte Dich auch interessieren:", "");

        } else {

            String actionbarTitle = "Seite " + this.currentBrochurePage + "/"
                    + this.contentDetails.numberOfPages;
            this.userInterface.setActionBarText(actionbarTitle,
                    this.actionbarSubtitle);
            // Reports the move with both the current page and lastBrochurePage, and with whether
            // two images share a pager page.
            BrowserStatistics.actionBrowse(this.dataProvider, this.contentId,
                    this.currentBrochurePage, this.lastBrochurePage, this.tan,
                    this.contentDetails.numberOfPages,
                    this.wasOrientationChangedStatistics,
                    this.states.areTwoImagesPerPage(), this.states);

            this.wasOrientationChangedStatistics = false;
        }

        // Branches are hidden on every page selection, whatever the page.
        this.branches.hide();
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Converts a one-based brochure page into a pager position through pageNumberConverter. That
     * converter exists only after onResult, so callers run after the content is parsed.
     */
    final void setViewPager(int forBrochurePage) {
        int position = this.pageNumberConverter
                .getViewPagerPosition(forBrochurePage);
        this.viewPager.setCurrentItem(position);
        LOG.v(BrowserActivity.TAG, "setViewPager(" + forBrochurePage
                + ") areTwoImagesPerPage:" + this.states.areTwoImagesPerPage()
                + " newPosition" + position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.prospectports, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Gallery and branches are never both shown from this menu: showing one hides the other. Home
     * is handled only before content loads, by sending the close statistic, opening HomeActivity
     * and finishing. After that it returns false, leaving the item unconsumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.miGallery:
            if (this.gallery.isVisible()) {
                this.gallery.hide();
            } else {
                this.gallery.show();

                if (this.branches.isVisible()) {
                    this.branches.hide();
                }
            }
            return true;
        case R.id.miBranches:
            if (this.branches.isVisible()) {
                this.branches.hide();
            } else {
                this.gallery.hide();
                this.branches.show();
            }
            return true;
        case android.R.id.home:
            if (this.contentDetails == null) {
                BrowserStatistics.actionClose(this.dataProvider,
                        this.contentId, this.currentBrochurePage, this.tan);
                HomeActivity.open(this);
                finish();
                return true;
            }
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Acts only on recreation. The work is posted to the handler so it runs after the current
     * lifecycle call returns. The parent is taken from the miniature, and bg1 is set as the
     * background even when no container is found.
     */
    private void removeMiniatureAndProgressBar() {
        LOG.v(TAG, "wasActivityRecreated:" + this.states.wasActivityRecreated());
        if (this.states.wasActivityRecreated()) {
            final RelativeLayout container = this.ivMiniature != null ? (RelativeLayout) this.ivMiniature
                    .getParent() : null;
            handler.post(new Runnable() {
                public void run() {
                    if (container != null) {
                        if (BrowserActivity.this.pbProgress != null) {
                            container
                                    .removeView(BrowserActivity.this.pbProgress);
                        }
                        if (BrowserActivity.this.ivMiniature != null) {
                            container
                                    .removeView(BrowserActivity.this.ivMiniature);
                        }
                    }
                    BrowserActivity.this.ivBackground
                            .setImageResource(R.drawable.bg1);
                }
            });
        }
    }

    /**
     * Removes the given miniature on the container's next message-loop pass. Afterwards it jumps
     * to startingPageNumber if that is positive, so a bundle's starting page applies only once the
     * miniature is gone.
     */
    public void removeMiniature(final ViewGroup container,
            final View miniature) {
        container.post(new Runnable() {
            public void run() {
                container.removeView(miniature);
                if (BrowserActivity.this.startingPageNumber > 0) {
                    BrowserActivity.this
                            .setViewPager(BrowserActivity.this.startingPageNumber);
                }
            }
        });
    }

    /**
     * Only replaces the stored intent, so getIntent returns the new one. The content already shown
     * is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        this.setIntent(intent);

        LOG.w(TAG, "onNewIntent close");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
