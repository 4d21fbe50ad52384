/*
 * Shows a connection-problem dialog on the UI thread that offers to restart the app or to finish
 * the activity.
 */
package de.tordenex.androidhd.webview;

import android.app.AlertDialog;

import de.tordenex.androidhd.R;

class ConnectionErrorRunnable implements Runnable {
	final ProspectWebViewClient client;

	ConnectionErrorRunnable(ProspectWebViewClient client_) {
		this.client = client_;
	}

	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(client.activity);
		// Because the dialog cannot be cancelled, the user must pick one of the two buttons.
		builder.setMessage(R.string.text_verbindungsproblem)
				.setCancelable(false).setTitle("Verbindungsproblem ")
				.setPositiveButton("Wiederholen", new RetryClickListener(this))
				.setNegativeButton("Beenden", new ExitClickListener(this));
		builder.show();
	}
}
