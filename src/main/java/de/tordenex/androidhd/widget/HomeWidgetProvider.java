/*
 * Handles the home-screen widget's lifecycle and click broadcasts. onEnabled starts the repeating
 * auto-update alarm and onDisabled stops it. onUpdate builds each instance's grid layout, binds it
 * to HomeWidgetRemoteViewService and attaches click templates that broadcast back to this class.
 * onReceive turns refresh and auto-update broadcasts into a data-changed notice for every
 * instance's grid, which makes the collection factory reload, and turns brochure clicks into a
 * BrowserActivity launch.
 */
package de.tordenex.androidhd.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.sync.DataProvider;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.LOG;

public class HomeWidgetProvider extends AppWidgetProvider {

    /**
     * This key is used twice: once for the nested Bundle inside the click intent, and again for
     * the serializable BrowserBundle inside that Bundle.
     */
    public static final String BROWSER_BUNDLE = "de.tordenex.androidhd.BROWSER_BUNDLE";

    public static final String TOAST_ACTION = "de.tordenex.androidhd.TOAST_ACTION";
    public static final String REFRESH_ACTION = "de.tordenex.androidhd.REFRESH_ACTION";
    public static final String REFRESH_ACTION_WITH_TOAST = "de.tordenex.androidhd.REFRESH_ACTION_WITH_TOAST";
    public static final String OPEN_BROCHURE_ACTION = "de.tordenex.androidhd.OPEN_BROCHURE_ACTION";
    public static final String EXTRA_ITEM = "de.tordenex.androidhd.EXTRA_ITEM";
    /**
     * This is the action of the alarm broadcast built in HomeWidgetAlarm; onReceive handles it the
     * same way as REFRESH_ACTION.
     */
    public static final String AUTO_UPDATE_ACTION = "AUTO_UPDATE2";

    private static final String TAG = HomeWidgetProvider.class.getSimpleName();

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onEnabled(final Context pContext) {
        LOG.v(TAG, "onEnabled()");
        final AppPreferences lAppPrefs = new AppPreferences(pContext.getApplicationContext());
        final HomeWidgetAlarm lAlarm = new HomeWidgetAlarm(pContext.getApplicationContext());

        int lSec = lAppPrefs.getHomeWidgetUpdateFrequencySec();
        // Sets a floor of 1800 seconds (30 minutes): a stored 600 becomes 1800, and a stored 3600
        // stays 3600.
        lSec = (lSec >= 1800) ? lSec : 1800;

        // Cancels any alarm that uses the same pending broadcast before scheduling a new one.
        lAlarm.stopAlarm(); //Sanity

        lAlarm.startAlarm(lSec);

        DataProvider.sendHomeWidgetInstallStatistic(pContext);

    }


    @Override
    public void onDisabled(final Context pContext) {
        LOG.v(TAG, "onDisabled()");

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(pContext);

        // Counts the instances still registered for this provider; the alarm is cancelled only
        // when at most one remains.
        final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(pContext, HomeWidgetProvider.class));

        if (allWidgetIds.length <= 1) {
            LOG.v(TAG, "onDisabled() stopAlarm()");
            final HomeWidgetAlarm lAlarm = new HomeWidgetAlarm(pContext.getApplicationContext());
            lAlarm.stopAlarm();
        }

        DataProvider.sendHomeWidgetUninstallStatistic(pContext);

    }


    /**
     * Forces every widget instance to reload its grid; the broadcast reaches the REFRESH_ACTION
     * branch of onReceive.
     */
    public static void refresh(final Context pContext) {
        final Intent intent = new Intent(pContext, HomeWidgetProvider.class);
        intent.setAction(HomeWidgetProvider.REFRESH_ACTION);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        pContext.sendBroadcast(intent);
    }


    @Override
    public void onReceive(final Context pContext, final Intent intent) {
        LOG.v(TAG, "onReceive(" + intent.describeContents() + ")");

        final AppWidgetManager lAppWidgetMgr = AppWidgetManager.getInstance(pContext);
        // Assumes every broadcast carries an action. notifyAppWidgetViewDataChanged makes each
        // instance's factory run onDataSetChanged; this branch also shows a short toast.
        if (intent.getAction().equals(REFRESH_ACTION_WITH_TOAST)) {
            lAppWidgetMgr.notifyAppWidgetViewDataChanged(lAppWidgetMgr.getAppWidgetIds(new ComponentName(pContext, HomeWidgetProvider.class)), R.id.brochure_grid);
            Toast.makeText(pContext, "Aktualisiere", Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(REFRESH_ACTION) || intent.getAction().equals(AUTO_UPDATE_ACTION)) {
            lAppWidgetMgr.notifyAppWidgetViewDataChanged(lAppWidgetMgr.getAppWidgetIds(new ComponentName(pContext, HomeWidgetProvider.class)), R.id.brochure_grid);
        } else if (intent.getAction().equals(TOAST_ACTION)) {
            final int viewIndex = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Toast.makeText(pContext, "Touched view " + intent.getIntExtra(EXTRA_ITEM, 0), Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals(OPEN_BROCHURE_ACTION)) {

            // Brochure clicks arrive through the grid's template merged with the item's fill-in
            // intent from StackRemoteViewsFactory.getViewAt, which nests the BrowserBundle one
            // Bundle deep; if the bundle or its value is missing, the branch ends silently.
            final Bundle serializableExtra = intent.getBundleExtra(BROWSER_BUNDLE);
            if (serializableExtra != null) {
                final BrowserBundle lBrowserBundle = (BrowserBundle) serializableExtra.getSerializable(BROWSER_BUNDLE);
                if (lBrowserBundle != null) {
                    final Intent lIntent = new Intent(pContext, BrowserActivity.class);
                    lIntent.setAction(BrowserActivity.class.getName());
                    lIntent.putExtra(BrowserActivity.class.getName(), lBrowserBundle);
                    // NEW_TASK is needed because a receiver has no activity task to start into;
                    // CLEAR_TOP clears any activities above a running BrowserActivity.
                    lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pContext.startActivity(lIntent);
                }
            }
        }

        // Runs for every action, so the base class still dispatches onUpdate, onEnabled,
        // onDisabled and onDeleted.
        super.onReceive(pContext, intent);
    }

    @Override
    public void onUpdate(final Context pContext, final AppWidgetManager pAppWidgetManager, final int[] pAppWidgetIds) {
        LOG.v(TAG, "onUpdate");
        for (int i = 0; i < pAppWidgetIds.length; ++i) {
            LOG.v(TAG, "onUpdate i:" + i);
            // Intent has to be unique for every single instance of widget, otherwise extras will be merged and last values will be used for all
            final Intent intent = new Intent(pContext, HomeWidgetRemoteViewService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pAppWidgetIds[i]);
            // Data URI has to be unique for every single instance, otherwise extras will be merged and last values will be used for all
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Build layout for every widget instance
            final RemoteViews rv = new RemoteViews(pContext.getPackageName(), R.layout.home_widget);
            // The service passes this intent to StackRemoteViewsFactory, which reads the widget id
            // from it.
            rv.setRemoteAdapter(pAppWidgetIds[i], R.id.brochure_grid, intent);
            // The empty view is shown while the factory's getCount returns zero.
            rv.setEmptyView(R.id.brochure_grid, R.id.empty_view);

            // Here we setup the a pending intent template. Individuals items of a collection
            // cannot setup their own pending intents, instead, the collection as a whole can
            // setup a pending intent template, and the individual items can set a fillInIntent
            // to create unique before on an item to item basis.
            final Intent toastIntent = new Intent(pContext, HomeWidgetProvider.class);
            toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pAppWidgetIds[i]);

            // Make this pending intent unique by adding the instance id to the uri
            toastIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Request code 0 is shared; the data URI keeps the pending intents apart, and
            // FLAG_UPDATE_CURRENT replaces the extras of an equal one.
            final PendingIntent toastPendingIntent = PendingIntent.getBroadcast(pContext, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Items supply the action and extras on click, so OPEN_BROCHURE_ACTION and
            // REFRESH_ACTION_WITH_TOAST both reach onReceive through this template.
            rv.setPendingIntentTemplate(R.id.brochure_grid, toastPendingIntent);

            // Create refresh intent
            final Intent refreshIntent = new Intent(pContext, HomeWidgetProvider.class);
            refreshIntent.setAction(REFRESH_ACTION);

            refreshIntent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(pContext, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The header refresh button sends REFRESH_ACTION, which reloads the grid without a
            // toast.
            rv.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);

            pAppWidgetManager.updateAppWidget(pAppWidgetIds[i], rv);

        }
        super.onUpdate(pContext, pAppWidgetManager, pAppWidgetIds);
    }
}
