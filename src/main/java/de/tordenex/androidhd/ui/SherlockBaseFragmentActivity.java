/*
 * Base activity that ties lifecycle callbacks to analytics sessions and keeps dialogs from
 * appearing while the activity is in the background. onStart and onStop open and close a Flurry
 * session, and onResume and onPause report to Adjust. isPaused is cleared in onPostResume and set
 * in onPause, so alert and ajaxCallbackRetryDialog only show UI while the activity is in the
 * foreground. Pausing also dismisses any alert, and saving state empties handler, which is the
 * handler passed to the retry dialog helper. finish is extended to apply a transition animation,
 * which needs the helper that onCreate creates.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.adjust.sdk.Adjust;
import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.util.ActivityAnimationHelper;

import org.json.JSONObject;

/**
 * Abstract base Activity, offering SherlockFragmentActivity compatibility, analytics sessions and alert and retry dialogs for subclasses.
 *
 */
public abstract class SherlockBaseFragmentActivity extends SherlockFragmentActivity {

    /** CLASS NAME FOR LOGGING */
    private static final String TAG = SherlockBaseFragmentActivity.class.getSimpleName();

    /** HANDLER */
    protected Handler handler = new Handler();

    /** INDICATOR FOR ONPAUSE STATE */
    protected boolean isPaused;

    /** ALERT DIALOG */
    private AlertDialog alertDialog;

    private ActivityAnimationHelper activityAnimationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish uses this helper, so it must exist before any call to finish.
        activityAnimationHelper = new ActivityAnimationHelper(this);
    }

    /**
     * FLURRY
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * OVERRIDDEN FINISH METHOD FOR APPLYING THE ACTIVITY ANIMATION
     */
    @Override
    public void finish() {
        // call original finish
        super.finish();

        // The helper is invoked only after super.finish() has requested the close.
        activityAnimationHelper.overrideActivityAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // track the session with Adjust
        Adjust.onResume(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared in onPostResume rather than onResume, so dialogs are allowed only once
        // resumption, including that of attached fragments, has completed.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        Adjust.onPause();
        // Marked paused before closing dialogs, so any alert() call from here on builds its dialog
        // but does not show it.
        isPaused = true;
        closeDialogs();
    }

    /**
     * Replaces any visible alert with a new one whose single button only dismisses it; when
     * paused, the dialog is built and stored but never shown.
     */
    public void alert(String title, String message) {
        closeDialogs();
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no need
            }
        });

        // show it only if activity is not paused

        if (!isPaused) {
            alertDialog.show();
        }
    }

    public void ajaxCallbackRetryDialog(final AQCallback<JSONObject> callback, String title, String message) {

        // A request that arrives while paused or finishing is dropped, not queued for later.
        if (isPaused || isFinishing()) {
            return;
        }

        // The first button reissues the same callback through a fresh AQuery bound to this
        // activity; the second button finishes the activity.
        AjaxCallbacksRetryDialogFragment.showDialog(handler, getSupportFragmentManager(), title, message, "Wiederholen", "Beenden",
                new AjaxCallbacksRetryDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClickYes() {
                        AQuery aq = new AQuery(SherlockBaseFragmentActivity.this);
                        aq.ajax(callback);
                    }

                    @Override
                    public void onClickCancel() {
                        SherlockBaseFragmentActivity.this.finish();
                    }
                }, false);
    }
    
    /**
     * Dismisses only a dialog that is showing; the reference itself is kept and overwritten by the
     * next alert().
     */
    private void closeDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null token matches every pending callback and message, so nothing queued on handler
        // runs after state is saved, when fragment transactions are no longer allowed.
        handler.removeCallbacksAndMessages(null);
    }
}
