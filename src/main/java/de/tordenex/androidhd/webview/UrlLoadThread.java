/*
 * Background thread behind ordinary link clicks. It strips the fragment, picks an embedded URL if
 * there is one, fetches the page through the client and posts the result and a location update to
 * the UI thread. A connection failure shows the error dialog and skips the location update.
 */
package de.tordenex.androidhd.webview;

import android.webkit.WebView;

import java.net.ConnectException;

class UrlLoadThread extends Thread {
	final String url;
	final ProspectWebViewClient client;
	final WebView view;

	UrlLoadThread(ProspectWebViewClient client_, String url_, WebView view_) {
		client = client_;
		url = url_;
		view = view_;
	}

	@Override
	public void run() {
		String url_final = null;
		try {
			client.anchor = null;
			String url_plain = url;

			if (url_plain.contains("#")) {
				int pos_anchor = url_plain.indexOf("#");
				client.anchor = url_plain.substring(pos_anchor);
				url_plain = url_plain.substring(0, url_plain.indexOf("#"));
			}

			// use an url embedded behind the first position, if any
			int p_insert_amazon_1 = url_plain.lastIndexOf("http://");
			if (p_insert_amazon_1 > 0 && p_insert_amazon_1 < url_plain.length())
				url_final = url_plain.substring(p_insert_amazon_1);

			if (url_final == null) {
				int p_insert_amazon_2 = url_plain.lastIndexOf("https://");
				if (p_insert_amazon_2 > 0
						&& p_insert_amazon_2 < url_plain.length())
					url_final = url_plain.substring(p_insert_amazon_2);

			}

			// When nothing is embedded, it falls back to the full original URL, fragment included.
			if (url_final == null || url_final.length() <= 0)
				url_final = url;

			String data = client.loadData(url_final);
			client.handler.post(new UrlLoadedRunnable(this, url_final, data));
		} catch (ConnectException e) {
			e.printStackTrace();
			client.showDialog();
			return;
		} catch (Exception e) {
			e.printStackTrace();

		}
		client.handler.post(new UrlLocationRunnable(this));
	}
}
