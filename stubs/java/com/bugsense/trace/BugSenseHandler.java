// Stand-in for BugSense's crash reporter (com.bugsense.trace.BugSenseHandler): sends nothing, only logs.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Crash extra data is dropped here, while BugSense attaches it to later crash reports.
 */
public final class BugSenseHandler {
    private static final String TAG = "BugSenseHandler";
    private static boolean logging;

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "initAndStartSession");
    }

    public static void addCrashExtraData(String key, String value) {
    }

    public static void setLogging(boolean enabled) {
        logging = enabled;
    }

    public static void closeSession(Context context) {
        Log.d(TAG, "closeSession");
    }

    public static void sendExceptionMap(HashMap<String, String> data, Exception e) {
        if (logging)
            Log.d(TAG, "sendExceptionMap " + data + ": " + e);
    }
}
