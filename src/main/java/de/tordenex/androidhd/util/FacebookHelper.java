package de.tordenex.androidhd.util;

import android.app.Activity;

/**
 * Shares a feed entry through the device's share chooser (no Facebook SDK).
 */
public class FacebookHelper {

    private final Activity activity;

    public FacebookHelper(final Activity activity) {
        this.activity = activity;
    }

    public void facebookFeed(final String name, final String caption, final String description, final String link,
            final String picture) {
        FuncHelper.shareText(activity, name, caption + "\n" + description + "\n" + link + "\n" + picture);
    }

    /** The share path keeps no session, so there is nothing to clear. */
    public void facebookLogout() {
    }

}
