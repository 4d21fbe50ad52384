package de.tordenex.androidhd.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

import de.tordenex.androidhd.util.LOG;
import de.tordenex.androidhd.webview.ProspectWebViewClient;

/**
 * Shows the page of the argument "Url" in a WebView. Pages and in-page links are loaded through
 * ProspectWebViewClient.
 */
public class WebViewFragment extends SherlockFragment {
	private static final String TAG = WebViewFragment.class.getSimpleName();

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		ProspectWebViewClient client = new ProspectWebViewClient(getActivity());
		webView.setWebViewClient(client);

		String url = getArguments().getString("Url");
		LOG.v(TAG, "Open url:" + url);
		if (url != null) {
			client.processUrlClick(webView, url);
		}
		return webView;
	}

	/**
	 * Goes back inside the WebView when it can and returns false; otherwise returns true, so the
	 * caller steps back in the menu history.
	 */
	public boolean processBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return false;
		}
		return true;
	}
}
