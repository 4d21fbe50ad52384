/*
 * Runs on the UI thread after PopupLoadThread has fetched a page. It configures the view and
 * renders the downloaded HTML with the URL without its fragment as the base, so relative links
 * resolve against that URL.
 */
package de.tordenex.androidhd.webview;

import de.tordenex.androidhd.util.LOG;

class PopupLoadedRunnable implements Runnable {
	final PopupLoadThread loader;
	final String urlFinal;
	final String data;

	PopupLoadedRunnable(PopupLoadThread loader_, String url_, String data_) {
		this.loader = loader_;
		this.urlFinal = url_;
		this.data = data_;
	}

	public void run() {
		LOG.v(ProspectWebViewClient.tag, "loadDataWithBaseURL " + urlFinal);
		loader.view.getSettings().setAllowFileAccess(true);
		loader.view.getSettings().setJavaScriptEnabled(true);
		loader.view.getSettings().setDomStorageEnabled(true);
		// The same app-state user agent is also set on ordinary link clicks.
		loader.view.getSettings().setUserAgentString(
				loader.client.appState.getUserAgent());
		loader.view.loadDataWithBaseURL(urlFinal, data, "text/html", "UTF-8",
				null);
	}
}
