/*
 * Shows a two-button alert dialog whose title, message and button labels travel in the fragment
 * arguments and whose clicks go to an optional listener. showDialog builds a transaction that
 * drops any earlier fragment under the same tag and puts the change on the back stack. After a 100
 * ms delay on the given handler, it shows the new dialog and only then attaches the listener. Each
 * click handler reads the listener field at press time, so a click before the listener is attached
 * does nothing.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.tordenex.androidhd.util.LOG;

public class AjaxCallbacksRetryDialogFragment extends DialogFragment {

	static final String TAG = AjaxCallbacksRetryDialogFragment.class.getSimpleName();
	OnButtonClickListener onButtonClickListener;
	
	/**
	 * Stores the four texts under the keys that onCreateDialog reads back, so they survive
	 * recreation of the fragment; the listener is held only in a field.
	 */
	public static AjaxCallbacksRetryDialogFragment newInstance(String title, String msg, String positiveButtonLabel, String negativeButtonLabel ) {
		AjaxCallbacksRetryDialogFragment f = new AjaxCallbacksRetryDialogFragment();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", msg);
		args.putString("positiveButtonLabel", positiveButtonLabel);
		args.putString("negativeButtonLabel", negativeButtonLabel);
		f.setArguments(args);

		return f;
	}

	
	public void setOnButtonPressedListener(OnButtonClickListener onButtonClickListener){
		this.onButtonClickListener =  onButtonClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// These defaults apply only when no arguments were set; with arguments, each key missing
		// from the bundle yields null instead.
		String title = "Error";
		String message = "";
		String positiveButtonLabel = "Yes";
		String negativeButtonLabel = "No";

		Bundle arg = getArguments();
		if (arg != null) {
			title = arg.getString("title");
			message = arg.getString("message");
			positiveButtonLabel = arg.getString("positiveButtonLabel");
			negativeButtonLabel = arg.getString("negativeButtonLabel");
		}
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(onButtonClickListener != null){
							onButtonClickListener.onClickYes();
						}
					}
				})
				.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						if(onButtonClickListener != null){
							onButtonClickListener.onClickCancel();
						}
					}
				}).create();
	}
	
	
	/**
	 * Show DialogFragment
	 * 
	 * @param fragmentManager FragmentManager
	 * @param title String
	 * @param msg String
	 */
	public static void showDialog(Handler handler, final FragmentManager fragmentManager, String title, String msg, String positiveButtonLabel, String negativeButtonLabel, OnButtonClickListener onButtonClickListener, boolean cancelable) {
		// The listener's toString() serves as the fragment tag, so a second call with the same
		// listener removes the dialog shown before in the same transaction.
		final String tag = onButtonClickListener.toString();
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		final AjaxCallbacksRetryDialogFragment newFragment = AjaxCallbacksRetryDialogFragment.newInstance(title, msg, positiveButtonLabel, negativeButtonLabel);
		newFragment.setCancelable(cancelable);
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					// Showing is skipped when the fragment is already added; any exception from
					// show is logged and the dialog does not appear.
					if (!newFragment.isAdded()) {
						// show dialog
						newFragment.show(ft, tag);
						// add handlers
						newFragment.setOnButtonPressedListener(onButtonClickListener);
					}
				} catch (Exception e) {
					LOG.e(TAG, "showDialog(), " + e.getMessage(), e);
				}
			}
		}, 100);
	}

	/**
	 * Handler for dialog click event
	 * 
	 */
	public interface OnButtonClickListener {

		/**
		 * Yes button clicked
		 */
		public void onClickYes();

		/**
		 * Cancel button clicked
		 */
		public void onClickCancel();

	}
}
