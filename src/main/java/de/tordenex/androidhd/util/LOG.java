/*
 * Builds prefixed logcat tags and sends error-level messages both to logcat and to BugSense. Each
 * error overload logs first, then packs the tag and message into a map with the keys "tag" and
 * "message" and passes that map to BugSenseHandler along with a throwable. That throwable is the
 * caught exception when there is one, and otherwise a BugSenseNotification built from the tag and
 * message.
 */
package de.tordenex.androidhd.util;

import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import de.tordenex.androidhd.exception.BugSenseNotification;

import java.util.HashMap;

/**
 * Simple LOG wrapper to collect all logcat information and send exceptions to bugsense for error tracking
 */
public class LOG {
    private static final String LOG_PREFIX = "tordeNex_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * 23 matches the tag length limit that Android's Log.isLoggable enforces.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Keeps the tag within MAX_LOG_TAG_LENGTH including the 9-character prefix. Longer names are
     * cut to 13 characters, so "AutoResizeTextView" becomes "tordeNex_AutoResizeTex" (22
     * characters). A null name throws.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        // getSimpleName gives only the innermost name for nested classes, so two nested classes
        // with the same name share a tag.
        return makeLogTag(cls.getSimpleName());
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable cause) {
    }

    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Throwable cause) {
    }

    public static void i(String tag, String message) {
    }

    public static void i(String tag, String message, Throwable cause) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable cause) {
    }

    /**
     * The message and the stack trace go out as two separate error entries. BugSense receives the
     * original exception.
     */
    public static void e(String tag, String message, Exception e) {
        Log.e(tag, message);
        Log.e(tag, Log.getStackTraceString(e));

        HashMap<String, String> bugsenseData = new HashMap<String, String>();
        bugsenseData.put("tag", tag);
        bugsenseData.put("message", message);
        BugSenseHandler.sendExceptionMap(bugsenseData, e);
    }

    /**
     * With no exception to send, a BugSenseNotification stands in so that BugSense still gets a
     * throwable.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);

        HashMap<String, String> bugsenseData = new HashMap<String, String>();
        bugsenseData.put("tag", tag);
        bugsenseData.put("message", message);
        BugSenseHandler.sendExceptionMap(bugsenseData, new BugSenseNotification(tag, message));
    }

    /**
     * The cause reaches logcat only; BugSense gets a BugSenseNotification built from the tag and
     * message.
     */
    public static void e(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);

        HashMap<String, String> bugsenseData = new HashMap<String, String>();
        bugsenseData.put("tag", tag);
        bugsenseData.put("message", message);
        BugSenseHandler.sendExceptionMap(bugsenseData, new BugSenseNotification(tag, message));
    }

    /**
     * The private constructor leaves only the static methods for use.
     */
    private LOG() {
    }
}
