/*
 * Wraps an AlertDialog.Builder whose constructor sets title, message and two buttons, then creates
 * and shows the dialog immediately. The positive button forces the given loader to load again, and
 * the negative one finishes the activity. The built dialog is kept so callers can check and
 * dismiss it later.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.Loader;

public class LoaderRetryDialog<T> extends AlertDialog.Builder {

    /**
     * Assigned in the constructor, so it is set once construction completes.
     */
    private final AlertDialog dialog;

    public LoaderRetryDialog(final Activity activity, final Loader<T> loader, String title, String message, String positiveButtonText, String negativeButtonText) {
        super(activity);

        setTitle(title);
        setMessage(message);

        setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.forceLoad();
            }
        });

        setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        dialog = create();
        dialog.show();
    }

    public void dismiss() {

        // Dismisses only a dialog that is still on screen, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

}
