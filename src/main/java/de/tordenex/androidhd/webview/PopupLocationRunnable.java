/*
 * Posted after a popup load. It calls onChangeLocation unless that is suppressed or no earlier
 * location exists, then stores the original URL as current.
 */
package de.tordenex.androidhd.webview;

class PopupLocationRunnable implements Runnable {
	final PopupLoadThread loader;

	PopupLocationRunnable(PopupLoadThread thread_) {
		this.loader = thread_;
	}

	public void run() {
		if (!loader.client.cancelNextChangeLocation
				&& loader.client.currentLocation != null)
			loader.client.onChangeLocation(loader.view, loader.url);
		loader.client.cancelNextChangeLocation = false;
		loader.client.currentLocation = loader.url;
	}
}
