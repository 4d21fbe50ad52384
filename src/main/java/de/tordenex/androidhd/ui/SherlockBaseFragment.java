package de.tordenex.androidhd.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockFragment;

import de.tordenex.androidhd.browser.BrowserPageImageLoader;
import de.tordenex.androidhd.sync.AQCallback;

import org.json.JSONObject;

/**
 * Base fragment offering progress, alert and retry dialogs. Nothing new is shown while the
 * fragment is paused.
 */
public abstract class SherlockBaseFragment extends SherlockFragment {

	private static final String TAG = SherlockBaseFragment.class.getSimpleName();

	protected ProgressDialogMP progressBar;
	protected AlertDialog alertDialog;

	public Handler handler = new Handler();
	protected boolean isPaused;

	@Override
	public void onPause() {
		super.onPause();
		// Open dialogs are closed on pause so none stays on screen once the fragment is paused.
		isPaused = true;
		closeDialogs();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	protected void alert(String title, String message) {
		closeDialogs();
		// Any earlier dialog is closed first so only one alert exists. While paused the alert is
		// built but not shown, and nothing in this class shows it later.
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new SherlockBaseFragment$1(this));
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
		// Needs an attached activity, since getActivity is used unchecked. Retrying reruns the
		// same callback, while Beenden finishes the activity.
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new SherlockBaseFragment$2(this, ajaxCallback), false);
		}
	}

	public void ajaxCallbackRetryDialog(final AQCallback<JSONObject> ajaxCallback, String title, String message) {
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new SherlockBaseFragment$3(this, ajaxCallback), false);
		}
	}

	/**
	 * Loader wird nur im Fehlerfall neu gestartet.
	 * @param loader
	 */
	@SuppressWarnings("rawtypes")
	public void loaderRetryDialog(final Loader loader, String title, String message) {
		// Retrying forces the loader to load again.
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new SherlockBaseFragment$4(this, loader), false);
		}
	}
	
	protected void ajaxCallbackRetryDialog(final BrowserPageImageLoader.AjaxCallbackLoadingBitmap ajaxCallback, String title, String message) {
		if (!isPaused && !getActivity().isFinishing()) {
			AjaxCallbacksRetryDialogFragment.showDialog(handler, getChildFragmentManager(), title, message, "Wiederholen", "Beenden", new SherlockBaseFragment$5(this, ajaxCallback), false);
		}
	}
	
	/**
	 * Kleine Methode das im komplettfall den progressbar macht
	 * 
	 * @return
	 */
	public ProgressDialogMP showProgressBar() {
		// One dialog is reused per fragment, created on first use with the activity current at
		// that time.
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
		// Does nothing if the bar was never created.
		if (progressBar != null) progressBar.dismiss();
	}

	private void closeDialogs() {
		if (alertDialog != null) alertDialog.dismiss();
		if (progressBar != null) progressBar.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pending posts on handler are dropped once state is saved, because fragment transactions
		// committed after that point throw.
		handler.removeCallbacksAndMessages(null);
	}

}
