/*
 * Reads named query parameters from one Uri, turning the numeric ones into ints and the text ones
 * into non-null strings. Each getter parses on every call rather than caching. Missing values fall
 * back to 0 or an empty string, so callers cannot tell an absent id from an explicit zero.
 */
package de.tordenex.androidhd.home;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Class which handles different TordeNex uris. Main purpose is to parse<br>
 * user received uri and provide access to all uri parameters<br>
 */
public class TordeNexUri
{
    
    private final Uri uri;
    
    public TordeNexUri(Uri uri)
    {
        this.uri = uri;
    }
    
    public int getCategoryId()
    {
        String paramString = uri.getQueryParameter("categoryId");
        // Only plain digits pass, so categoryId=12 gives 12, while -3, 1.5, abc or an absent
        // parameter all give 0.
        if (!TextUtils.isEmpty(paramString) && TextUtils.isDigitsOnly(paramString)) {
            return Integer.valueOf(paramString);
        } else {
            return 0;
        }
    }
    
    public int getLocationId()
    {
        String paramString = uri.getQueryParameter("locationId");
        if (!TextUtils.isEmpty(paramString) && TextUtils.isDigitsOnly(paramString)) {
            return Integer.valueOf(paramString);
        } else {
            return 0;
        }
    }
    
    public int getMerchantId()
    {
        String paramString = uri.getQueryParameter("merchantId");
        if (!TextUtils.isEmpty(paramString) && TextUtils.isDigitsOnly(paramString)) {
            return Integer.valueOf(paramString);
        } else {
            return 0;
        }
    }
    
    public int getBranchId()
    {
        String paramString = uri.getQueryParameter("branchId");
        if (!TextUtils.isEmpty(paramString) && TextUtils.isDigitsOnly(paramString)) {
            return Integer.valueOf(paramString);
        } else {
            return 0;
        }
    }
    
    public String getTitle()
    {
        String paramString = uri.getQueryParameter("title");
        // A parameter that is present but has no value is returned as it is, so both cases reach
        // the caller as an empty string.
        if (paramString == null) {
            return "";
        } else {
            return paramString;
        }
    }
    
    public String getLocationCityName()
    {
        String paramString = uri.getQueryParameter("locationCity");
        if (paramString == null) {
            return "";
        } else {
            return paramString;
        }
    }

}
