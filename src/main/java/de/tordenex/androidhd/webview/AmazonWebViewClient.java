/*
 * WebView client that replaces the prospect client once an Amazon page is shown. On its first
 * navigation it loads the original link again, and after that it lets every navigation proceed.
 */
package de.tordenex.androidhd.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordenex.androidhd.util.LOG;

class AmazonWebViewClient extends WebViewClient {
	final UrlLoadedRunnable runnable;
	String last_url;

	AmazonWebViewClient(UrlLoadedRunnable runnable_) {
		runnable = runnable_;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LOG.v(ProspectWebViewClient.tag, "amazon shouldOverrideUrlLoading "
				+ url);
		// last_url starts as null, so only the first call loads the link again.
		if (!runnable.loader.url.equalsIgnoreCase(last_url)) {
			view.loadUrl(runnable.loader.url);
		}
		last_url = runnable.loader.url;
		return false;
	}
}
