/*
 * Reads and writes the app's persisted settings on top of BaseAppPreferences, and splits them
 * between two stores. One is the private file behind sharedPrefs, written through the single
 * shared prefsEditor. The other is the default preferences in defSharedPrefs, written through a
 * fresh editor on each call. Most getters supply a default when the key is missing, and the
 * brochure portrait mode is chosen on first read and saved back. Lists and objects are stored as
 * Gson JSON strings, while the category order goes through the base class's Bundle-to-JSON
 * helpers. Setting the location also updates the copy held by the GlobalVars application object.
 */
package de.tordenex.androidhd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.tordenex.androidhd.model.BrochuresPortraitMode;
import de.tordenex.androidhd.model.LocationMP;
import de.tordenex.androidhd.model.StartScreen;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import org.json.JSONException;

public class AppPreferences extends BaseAppPreferences {
    private static final String KEY_PREFS_DEVICE_ID = "KEY_PREFS_DEVICE_ID";
    private static final String KEY_PREFS_STARTS_COUNT = "KEY_PREFS_STARTS_COUNT";
    private static final String KEY_PREFS_BROCHURES_PORTRAIT_MODE = "KEY_PREFS_BROCHURES_PORTRAIT_MODE";
    /**
     * Written only by setBrochuresDifferentPortraitMode; no getter in this class reads this key.
     */
    private static final String KEY_PREFS_LIST_VIEW_IN_PORTRAIT_MODE = "KEY_PREFS_LIST_VIEW_IN_PORTRAIT_MODE"; //old
    private static final String KEY_PREFS_CATEGORIES_LIST_ORDER = "KEY_PREFS_CATEGORIES_LIST_ORDER";
    private static final String KEY_PREFS_WATCHED_BROCHURES = "KEY_PREFS_WATCHED_BROCHURES";
    private static final String KEY_PREFS_BASKET_ID = "KEY_PREFS_BASKET_ID";
    private static final String KEY_PREFS_BASKET_NAME = "KEY_PREFS_BASKET_NAME";
    private static final String KEY_PREFS_BASKET_COUNT = "KEY_PREFS_BASKET_COUNT";
    private static final String KEY_PREFS_START_SCREEN = "KEY_PREFS_START_SCREEN";
    private static final String KEY_PREFS_APP_WIDGET_DATA_SOURCE = "KEY_PREFS_APP_WIDGET_DATA_SOURCE";
    private static final String KEY_PREFS_FACEBOOK_TOKEN = "KEY_PREFS_FACEBOOK_TOKEN";
    private static final String KEY_FACEBOOK_EXPIRATION = "KEY_FACEBOOK_EXPIRATION";
    private static final String KEY_PREFS_SHOW_EXPIRED = "KEY_PREFS_SHOW_EXPIRED";
    private static final String KEY_PREFS_CHECK_LOCATION_ON_START = "KEY_PREFS_CHECK_LOCATION_ON_START";
    private static final String KEY_PREFS_LOCATION = "KEY_PREFS_LOCATION";
    private static final String KEY_PREFS_OPENGL_TEXTURE_SIZE_LIMIT = "KEY_PREFS_OPENGL_TEXTURE_SIZE_LIMIT";
    private static final String KEY_PREFS_SEARCH_HISTORY = "KEY_PREFS_SEARCH_HISTORY";
    private static final String KEY_PREFS_HOME_WIDGET_UPDATE_FREQUENCY_SEC = "KEY_PREFS_HOME_WIDGET_UPDATE_FREQUENCY_SEC";
    private static final String KEY_PREFS_PREVIOUS_VERSION_CODE = "KEY_PREFS_PREVIOUS_VERSION_CODE";
    private final static String KEY_PREFS_NOTIFICATION = "KEY_PREFS_NOTIFICATION";
    private final static String KEY_PREFS_MAX_NUMBER_OF_NOTIFICATIONS = "KEY_PREFS_MAX_NUMBER_OF_NOTIFICATIONS";
    private final static String KEY_PREFS_NOTIFICATION_UPDATE_FREQUENCY_SEC = "KEY_PREFS_NOTIFICATION_UPDATE_FREQUENCY_SEC";
    private static final String KEY_PREFS_HIGH_RESOLUTION_IMAGES = "KEY_PREFS_HIGH_RESOLUTION_IMAGES";
    private static final String KEY_PREFS_BACKGROUND_IMAGE = "KEY_PREFS_BACKGROUND_IMAGE";
    private static final String TAG = AppPreferences.class.getSimpleName();
    /**
     * Cast from the application context, so construction throws ClassCastException if the
     * application is not a GlobalVars. setLocation uses it to keep the in-memory location in step
     * with the stored one.
     */
    private final GlobalVars appState;

    /**
     * Gson needs a TypeToken to keep the generic element type, so the search history is rebuilt as
     * a LinkedList of String.
     */
    private final Type linkedListType = new TypeToken<LinkedList<String>>() {
    }.getType();

    /**
     * Type token so Gson rebuilds the watched-brochure stack as a Stack of Integer.
     */
    private final Type stackType = new TypeToken<Stack<Integer>>() {
    }.getType();

    private final Gson gson = new GsonBuilder()
            .create();

    /**
     * Any Context works here, since only its application context is cast and stored.
     */
    public AppPreferences(final Context context) {
        super(context);
        this.appState = (GlobalVars) context.getApplicationContext();
    }

    public String getDeviceId() {
        return sharedPrefs.getString(KEY_PREFS_DEVICE_ID, "");
    }

    /**
     * Commits through the shared prefsEditor, so puts still pending on that editor from other
     * methods are written in the same commit.
     */
    public void setDeviceId(final String pDeviceID) {
        prefsEditor.putString(KEY_PREFS_DEVICE_ID, pDeviceID);
        prefsEditor.commit();
    }

    /**
     * Try to get previous app code
     *
     * @return version code or 0 if not set
     */
    public int getPreviousVersionCode() {
        // Stays 0 until setCurrentVersionCode has committed a value.
        return sharedPrefs.getInt(KEY_PREFS_PREVIOUS_VERSION_CODE, 0);
    }

    /**
     * Stores the running build's version code under the previous-version key, so later
     * getPreviousVersionCode calls return the code of whichever build last called this.
     */
    public void setCurrentVersionCode(final Context pContext) {
        final int versionCode = FuncHelper.getAppVersionCode(pContext);
        prefsEditor.putInt(KEY_PREFS_PREVIOUS_VERSION_CODE, versionCode);
        prefsEditor.commit();
    }

    /**
     * @return home widget update frequency in seconds
     */
    public int getHomeWidgetUpdateFrequencySec() {
        // With nothing stored, the default is 1440 * 10 = 14400 seconds, that is four hours.
        return sharedPrefs.getInt(KEY_PREFS_HOME_WIDGET_UPDATE_FREQUENCY_SEC, 1440 * 10);
    }

    // set home widget update frequency in seconds
    public void setHomeWidgetUpdateFrequencySec(final Integer value) {
        prefsEditor.putInt(KEY_PREFS_HOME_WIDGET_UPDATE_FREQUENCY_SEC, value);
        prefsEditor.commit();
    }

    public Boolean isLocateOnStart() {
        // Read from the default preferences rather than the private file, and true when unset.
        return defSharedPrefs.getBoolean(KEY_PREFS_CHECK_LOCATION_ON_START, true);
    }

    public void setLocationOnStart(boolean value) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        editor.putBoolean(KEY_PREFS_CHECK_LOCATION_ON_START, value);
        editor.commit();
    }

    public Boolean isNotificationOn() {
        return defSharedPrefs.getBoolean(KEY_PREFS_NOTIFICATION, true);
    }

    public int getMaxNumberOfNotifications() {
        // Kept as a string in the default preferences and parsed here. The default "3" gives 3,
        // and a stored non-numeric string makes Integer.valueOf throw NumberFormatException to the
        // caller.
        return Integer.valueOf(defSharedPrefs.getString(KEY_PREFS_MAX_NUMBER_OF_NOTIFICATIONS, "3"));
    }

    public int getNotificationUpdateFrequencySec() {
        // With nothing stored, the default is 60 * 180 = 10800 seconds, that is three hours.
        return sharedPrefs.getInt(KEY_PREFS_NOTIFICATION_UPDATE_FREQUENCY_SEC, 60 * 180);
    }

    public void setNotificationUpdateFrequencySec(final Integer value) {
        prefsEditor.putInt(KEY_PREFS_NOTIFICATION_UPDATE_FREQUENCY_SEC, value);
        prefsEditor.commit();
    }

    public BrochuresPortraitMode getBrochuresPortraitMode(boolean isTablet) {
        // A missing key passes -1 to BrochuresPortraitMode.fromInt.
        BrochuresPortraitMode brochuresPortraitMode = BrochuresPortraitMode.fromInt(defSharedPrefs.getInt(KEY_PREFS_BROCHURES_PORTRAIT_MODE, -1));

        // When the stored value resolves to UNDEFINED, tablets get tiles and other devices a list.
        // The choice is then saved, so later calls return it without looking at isTablet.
        if (brochuresPortraitMode == BrochuresPortraitMode.UNDEFINED) { //not yet set
            if (isTablet)
                brochuresPortraitMode = BrochuresPortraitMode.TILES_VERTICAL;
            else
                brochuresPortraitMode = BrochuresPortraitMode.LIST_VERTICAL;
            setBrochuresPortraitMode(brochuresPortraitMode);
        }

        return brochuresPortraitMode;
    }

    /**
     * Private, so within this class it is called only from getBrochuresPortraitMode to save the
     * first-read default.
     */
    private void setBrochuresPortraitMode(BrochuresPortraitMode mode) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        editor.putInt(KEY_PREFS_BROCHURES_PORTRAIT_MODE, mode.getValue());
        editor.commit();
    }

    @Deprecated
    public void setBrochuresDifferentPortraitMode(boolean value) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        editor.putBoolean(KEY_PREFS_LIST_VIEW_IN_PORTRAIT_MODE, value);
        editor.commit();
    }

    public StartScreen getStartScreen() {
        // Left at 0 when parsing fails, so StartScreen.fromInt(0) decides the fallback.
        int screen = 0;
        try {
            // Stored as a decimal string, and the default is the string form of StartScreen.ALLE's
            // value. Any exception here, such as from a non-numeric string, is logged and leaves
            // screen at 0.
            screen = Integer.valueOf(defSharedPrefs.getString(KEY_PREFS_START_SCREEN, String.valueOf(StartScreen.ALLE.getValue())));
        } catch (Exception e) {
            LOG.e(TAG, "getStartScreen() error", e);
        }

        return StartScreen.fromInt(screen);
    }

    public void setStartScreen(StartScreen screen) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        // Written as a string to match the parsing in getStartScreen.
        editor.putString(KEY_PREFS_START_SCREEN, String.valueOf(screen.getValue()));
        editor.commit();
    }

    public ZoneGroup getAppWidgetDataSource() {
        // Also stored as a string. The missing-key default "-1", and any value resolving to
        // UNDEFINED, fall back to ANDROID_TB_HOME_CUSTOM, which is returned but not saved.
        ZoneGroup zoneGroup = ZoneGroup.fromInt(Integer.valueOf(defSharedPrefs.getString(KEY_PREFS_APP_WIDGET_DATA_SOURCE, "-1")));
        return zoneGroup == ZoneGroup.UNDEFINED ? ZoneGroup.ANDROID_TB_HOME_CUSTOM : zoneGroup;
    }

    /*
     * Number of app starts
     */
    public int increaseStartsCount() {
        // Returns the count as it was before the increment: the first call reads 0, stores 1 and
        // returns 0, and the second returns 1.
        int count = sharedPrefs.getInt(KEY_PREFS_STARTS_COUNT, 0);
        prefsEditor.putInt(KEY_PREFS_STARTS_COUNT, count + 1);
        prefsEditor.commit();
        return count;
    }

    /*
     * Facebook token
     */
    public String getFacebookToken() {
        // Returns null, not an empty string, when no token was stored.
        return sharedPrefs.getString(KEY_PREFS_FACEBOOK_TOKEN, null);
    }

    public void setFacebookToken(final String pFacebookToken) {
        prefsEditor.putString(KEY_PREFS_FACEBOOK_TOKEN, pFacebookToken);
        prefsEditor.commit();
    }

    public long getFacebookExpiration() {
        // Returns 0 when no expiration was stored.
        return sharedPrefs.getLong(KEY_FACEBOOK_EXPIRATION, 0);
    }

    public void setFacebookExpiration(final long pFacebookExpiration) {
        prefsEditor.putLong(KEY_FACEBOOK_EXPIRATION, pFacebookExpiration);
        prefsEditor.commit();
    }

    /**
     * @return whether expired brochures should be shown
     */
    public boolean showExpiredBrochures() {
        return defSharedPrefs.getBoolean(KEY_PREFS_SHOW_EXPIRED, true);
    }

    public void setShowExpiredBrochures(boolean value) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        editor.putBoolean(KEY_PREFS_SHOW_EXPIRED, value);
        editor.commit();
    }

    public boolean useHighResolutionImages() {
        // Returns true when the user never set this key.
        return defSharedPrefs.getBoolean(KEY_PREFS_HIGH_RESOLUTION_IMAGES, true);
    }

    public int getBackgroundImageId() {
        // Returns 0 when no background image was stored.
        return defSharedPrefs.getInt(KEY_PREFS_BACKGROUND_IMAGE, 0);
    }

    public void setBackgroundImage(int id) {
        SharedPreferences.Editor editor = defSharedPrefs.edit();
        editor.putInt(KEY_PREFS_BACKGROUND_IMAGE, id);
        editor.commit();
    }


    /**
     * Return OpenGL max allowed texture size and 2048 if it is not set yet
     */
    public int getOpenGlTextureSizeLimit() {
        // Below Honeycomb the stored value is ignored and 6000 is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return 6000; //fixed limit on pre-honeycomb devices

        // 2048 also comes back when nothing is stored, so this getter cannot tell an unset limit
        // from a stored 2048. isOpenGlTextureSizeLimitSet uses a default of 0 to make that
        // distinction.
        return sharedPrefs.getInt(KEY_PREFS_OPENGL_TEXTURE_SIZE_LIMIT, 2048);
    }

    /**
     * @return whether OpenGL max allowed texture size is set
     */
    public boolean isOpenGlTextureSizeLimitSet() {
        // Always true below Honeycomb. Otherwise it is true only once a positive size is stored,
        // so a stored 0 or negative size reads as unset.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB //do not ask about OpenGl limit on pre-honeycomb devices
                || sharedPrefs.getInt(KEY_PREFS_OPENGL_TEXTURE_SIZE_LIMIT, 0) > 0;
    }

    /**
     * set OpenGL max allowed texture size
     */
    public void setOpenGlTextureSizeLimit(int size) {
        prefsEditor.putInt(KEY_PREFS_OPENGL_TEXTURE_SIZE_LIMIT, size);
        prefsEditor.commit();
    }

    /**
     * @return LinkedList of previous search words. Latest elements are on the first positions
     */
    public LinkedList<String> getSearchHistory() {
        // An unset key gives "", for which Gson returns null; the null is replaced by an empty
        // list.
        String stringList = sharedPrefs.getString(KEY_PREFS_SEARCH_HISTORY, "");
        final LinkedList list = gson.fromJson(stringList, linkedListType);
        return list == null ? new LinkedList<String>() : list; //return what we found
    }


    /**
     * set list of previous search words.
     *
     * @param history LinkedList of search words. Latest elements should be on the first positions
     */
    public void setSearchHistory(LinkedList<String> history) {
        // A null history is written as the JSON text null, which getSearchHistory reads back as an
        // empty list.
        String stringList = gson.toJson(history, linkedListType);
        prefsEditor.putString(KEY_PREFS_SEARCH_HISTORY, stringList);
        prefsEditor.commit();
    }

    /**
     * Add search key to search history
     *
     * @param key string value that we searched
     */
    public void addToSearchHistory(String key) {

        // Null or empty keys are ignored and nothing is written.
        if (TextUtils.isEmpty(key)) return;

        //get previous search history
        LinkedList<String> history = new LinkedList<String>(getSearchHistory());
        // Works on a copy of the stored list, and the iterator removes every earlier exact,
        // case-sensitive match of key, so key appears once after it is added at the head. The size
        // check removes only the element at index 40. A 41-entry list therefore becomes 40, and
        // with the new key on top it is stored as 41 again.
        Iterator<String> iterator = history.iterator();

        //remove existing
        while (iterator.hasNext())
            if (iterator.next().contentEquals(key))
                iterator.remove();

        //limit history size
        if (history.size() > 40)
            history.remove(40);

        //add new value on the first position. latest search is on top
        history.addFirst(key);

        //set back
        setSearchHistory(history);
    }

    /**
     * @return stack of previously watched brochures. Latest elements are on the top.
     */
    public Stack<Integer> getWatchedBrochures() {

        //get previous array from Preference
        String stringList = sharedPrefs.getString(KEY_PREFS_WATCHED_BROCHURES, "");
        // An empty or missing value makes Gson return null, which becomes an empty stack; entries
        // keep their push order, so the last push is on top.
        Stack<Integer> brochureList = gson.fromJson(stringList, stackType); //try to deserialize

        return brochureList == null ? new Stack<Integer>() : brochureList; //return what we found
    }

    /**
     * set stack of previously watched brochures. Latest elements are on the top.
     *
     * @param cleanBrochureList stack of watched brochures
     */
    public void setWatchedBrochures(Stack<Integer> cleanBrochureList) {

        // Above 1000 entries the whole stack is emptied rather than trimmed. The caller's own
        // stack object is cleared before an empty array is saved.
        if (cleanBrochureList.size() > 1000)
            cleanBrochureList.clear();

        String stringList = gson.toJson(cleanBrochureList, stackType);
        prefsEditor.putString(KEY_PREFS_WATCHED_BROCHURES, stringList);
        prefsEditor.commit();
    }

    /*
   * Last known location
   */
    public LocationMP getLocation() {
        // A missing key gives "", for which Gson returns null, so callers get null until
        // setLocation has stored a location.
        String location = sharedPrefs.getString(KEY_PREFS_LOCATION, "");
        return gson.fromJson(location, LocationMP.class);
    }

    public void setLocation(final LocationMP pLocation) {
        String location = gson.toJson(pLocation, LocationMP.class);
        prefsEditor.putString(KEY_PREFS_LOCATION, location);
        prefsEditor.commit();
        // Runs after the commit and passes the same object to GlobalVars, so the in-memory
        // location follows the stored one.
        appState.setLocation(pLocation);
    }

    /**
     * Save shopping cart name in preferences.
     *
     * @param basketName - shopping cart name
     * @return result of committing to preferences.
     */
    public boolean setBasketName(final String basketName) {
        prefsEditor.putString(KEY_PREFS_BASKET_NAME, basketName);
        // commit's result is passed to the caller, and a false result is also logged.
        if (!prefsEditor.commit()) { //check if save was successful before continuing
            LOG.e(TAG, "commit() in setShoppingCartName was not successful");
            return false;
        }
        return true;
    }

    /**
     * @return shopping cart name from preferences.
     */
    public String getBasketName() {
        return sharedPrefs.getString(KEY_PREFS_BASKET_NAME, "");
    }

    /**
     * Save shopping cart id preferences.
     *
     * @param basketID - shopping cart id
     * @return result of committing to preferences.
     */
    public boolean setBasketID(final int basketID) {
        prefsEditor.putInt(KEY_PREFS_BASKET_ID, basketID);
        // Same commit check and result as setBasketName.
        if (!prefsEditor.commit()) { //check if save was successful before continuing
            LOG.e(TAG, "commit() in setShoppingCartName was not successful");
            return false;
        }
        return true;
    }

    /**
     * @return shopping cart id from preferences.
     */
    public int getBasketID() {
        // Returns 0 when no basket id was stored.
        return sharedPrefs.getInt(KEY_PREFS_BASKET_ID, 0);
    }

    /**
     * Save shopping cart items count preferences.
     *
     * @param basketCount - shopping cart count
     * @return result of committing to preferences.
     */
    public boolean setBasketCount(final int basketCount) {
        prefsEditor.putInt(KEY_PREFS_BASKET_COUNT, basketCount);
        // Same commit check and result as setBasketName.
        if (!prefsEditor.commit()) { //check if save was successful before continuing
            LOG.e(TAG, "commit() in setShoppingCartName was not successful");
            return false;
        }
        return true;
    }

    /**
     * @return shopping cart items count from preferences.
     */
    public int getBasketCount() {
        return sharedPrefs.getInt(KEY_PREFS_BASKET_COUNT, 0);
    }

    public int[] getCategoriesOrder() {

        // deserializeKey fills this temporary Bundle, and the int array is then read back out of
        // it.
        final Bundle bundle = new Bundle();
        int[] categoriesOrder = null;
        try {
            // For an unset key the default "{}" has no valueType, so deserializeKey throws
            // JSONException; it is logged and null is returned. A value stored under another type
            // also yields null, because Bundle.getIntArray returns null on a type mismatch.
            deserializeKey(KEY_PREFS_CATEGORIES_LIST_ORDER, bundle);
            categoriesOrder = bundle.getIntArray(KEY_PREFS_CATEGORIES_LIST_ORDER);
        } catch (JSONException e) {
            LOG.e(TAG, "getCategoriesOrder error", e);
        }

        return categoriesOrder;
    }

    public boolean setCategoriesOrder(final int[] categoriesOrder) {

        final Bundle bundle = new Bundle();
        boolean isSuccessful = false;
        // A null array makes serializeKey write nothing, so the old order stays stored while this
        // method still returns true.
        bundle.putIntArray(KEY_PREFS_CATEGORIES_LIST_ORDER, categoriesOrder);

        try {
            // Puts a JSON string with valueType "int[]" and value such as [3, 1, 2]. commit's own
            // result is not checked, so true only means serialization did not throw.
            serializeKey(KEY_PREFS_CATEGORIES_LIST_ORDER, bundle, prefsEditor);
            prefsEditor.commit();
            isSuccessful = true;
        } catch (JSONException e) {
            LOG.e(TAG, "setCategoriesOrder error", e);
        }

        return isSuccessful;
    }
}
