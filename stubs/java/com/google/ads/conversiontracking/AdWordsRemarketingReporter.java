// Stand-in for Google's AdWords conversion tracking reporter: sends nothing, only logs.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AdWordsRemarketingReporter {
    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> params) {
        Log.d("AdWordsRemarketing", "reportWithConversionId " + params);
    }
}
