/*
 * Background thread that fetches a popup's HTML away from the UI thread and posts the page, then a
 * location update, to the client's handler. On a connection failure it shows the error dialog and
 * posts nothing.
 */
package de.tordenex.androidhd.webview;

import android.webkit.WebView;

import java.net.ConnectException;

import de.tordenex.androidhd.util.LOG;

class PopupLoadThread extends Thread {
	final String url;
	final ProspectWebViewClient client;
	final WebView view;

	PopupLoadThread(ProspectWebViewClient client_, String url_, WebView view_) {
		client = client_;
		url = url_;
		view = view_;
	}

	@Override
	public void run() {
		LOG.v(ProspectWebViewClient.tag, "processPopupClick " + url);
		String url_final;

		try {
			client.anchor = null;
			url_final = url;

			// The fragment is stored on the client so that onPageFinished can append it again. For
			// example, page#top loads page and keeps #top.
			if (url_final.contains("#")) {
				int pos_anchor = url_final.indexOf("#");
				client.anchor = url_final.substring(pos_anchor);
				url_final = url_final.substring(0, url_final.indexOf("#"));
			}
			String data = client.loadData(url_final);
			client.handler.post(new PopupLoadedRunnable(this, url_final, data));
		} catch (ConnectException e) {
			e.printStackTrace();
			client.showDialog();
			return;
		} catch (Exception e) {
			e.printStackTrace();

		}
		client.handler.post(new PopupLocationRunnable(this));
	}
}
