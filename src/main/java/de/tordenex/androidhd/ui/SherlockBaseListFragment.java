/*
 * Fragment counterpart of the base activity: it tracks whether the list fragment is paused and
 * offers an alert plus three retry dialogs that rerun a failed request or loader. isPaused is set
 * in onPause and cleared in onResume, and every dialog method checks it before showing anything;
 * the retry methods also check whether the host activity is finishing. Retry dialogs go through
 * the child fragment manager together with handler, and onSaveInstanceState clears handler's queue
 * so nothing posted there outlives the saved state. In each retry dialog the cancel path finishes
 * the whole host activity, not just this fragment.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockListFragment;
import com.androidquery.AQuery;

import de.tordenex.androidhd.sync.AQCallback;

import org.json.JSONObject;

/**
 * Abstract base list fragment, offering SherlockListFragment compatibility and alert and retry dialogs for subclasses.
 * 
 */
public abstract class SherlockBaseListFragment extends SherlockListFragment {

    /** CLASS NAME FOR LOGGING */
    private static final String TAG = SherlockBaseListFragment.class.getSimpleName();

    /** HANDLER */
    public Handler handler = new Handler();

    /** INDICATOR FOR ONPAUSE STATE */
    protected boolean isPaused;

    /** ALERT DIALOG */
    protected AlertDialog alertDialog;

    @Override
    public void onPause() {
        // Set before closing dialogs so later alert() calls skip show().
        super.onPause();
        isPaused = true;
        closeDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Builds the dialog against the host activity, so it must be called only while the fragment is
     * attached.
     */
    public void alert(String title, String message) {
        closeDialogs();
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no need
            }
        });

        // show it only if fragment is not paused

        if (isPaused == false) {
            alertDialog.show();
        }
    }

    /**
     * Retry dialog for a string-typed AQuery callback: the first button re-sends the callback
     * through a new AQuery on the host activity.
     */
    public void ajaxCallbackStringRetryDialog(final AQCallback<String> callback, String title, String message) {

        // getActivity() is dereferenced here, so the fragment must be attached; a paused fragment
        // or a finishing activity gets no dialog.
        if (isPaused || getActivity().isFinishing()) {
            return;
        }

        AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden",
                new AjaxCallbacksRetryDialogFragment.OnButtonClickListener() {

                    @Override
                    public void onClickYes() {
                        AQuery aq = new AQuery(SherlockBaseListFragment.this.getActivity());
                        aq.ajax(callback);
                    }

                    @Override
                    public void onClickCancel() {
                        SherlockBaseListFragment.this.getActivity().finish();
                    }
                }, false);
    }

    /**
     * JSON variant of the retry dialog, identical to the string version apart from the callback
     * type.
     */
    public void ajaxCallbackRetryDialog(final AQCallback<JSONObject> callback, String title, String message) {

        if (isPaused || getActivity().isFinishing()) {
            return;
        }

        AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden",
                new AjaxCallbacksRetryDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClickYes() {
                        AQuery aq = new AQuery(SherlockBaseListFragment.this.getActivity());
                        aq.ajax(callback);
                    }

                    @Override
                    public void onClickCancel() {
                        SherlockBaseListFragment.this.getActivity().finish();
                    }
                }, false);
    }

    /**
     * Retry dialog for a Loader: the first button calls forceLoad(), which starts a new load
     * regardless of cached data, and the result arrives again through the loader's usual
     * callbacks.
     */
    public void loaderRetryDialog(final Loader loader, String title, String message) {

        if (isPaused || getActivity().isFinishing()) {
            return;
        }

        AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden",
                new AjaxCallbacksRetryDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClickYes() {
                        loader.forceLoad();
                    }

                    @Override
                    public void onClickCancel() {
                        SherlockBaseListFragment.this.getActivity().finish();
                    }
                }, false);
    }

    private void closeDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super has saved state, dropping any work still posted on handler.
        handler.removeCallbacksAndMessages(null);
    }
}
