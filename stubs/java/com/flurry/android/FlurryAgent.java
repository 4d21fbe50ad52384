// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent): sends nothing, only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String event) {
        logEvent(event, null, false);
    }

    public static void logEvent(String event, boolean timed) {
        logEvent(event, null, timed);
    }

    public static void logEvent(String event, Map<String, String> params) {
        logEvent(event, params, false);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        Log.d(TAG, "logEvent " + event + (params != null ? " " + params : "") + (timed ? " (timed)" : ""));
    }

    /**
     * No duration is measured here, while Flurry records how long the timed event ran.
     */
    public static void endTimedEvent(String event) {
        Log.d(TAG, "endTimedEvent " + event);
    }
}
