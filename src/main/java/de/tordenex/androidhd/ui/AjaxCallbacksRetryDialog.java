/*
 * Builds and immediately shows a two-button alert for retrying a request: the positive button
 * sends the given AQCallback again through a fresh AQuery, and the negative button finishes the
 * activity.
 */
package de.tordenex.androidhd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.androidquery.AQuery;

import de.tordenex.androidhd.sync.AQCallback;

public class AjaxCallbacksRetryDialog<T> extends AlertDialog.Builder {

	private final AlertDialog dialog;

	public AjaxCallbacksRetryDialog(final Activity activity, final AQCallback<T> callback, String title,
			String message, String positiveButtonText, String negativeButtonText) {

		super(activity);

		setTitle(title);
		setMessage(message);
		setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AQuery aq = new AQuery(activity);
				aq.ajax(callback);
			}
		});
		setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// Created and shown inside the constructor, so dismiss and isShowing act on this one
		// instance.
		this.dialog = create();
		this.dialog.show();
	}
	
	public void dismiss(){
		// Dismisses only when the dialog exists and is still visible.
		if(this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
	}
	
	public boolean isShowing(){
		return this.dialog.isShowing();
	}
	
}
