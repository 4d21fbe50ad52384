/*
 * Applies a finished UrlLoadThread fetch on the UI thread. It configures the view and starts
 * loading the original link. Amazon URLs are then handed to AmazonWebViewClient and loaded
 * directly, while other pages are rendered from the downloaded HTML with the chosen URL as the
 * base.
 */
package de.tordenex.androidhd.webview;

import de.tordenex.androidhd.util.LOG;

class UrlLoadedRunnable implements Runnable {
	final UrlLoadThread loader;
	final String urlFinal;
	final String data;

	UrlLoadedRunnable(UrlLoadThread loader_, String url_, String data_) {
		loader = loader_;
		urlFinal = url_;
		data = data_;
	}

	public void run() {
		LOG.v(ProspectWebViewClient.tag, "loadDataWithBaseURL " + urlFinal);

		loader.view.getSettings().setUserAgentString(loader.client.appState.getUserAgent());
		loader.view.getSettings().setAppCacheEnabled(true);
		loader.view.getSettings().setAllowFileAccess(true);
		loader.view.getSettings().setJavaScriptEnabled(true);
		loader.view.getSettings().setDomStorageEnabled(true);

		loader.view.getSettings().setLoadsImagesAutomatically(true);

		loader.view.loadUrl(loader.url);

		if (urlFinal.startsWith("https://www.amazon.de")
				|| urlFinal.startsWith("http://www.amazon.de")) {
			// From here on, the Amazon client replaces the prospect client on this view for all
			// later navigations.
			loader.view.setWebViewClient(new AmazonWebViewClient(this));

			LOG.v(ProspectWebViewClient.tag, "amazon urlFinal " + urlFinal);
			loader.view.loadUrl(urlFinal);
		} else {
			loader.view.loadDataWithBaseURL(urlFinal, data, "text/html", "UTF-8",
					null);
		}
	}

}
