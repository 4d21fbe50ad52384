/*
 * Base activity for the app's home screens. onCreate builds a full-screen window with an action
 * bar and a sliding menu. The menu's list fragment is created on a fresh start and recovered from
 * the fragment manager after recreation. onCreate also records whether the stored version code is
 * below the installed one. The lifecycle callbacks come in pairs: Flurry starts in onStart and
 * ends in onStop, and cookie sync and Adjust run in onResume and are flushed in onPause. The
 * dialog helpers read isCurrentlyVisible, so no dialog is built while the activity is in the
 * background, and onDestroy dismisses the last dialog and clears queued handler work.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.adjust.sdk.Adjust;
import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.R;
import de.tordenex.androidhd.util.ActionBarHelper;
import de.tordenex.androidhd.util.ActivityAnimationHelper;
import de.tordenex.androidhd.util.FuncHelper;
import de.tordenex.androidhd.util.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract so that each concrete screen adds its own behaviour, while reaching the shared state
 * through the protected fields that onCreate fills.
 */
public abstract class HomeBaseActivity extends SlidingFragmentActivity {

    private static final String TAG = HomeBaseActivity.class.getSimpleName();

    protected AQuery aq;
    protected GlobalVars appState;
    protected AppPreferences appPrefs;

    protected ViewStub vsBanner;
    /**
     * Set true at the end of onResume and false in onPause. Both dialog helpers build nothing
     * while it is false, so a dialog requested in the background is dropped, not queued.
     */
    public  boolean isCurrentlyVisible;

    // Actionbar
    protected ActionBar actionBar;

    /**
     * Holds only the most recently shown dialog, since each show helper overwrites it. onDestroy
     * dismisses it if it is still showing.
     */
    protected AlertDialog alertDialog;

    // Slidingmenu
    protected SlidingMenu slidingMenu;
    /**
     * Created on a fresh start and looked up in R.id.container after recreation. At the end of
     * onCreate it receives the sliding menu.
     */
    public SlidingMenuListFragment slidingMenuFragment;
    /**
     * Read once in onCreate and reapplied to the menu on every configuration change.
     */
    protected int slidingMenuWidth;

    private ActivityAnimationHelper activityAnimationHelper;
    /**
     * True when the version code stored in preferences is lower than the running one. It is
     * computed before the current code is written back, otherwise the comparison would always see
     * equal values.
     */
    protected boolean isAppUpdatedOrNewInstalled;

    // Handler -> execute code in UI thread
    protected final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        // Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(R.drawable.linenbg);

        setContentView(R.layout.activity_home_base);

        // Override Transition
        activityAnimationHelper = new ActivityAnimationHelper(this);

        aq = new AQuery(this);
        appPrefs = new AppPreferences(getApplicationContext());
        // The cast requires the application object to be a GlobalVars instance.
        appState = ((GlobalVars)getApplicationContext());

        // Margin in Pixels
        slidingMenuWidth = getResources().getDimensionPixelSize(R.dimen.sliding_menu_width);

        // Banner
        vsBanner = (ViewStub) findViewById(R.id.vsBanner);

        // Errors
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        // Crash reports carry the installed version code and a debug flag fixed at false.
        BugSenseHandler.addCrashExtraData("Internal Version", String.valueOf(FuncHelper.getAppVersionCode(this)));
        BugSenseHandler.addCrashExtraData("debug", String.valueOf(false));

        // Error Debug
        BugSenseHandler.setLogging(true);

        // -------------------------------------------
        // Slidingmenu start
        // -------------------------------------------

        setBehindContentView(R.layout.activity_home_base2);

        // Container
        if (savedInstanceState == null) {

            // Adds the menu fragment only on a fresh start. After recreation the fragment manager
            // has already restored it, and adding it again would stack a second copy.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            slidingMenuFragment = new SlidingMenuListFragment();

            transaction.replace(R.id.container, slidingMenuFragment).commit();
            // Runs the commit at once, so the fragment is attached before onCreate continues,
            // instead of later in the message loop.
            getSupportFragmentManager().executePendingTransactions();

        }
        else {
            // Reuses the restored instance so the field points at the fragment actually on screen.
            slidingMenuFragment = (SlidingMenuListFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // Damit Drawer nicht eine Sackgasse darstellt
        slidingMenu = getSlidingMenu();

        // Schatten am rechten Rand des Slidingmenus
        slidingMenu.setShadowDrawable(R.drawable.popup_right_shadow);

        slidingMenu.setBehindWidth(slidingMenuWidth);
        // While it is being revealed, the menu moves at a quarter of the content's scroll
        // distance, which gives a parallax effect.
        slidingMenu.setBehindScrollScale(0.25f);

        // Ausblenden des Hintergrunds
        slidingMenu.setFadeEnabled(true);

        // Schließen des Menüs nur beim swipen
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // Deaktiviere Vertical Scrolling
        slidingMenu.setTouchmodeMarginThresholdY(Integer.MAX_VALUE);

        // Menu beim App-Start anzeigen
        slidingMenu.showMenu();

        // -------------------------------------------
        // Actionbar start
        // -------------------------------------------

        actionBar = getSupportActionBar();

        // The home button is enabled so that onOptionsItemSelected receives android.R.id.home and
        // can toggle the menu.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(R.drawable.ic_ab_logo);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowCustomEnabled(true);

        // Sets the user preferences for the application to the given default values
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Check if the saved version code is smaller than the actual app version code
        // to decide if this is a new installation or an app update
        isAppUpdatedOrNewInstalled = (appPrefs.getPreviousVersionCode() < FuncHelper.getAppVersionCode(this))
            ? true
            : false;

        // Save the app version code in the prefs for reuse
        appPrefs.setCurrentVersionCode(this);

        // Runs last, after both fragment branches have assigned slidingMenuFragment, so the
        // fragment can control the same menu the activity configured.
        slidingMenuFragment.setSlidingMenu(slidingMenu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        // The hardware menu key opens or closes the sliding menu and is consumed. Every other key
        // goes to the superclass.
        switch (keyCode) {

            case KeyEvent.KEYCODE_MENU: {
                toggle();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        // Handle your other action bar items...
        switch (item.getItemId()) {

            // Hauptnavigation ausklappen
            case android.R.id.home: {
                toggle();
                result = true;
                break;
            }
            // Category items
            case R.id.menu_cart: {
                LOG.v(TAG, "menu cart item pressed");
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // This callback runs only for changes the activity handles itself, so the width and
        // caption style are reapplied here because recreation will not do it.
        slidingMenu.setBehindWidth(slidingMenuWidth);
        ActionBarHelper.styleCaption(this, getSupportActionBar());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismiss Dialog
        if (alertDialog != null && alertDialog.isShowing()) {
            // Dismissing here keeps a dialog from outliving its window.
            alertDialog.dismiss();
        }

        LOG.v(TAG, "onDestroyView");
        // Cancels pending AQuery ajax callbacks so results do not arrive for a destroyed activity.
        AbstractAjaxCallback.cancel();

        BugSenseHandler.closeSession(this);

        // If null, all callbacks and messages will be removed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with onEndSession in onStop, so one Flurry session spans each visible period.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);

        // Default Android Query
        aq.ajaxCancel();
    }

    @Override
    public void onResume() {

        try {
            // A failure inside the superclass resume is logged and swallowed, so that the cookie
            // sync, caption styling and visibility flag below still run.
            super.onResume();
        }
        catch (Exception e) {
            LOG.e(TAG, "onResume()", e);
        }

        // Cookie sync runs while the activity is in the foreground. onPause forces a sync when it
        // leaves.
        CookieSyncManager.getInstance().startSync();

        // Style Actionbar
        ActionBarHelper.styleCaption(this, getSupportActionBar());

        // Set only after the resume work above, so dialogs are allowed only once the screen is
        // fully resumed.
        isCurrentlyVisible = true;

        // Adjust
        Adjust.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Flushes cookies before the activity may be stopped or killed.
        CookieSyncManager.getInstance().sync();

        isCurrentlyVisible = false;

        // Adjust
        Adjust.onPause();
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so that every screen closing through finish gets the helper's
        // transition instead of the default one.
        activityAnimationHelper.overrideActivityAnimation();
    }

    protected void showMessageDialog(final String message, final String url) {

        // With a non-empty url, OK opens it via ACTION_VIEW and then dismisses, and the second
        // button only dismisses. With an empty or null url, the dialog has just OK, which only
        // dismisses.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                    {
                        if (TextUtils.isEmpty(url) == false) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }

                        dialog.dismiss();
                        break;
                    }
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }

            }

        };

        // While the activity is not visible, nothing is shown and alertDialog keeps its previous
        // value.
        if (isCurrentlyVisible) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (TextUtils.isEmpty(url) == false) {
                // The dialog is not cancelable, so the user must pick a button, and the url branch
                // is the only one that adds the second button.
                alertDialog =  builder.setMessage(message).setCancelable(false).setTitle("Information")
                              .setPositiveButton("OK", clickListener)
                              .setNegativeButton("Abbrechen", clickListener).show();
            }
            else {
                alertDialog =  builder.setMessage(message).setCancelable(false).setTitle("Information")
                              .setPositiveButton("OK", clickListener).show();
            }
        }
    }

    protected void showRetryDialog() {

        // Posted through the handler so callers on any thread can request it. The visibility check
        // runs when the runnable executes, not when it is posted.
        handler.post(new Runnable() {

            @Override
            public void run() {

                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            // Yes -> restart the app
                            case AlertDialog.BUTTON_POSITIVE:
                            {
                                // Retry relaunches the whole app rather than reloading this
                                // screen.
                                restartApplication();
                                break;
                            }
                            case AlertDialog.BUTTON_NEGATIVE:
                                // Quitting is delegated to the application object.
                                closeApplication();
                                break;
                        }

                    }

                };

                if (isCurrentlyVisible) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeBaseActivity.this);
                    alertDialog =  builder.setMessage(getString(R.string.xml_cannot_be_read)).setCancelable(false)
                            .setTitle(getString(R.string.error))
                            .setPositiveButton(getString(R.string.error_retry), clickListener)
                            .setNegativeButton(getString(R.string.error_quit), clickListener).show();
                }
            }
        });
    }

    final void restartApplication() {
        // Starts the package's launch activity as a new task. On Honeycomb and later, CLEAR_TASK
        // also removes the existing task, so the app restarts from its entry screen.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    final void closeApplication() {
        appState.ApplicationExit(this);
    }

    /**
     * A failure to start is swallowed, except no activity handling the intent, which the caller
     * gets.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            throw e;
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Sends three Flurry events: the user's settings together with startsCount, the notification
     * limit, and device data. Booleans are reported as the strings yes or no.
     */
    protected void sendFlurryStatistics(int startsCount) {

        // user parameters 1
        Map<String, String> userParameters = new HashMap<String, String>();

        String backgroundId = String.valueOf(appPrefs.getBackgroundImageId());
        String startScreen = String.valueOf(appPrefs.getStartScreen());
        String widgetDataSource = appPrefs.getAppWidgetDataSource().name();
        String showExpiredBrochures = (appPrefs.showExpiredBrochures()) ? "yes" : "no";
        String useHighResImgs = (appPrefs.useHighResolutionImages()) ? "yes" : "no";
        String locateOnStart = (appPrefs.isLocateOnStart()) ? "yes" : "no";
        // Records the orientation at the moment of the call, not a stored preference.
        String screenOrientationOnStart = (FuncHelper.isLandscape(this)) ? "landscape" : "portrait";
        String portrait_mode = appPrefs.getBrochuresPortraitMode(false).name();
        String isNotificationOn = (appPrefs.isNotificationOn()) ? "yes" : "no";

        userParameters.put("starts_count", String.valueOf(startsCount));
        userParameters.put("background_id", backgroundId);
        userParameters.put("start_screen", startScreen);
        userParameters.put("widget_data_source", widgetDataSource);
        userParameters.put("show_expired_brochures", showExpiredBrochures);
        userParameters.put("use_high_res_imgs", useHighResImgs);
        userParameters.put("locate_on_start", locateOnStart);
        userParameters.put("screen_orientation_on_start", screenOrientationOnStart);
        userParameters.put("portrait_mode", portrait_mode);
        userParameters.put("is_notification_on", isNotificationOn);

        FlurryAgent.logEvent("user_parameters", userParameters);


        // user parameters 2
        userParameters = new HashMap<String, String>();

        // Reports 0 when notifications are off, whatever limit is stored; for example,
        // notifications off with a stored limit of 5 sends "0".
        String maxNumberOfNotifications = (appPrefs.isNotificationOn()) ? String.valueOf(appPrefs.getMaxNumberOfNotifications()) : "0";
        userParameters.put("max_number_of_notifications", maxNumberOfNotifications);

        FlurryAgent.logEvent("user_parameters_2", userParameters);


        // device data
        Map<String, String> deviceParameters = new HashMap<String, String>();

        String deviceType = (FuncHelper.isTabletDevice(this)) ? "tablet" : "smartphone";
        String maxMemory = String.valueOf(FuncHelper.getMaxMemory());
        // Uses the shorter screen side converted to dp, so the value is the same in portrait and
        // landscape.
        String screenWidth = String.valueOf(FuncHelper.convertPixelsToDp(FuncHelper.getScreenShorterDimension(this), this));

        deviceParameters.put("device_type", deviceType);
        deviceParameters.put("max_memory", maxMemory);
        deviceParameters.put("screen_width", screenWidth);

        FlurryAgent.logEvent("device_parameters", deviceParameters);
    }

}
