// Stand-in for Adjust's attribution SDK (com.adjust.sdk.Adjust, static 3.x API): sends nothing, only logs.
package com.adjust.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public final class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken, Map<String, String> params) {
        Log.d(TAG, "trackEvent " + eventToken + " " + params);
    }

    public static void appWillOpenUrl(Uri uri) {
        Log.d(TAG, "appWillOpenUrl " + uri);
    }
}
