/*
 * Supplies the widget grid's cells from a list of brochures fetched over the network.
 * onDataSetChanged runs after the provider's data-changed notices: it registers the device if
 * needed, fetches up to 25 brochures with retries, and clears the view cache. getCount and
 * getViewAt then serve that list. Each cell is built once per content id, with a downloaded and
 * scaled thumbnail and click fill-in intents that the provider's template sends back as
 * OPEN_BROCHURE_ACTION or REFRESH_ACTION_WITH_TOAST. Cells stay in an LRU cache until the next
 * successful reload.
 */
package de.tordenex.androidhd.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.androidquery.AQuery;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.sync.FlurryStatistics;
import de.tordenex.androidhd.util.LOG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The RemoteViewsFactory is the adapter for all the data displayed in the widget.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final GlobalVars appState;
    private final AppPreferences appPrefs;
    private final DataProvider dataProvider;
    private final AQuery aq;
    /**
     * Holds the widget instance id from the service intent, or INVALID_APPWIDGET_ID when the id is
     * absent.
     */
    private final int mAppWidgetId;
    private final Context context;
    private final String packageName;
    private final int itemWidth;
    private final int itemHeight;

    /**
     * Starts empty, which gives a count of zero, and is replaced only by a non-empty fetch, so a
     * failed reload keeps the previous list.
     */
    private List<BrochureItem> brochures = new ArrayList<BrochureItem>();
    /**
     * Caches built cells keyed by contentId, at most 20 entries; it is cleared whenever the list
     * is replaced.
     */
    private final LruCache<Integer, RemoteViews> viewCacheMap = new LruCache<Integer, RemoteViews>(20);

    public StackRemoteViewsFactory(final Context pContext, final Intent pIntent) {
        this.context = pContext;
        mAppWidgetId = pIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        appState = (GlobalVars) pContext.getApplicationContext();
        appPrefs = new AppPreferences(pContext.getApplicationContext());
        dataProvider = new DataProvider(pContext);
        aq = new AQuery(pContext);
        packageName = pContext.getPackageName();

	    // Target thumbnail size in pixels for resizeBitmap; the fractional result of getDimension
	    // is truncated.
	    itemWidth = (int) (pContext.getResources().getDimension(R.dimen.brochure_thumbnail_image_width));
	    itemHeight = (int) (pContext.getResources().getDimension(R.dimen.brochure_thumbnail_image_height));

    }

    @Override
    public void onCreate() {
        LOG.v(HomeWidgetRemoteViewService.TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
    }


    @Override
    public int getCount() {
        return brochures.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv;

        // Positions beyond the current list get the empty-item layout instead of a brochure cell.
        if (position >= brochures.size()) {
            LOG.w(HomeWidgetRemoteViewService.TAG, "position >= brochures.size()");
            rv = new RemoteViews(packageName, R.layout.home_widget_empty_item_layout);
        } else {

            final BrochureItem brochureItem = brochures.get(position);

            // A cache hit returns the earlier cell unchanged, so the favorite and new flags show
            // the brochure as it was when the cell was first built.
            RemoteViews lCachedRemoteViews = viewCacheMap.get(brochureItem.contentId);
            if (lCachedRemoteViews == null) {

                rv = new RemoteViews(packageName, R.layout.home_widget_item_layout);

                String url = "http://static.flyers.example/Data/" + brochureItem.merchantId + "/" + brochureItem.contentId + "/08/001.jpeg";
                LOG.v(HomeWidgetRemoteViewService.TAG, "url:" + url);
                // getBitmap may block on a download; a null bitmap passes through resizeBitmap
                // unchanged.
                rv.setImageViewBitmap(R.id.widget_image_view_home_widget_item, resizeBitmap(getBitmap(url), itemWidth, itemHeight));
                rv.setTextViewText(R.id.widget_text_view_home_widget_item, brochureItem.merchantName);
                // Shows day and month only, for example "05.03. - 11.03.".
                final SimpleDateFormat sf = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
                rv.setTextViewText(R.id.widget_text_view_home_widget_item_duration, Html.fromHtml(sf.format(brochureItem.validFrom) + " - " + sf.format(brochureItem.validTo)));

	            if (brochureItem.isFavorite) {
		            rv.setImageViewResource(R.id.widget_image_view_button_home_widget_item_favorite, R.drawable.star_filled);
	            } else {
		            rv.setImageViewResource(R.id.widget_image_view_button_home_widget_item_favorite, R.drawable.star_empty);
	            }

	            if (brochureItem.isNew) {
		            rv.setViewVisibility(R.id.widget_item_new_label, View.VISIBLE);
	            } else {
		            rv.setViewVisibility(R.id.widget_item_new_label, View.INVISIBLE);
	            }

                final Bundle extras = new Bundle();
                final BrowserBundle lBrowserBundle = new BrowserBundle(brochureItem);
                // The position goes under EXTRA_ITEM, which the provider's toast branch reads; the
                // BrowserBundle is nested one Bundle deep, matching how onReceive unpacks it.
                extras.putInt(HomeWidgetProvider.EXTRA_ITEM, position);
                final Bundle browserExtras = new Bundle();
                browserExtras.putSerializable(HomeWidgetProvider.BROWSER_BUNDLE, lBrowserBundle);
                extras.putBundle(HomeWidgetProvider.BROWSER_BUNDLE, browserExtras);

                //////////   BROCHURE INTENT
                final Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                fillInIntent.setAction(HomeWidgetProvider.OPEN_BROCHURE_ACTION);
                // On click, this action and these extras are merged into the provider's template,
                // which targets HomeWidgetProvider.
                rv.setOnClickFillInIntent(R.id.rl_widget_brochure_item_thumbnail_container, fillInIntent);

	            //////////   REFRESH BUTTON INTENT
	            final Intent refreshBtn = new Intent(context, HomeWidgetProvider.class);
	            refreshBtn.setAction(HomeWidgetProvider.REFRESH_ACTION_WITH_TOAST);
	            // Tapping this container sends REFRESH_ACTION_WITH_TOAST through the grid's
	            // template, which reloads every instance and shows a toast.
	            rv.setOnClickFillInIntent(R.id.rl_home_widget_item_refresh_btn_container, refreshBtn);

                // Put it in the map.
                viewCacheMap.put(brochureItem.contentId, rv);

            } else {
                rv = lCachedRemoteViews;
            }
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(packageName, R.layout.home_widget_empty_item_layout);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // contentId serves as the stable id that hasStableIds promises.
        return brochures.get(position).contentId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // A non-empty device id counts as registered; otherwise one blocking register call is
        // tried per reload.
        boolean isAppInitialized = !TextUtils.isEmpty(appState.getDeviceId_2());

        if (!isAppInitialized) {
            LOG.v(HomeWidgetRemoteViewService.TAG, "initializeAppEnvironment()");
            isAppInitialized = dataProvider.doRegisterCall(appState, appPrefs);
        }

        if (isAppInitialized) {

            final ZoneGroup dataSource = appPrefs.getAppWidgetDataSource();
            LOG.v(HomeWidgetRemoteViewService.TAG, " getBrochuresSync dataSource:" + dataSource.name());

            List<BrochureItem> lBros = new ArrayList<BrochureItem>();

            //RequestBrochures, up to three attempts
            for (int i = 0; lBros.size() == 0 && i < 3; ++i) {
                lBros = dataProvider.getBrochuresSyncWidget(dataSource);

                FlurryStatistics.sendAppWidgetRequestEvent();

                if (lBros.size() == 0) {
                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (lBros.size() > 0) {
                viewCacheMap.evictAll();
                // Keeps the first 25 results; subList is a view backed by lBros, so 40 results
                // leave indexes 0 to 24.
                brochures = lBros.subList(0, Math.min(lBros.size(), 25));
            }


            LOG.v(HomeWidgetRemoteViewService.TAG, "onDataSetChanged:" + lBros.size());
        }

        LOG.v(HomeWidgetRemoteViewService.TAG, "isAppInitialized:" + isAppInitialized);

    }

    private Bitmap getBitmap(final String url) {
        // Checks the cache first; on a miss, it downloads synchronously through AQuery and keeps
        // the image for seven days in memory and on file; the result may be null.
        Bitmap result = aq.getCachedImage(url);
        if (result == null) {
            final AQCallback<Bitmap> cb = new AQCallback<Bitmap>();
            cb.type(Bitmap.class).url(url).expire(7 * DateUtils.DAY_IN_MILLIS).fileCache(true).memCache(true);
            aq.sync(cb);
            result = cb.getResult();

        }
        return result;
    }


    private Bitmap resizeBitmap(final Bitmap pInBitmap, final int pDesireWidth, final int pDesireHeight) {

        Bitmap lOutBitmap = pInBitmap;

        if (pInBitmap != null) {
            final int iWidth = pInBitmap.getWidth();
            final int iHeight = pInBitmap.getHeight();
            // Scales both axes by the width ratio to keep the aspect ratio: a 400x600 image with a
            // target width of 200 gets a ratio of 0.5 and becomes 200x300.
            final float ratio = (float) pDesireWidth / (float) iWidth;

            final Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            lOutBitmap = Bitmap.createBitmap(pInBitmap, 0, 0, iWidth, iHeight, matrix, false);

            // Crops from the top-left to the exact target size only when the scaled image covers
            // it, so 200x300 with a target of 200x250 becomes 200x250; otherwise the scaled image
            // is returned as it is.
            if (lOutBitmap.getWidth() >= pDesireWidth && lOutBitmap.getHeight() >= pDesireHeight)
                lOutBitmap = Bitmap.createBitmap(lOutBitmap, 0, 0, pDesireWidth, pDesireHeight);
        }
        return lOutBitmap;
    }
}
