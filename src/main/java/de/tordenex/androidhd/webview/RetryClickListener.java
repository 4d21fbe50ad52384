/*
 * Dialog listener for the retry button; it restarts the app through the client, which relaunches
 * about 100 milliseconds later.
 */
package de.tordenex.androidhd.webview;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	final ConnectionErrorRunnable runnable;

	RetryClickListener(ConnectionErrorRunnable r) {
		this.runnable = r;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.runnable.client.restart(100);
	}
};
