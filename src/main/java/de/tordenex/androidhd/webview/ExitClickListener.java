/*
 * Dialog listener for the exit button of the connection-error dialog; it finishes the client's
 * activity.
 */
package de.tordenex.androidhd.webview;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final ConnectionErrorRunnable runnable;

	ExitClickListener(ConnectionErrorRunnable r) {
		this.runnable = r;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.runnable.client.activity.finish();
	}
};
