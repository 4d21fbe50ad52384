package de.tordenex.androidhd.util;

import android.app.Activity;

/**
 * Every member has an empty body, so calls have no effect.
 */
public class FacebookHelper {

    public FacebookHelper(final Activity activity) {}

    public void facebookFeed(final String name, final String caption, final String description, final String link,
            final String picture) {

    }

    public void facebookLogout() {

    }

}
