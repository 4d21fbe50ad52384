/*
 * A base fragment that gives subclasses dialog helpers tied to the fragment's pause state: a
 * reusable progress dialog, a plain alert, and retry dialogs shown through
 * AjaxCallbacksRetryDialogFragment. onPause and onResume keep isPaused up to date, and the alert
 * and retry helpers check it before showing anything. Each retry dialog gets a listener that, on
 * "Wiederholen", restarts the failed work, either by replaying an AQuery callback or by forcing a
 * Loader reload. On "Beenden" the listener finishes the host activity.
 */
package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;

import de.tordenex.androidhd.browser.BrowserPageImageLoader;
import de.tordenex.androidhd.sync.AQCallback;

import org.json.JSONObject;

public abstract class SherlockBaseFragment extends SherlockFragment {

	private static final String TAG = SherlockBaseFragment.class.getSimpleName();

	protected ProgressDialogMP progressBar;
	protected AlertDialog alertDialog;

	/**
	 * Passed to every retry dialog. Its queue is cleared in onSaveInstanceState, the point after
	 * which committing fragment transactions throws.
	 */
	public Handler handler = new Handler();
	protected boolean isPaused;

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Dismisses any open alert or progress dialog so neither stays on screen while the
		// fragment is paused.
		closeDialogs();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	protected void alert(String title, String message) {
		closeDialogs();
		// The alert is built even while paused but is then not shown, and any earlier dialog is
		// dismissed first.
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The OK listener does nothing, so the button only dismisses the dialog.
		alertDialog.setButton("OK", new AlertOkClickListener(this));
		if (!isPaused) {
			alertDialog.show();
		}
	}

	/**
	 * Zeigt bei einem Fehler einen Dialog, solange das Fragment aktiv ist. Durch ein Klick auf "Wiederholen"
	 * wird das Laden nochmal gestartet, ansonsten wird die Activity beendet.
	 * @param ajaxCallback
	 * @param title 
	 * @param message 
	 */
	public void ajaxCallbackStringRetryDialog(final AQCallback<String> ajaxCallback, String title, String message) {
		// Needs an attached fragment, since getActivity() is dereferenced. The dialog is shown
		// through the child fragment manager, so it belongs to this fragment.
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new StringCallbackRetryListener(this, ajaxCallback), false);
		}
	}

	/**
	 * The same as the String variant, for callbacks that deliver a JSONObject.
	 */
	public void ajaxCallbackRetryDialog(final AQCallback<JSONObject> ajaxCallback, String title, String message) {
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new JsonCallbackRetryListener(this, ajaxCallback), false);
		}
	}

	/**
	 * Loader wird nur im Fehlerfall neu gestartet.
	 * @param loader
	 */
	@SuppressWarnings("rawtypes")
	public void loaderRetryDialog(final Loader loader, String title, String message) {
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new LoaderRetryListener(this, loader), false);
		}
	}
	
	/**
	 * The bitmap variant, used for page-image loads that can be replayed through AQuery.
	 */
	protected void ajaxCallbackRetryDialog(final BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxCallback, String title, String message) {
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new BitmapCallbackRetryListener(this, ajaxCallback), false);
		}
	}
	
	/**
	 * Kleine Methode das im komplettfall den progressbar macht
	 * 
	 * @return
	 */
	public ProgressDialogMP showProgressBar() {
		// Created once with the current activity and then reused on every later call.
		if (progressBar == null) {
			progressBar = new ProgressDialogMP(getActivity());
		}
		progressBar.show();
		return progressBar;
	}

	/**
	 * Kleine Methode das im komplettfall den progressbar versteckt (außerhalb der Klasse verwenden)
	 */
	public void hideProgressBar() {
		// Only dismisses the dialog; the instance is kept for the next showProgressBar.
		if (progressBar != null) progressBar.dismiss();
	}

	private void closeDialogs() {
		if (alertDialog != null) alertDialog.dismiss();
		if (progressBar != null) progressBar.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after the state is saved, so that nothing posted by a retry dialog runs once
		// fragment transactions are no longer allowed.
		handler.removeCallbacksAndMessages(null);
	}

	static class AlertOkClickListener implements DialogInterface.OnClickListener {
		final SherlockBaseFragment sherlockBaseFragment;

		AlertOkClickListener(SherlockBaseFragment sherlockbasefragment) {
			sherlockBaseFragment = sherlockbasefragment;
		}

		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class StringCallbackRetryListener implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
		final SherlockBaseFragment sherlockBaseFragment;
		final AQCallback ajaxCallback;

		StringCallbackRetryListener(SherlockBaseFragment sherlockbasefragment, AQCallback aqcallback) {
			sherlockBaseFragment = sherlockbasefragment;
			ajaxCallback = aqcallback;
		}

		/**
		 * Replays the same callback object through a new AQuery bound to the fragment's current
		 * activity.
		 */
		public void onClickYes() {
			(new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
		}

		public void onClickCancel() {
			// "Beenden" closes the whole host activity, not just the dialog.
			sherlockBaseFragment.getActivity().finish();
		}
	}

	static class JsonCallbackRetryListener implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
		final SherlockBaseFragment sherlockBaseFragment;
		final AQCallback ajaxCallback;

		JsonCallbackRetryListener(SherlockBaseFragment sherlockbasefragment, AQCallback aqcallback) {
			sherlockBaseFragment = sherlockbasefragment;
			ajaxCallback = aqcallback;
		}

		public void onClickYes() {
			(new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
		}

		public void onClickCancel() {
			sherlockBaseFragment.getActivity().finish();
		}
	}

	static class LoaderRetryListener implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
		final SherlockBaseFragment sherlockBaseFragment;
		final Loader loader;

		LoaderRetryListener(SherlockBaseFragment sherlockbasefragment, Loader loader1) {
			sherlockBaseFragment = sherlockbasefragment;
			loader = loader1;
		}

		public void onClickYes() {
			// forceLoad starts a new load even when the loader already holds a result.
			loader.forceLoad();
		}

		public void onClickCancel() {
			sherlockBaseFragment.getActivity().finish();
		}
	}

	static class BitmapCallbackRetryListener implements AjaxCallbacksRetryDialogFragment.OnButtonClickListener {
		final SherlockBaseFragment sherlockBaseFragment;
		final BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxCallback;

		BitmapCallbackRetryListener(SherlockBaseFragment sherlockbasefragment, BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxcallbackloadingbitmap) {
			sherlockBaseFragment = sherlockbasefragment;
			ajaxCallback = ajaxcallbackloadingbitmap;
		}

		/**
		 * Resubmits the bitmap callback, repeating the image request it describes.
		 */
		public void onClickYes() {
			(new AQuery(sherlockBaseFragment.getActivity())).ajax(ajaxCallback);
		}

		public void onClickCancel() {
			sherlockBaseFragment.getActivity().finish();
		}
	}
}
