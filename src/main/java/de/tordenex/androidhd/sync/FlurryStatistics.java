/*
 * Logs one fixed FlurryAgent event per call, one name for app-widget requests and another for
 * notification requests.
 */
package de.tordenex.androidhd.sync;

import com.flurry.android.FlurryAgent;

/**
 * Class to collect statistic data
 */
public class FlurryStatistics {

    public static void sendAppWidgetRequestEvent() {
        FlurryAgent.logEvent("requests_app_widget");
    }

    public static void sendNotificationRequestEvent() {
        FlurryAgent.logEvent("requests_notification");
    }
}
