/*
 * Routes WebView link clicks: geo, market and tel links go to external apps, mailto links become
 * send intents, prospekt.php links open the brochure viewer, and other URLs are fetched on a
 * background thread. loadData performs that fetch synchronously with AQuery, and the threads post
 * their results to the shared handler so that the UI thread applies them. anchor,
 * cancelNextChangeLocation and currentLocation are shared with those threads and runnables, so
 * that URL fragments can be applied again and location changes can be reported through
 * onChangeLocation.
 */
package de.tordenex.androidhd.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.sync.AQCallback;
import de.tordenex.androidhd.ui.BrowserActivity;
import de.tordenex.androidhd.util.LOG;

import java.net.ConnectException;

public class ProspectWebViewClient extends WebViewClient {
	static final String tag = "ProspectWebViewClient";
	protected final GlobalVars appState;
	private final AQuery aq;
	protected final Activity activity;
	/**
	 * Handler() binds to the looper of the thread that constructs it. The client must therefore be
	 * created on the UI thread so that posted runnables can touch views.
	 */
	protected final Handler handler = new Handler();
	/**
	 * Fragment including '#', set by the load threads and applied again in onPageFinished; null
	 * when the URL has none.
	 */
	protected String anchor;

	/**
	 * Set by restoreLocation so that the next location runnable skips onChangeLocation; that
	 * runnable then clears it.
	 */
	boolean cancelNextChangeLocation = false;

	/**
	 * Null until the first load posts its location, so the first load never fires
	 * onChangeLocation.
	 */
	String currentLocation;
	private WebClientListener web_listener;

	private int requestCode;
	private static String TLC = "LC";

	public ProspectWebViewClient(Activity activity) {
		this.appState = (GlobalVars) activity.getApplicationContext();
		this.aq = new AQuery(activity);
		this.activity = activity;

		this.requestCode = 0;
	}

	public void restoreLocation(final WebView view, final String oldLocation) {
		cancelNextChangeLocation = true;
		processUrlClick(view, oldLocation);
	}

	// noinspection deprecation
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		LOG.i("ChromeWebClient", "errorCode: " + errorCode + " description: "
				+ description + " failingUrl: " + failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LOG.v(tag, "shouldOverrideUrlLoading " + url);
		view.getSettings().setJavaScriptEnabled(true);
		String user_agent = appState.getUserAgent();
		view.getSettings().setUserAgentString(user_agent);
		// Returning true stops the WebView from loading the URL itself, so the client handles
		// every link.
		return processUrlClick(view, url);
	}

	@Override
	@TargetApi(11)
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		LOG.v(tag, "shouldInterceptRequest: " + url);
		return super.shouldInterceptRequest(view, url);
	}

	public boolean processPopupClick(WebView view, String url) {
		new PopupLoadThread(this, url, view).start();
		return true;
	}

	public boolean processUrlClick(WebView view, String url,
			WebClientListener listen) {
		this.setWeb_listener(listen);

		return processUrlClick(view, url);
	}

	public boolean processUrlClick(WebView view, String url) {
		LOG.v(tag, "processUrlClick " + url);
		if (url.startsWith("geo")
				|| url.startsWith("market") || url.startsWith("tel")) {
			Intent maps_intent = new Intent(Intent.ACTION_VIEW);
			LOG.v(tag, "processUrlClick " + url);
			maps_intent.setData(Uri.parse(url));
			try {
				activity.startActivity(maps_intent);
			} catch (ActivityNotFoundException e) {
				// no app on this device handles the link
			}
		} else if (url.startsWith("mailto")) {
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] { mt.getCc() });
			i.putExtra(Intent.EXTRA_TEXT, mt.getBody());

			try {
				activity.startActivity(i);
			} catch (ActivityNotFoundException e) {
				// no app on this device handles the link
			}
		} else {
			// For example, prospekt.php?id=12&merchantId=7 opens the viewer for brochure 12 of
			// merchant 7. A missing or non-numeric parameter makes parseInt throw, and the error
			// is only logged.
			if (url.contains("prospekt.php")) {
				LOG.v(TLC, "Open Brochures viewer");
				try {
					Uri myUri = Uri.parse(url);
					String id = myUri.getQueryParameter("id");
					String mid = myUri.getQueryParameter("merchantId");
					int brochureId = Integer.parseInt(id);
					int merchantId = Integer.parseInt(mid);
					BrowserBundle bb = new BrowserBundle(merchantId, brochureId);
					BrowserActivity.open(activity, ProspectWebViewClient.tag,
							bb);
				} catch (Exception e) {
					LOG.e(tag, "parsing url error:" + e.getMessage(), e);
				}
			} else {
				LOG.v(TLC, "Loading different url");
				new UrlLoadThread(this, url, view).start();
			}
		}
		return true;
	}

	final void showDialog() {
		// showDialog is called from background threads, so the dialog is built on the UI thread
		// through the handler.
		handler.post(new ConnectionErrorRunnable(this));
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		// Loading url plus anchor finishes a second page. Its URL contains '#', so the anchor is
		// not appended again, but the listener hears about both pages.
		if (web_listener != null)
			web_listener.onPageFinished(url);

		// re-apply the anchor that was stripped before loading
		if (!url.contains("#") && anchor != null)
			view.loadUrl(url + this.anchor);
	}

	/**
	 * Empty hook run on the UI thread when a load reports a new location.
	 */
	public void onChangeLocation(WebView view, String url) {
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public WebClientListener getWeb_listener() {
		return web_listener;
	}

	public void setWeb_listener(WebClientListener web_listener) {
		this.web_listener = web_listener;
	}

	/**
	 * Runs a blocking, uncached AQuery request with appVersion and deviceId parameters, so it must
	 * not run on the UI thread.
	 */
	public String loadData(final String url) throws ConnectException {

		LOG.v(tag, "Loading: " + url);

		AQCallback<String> cb = new AQCallback<String>();

		cb.url(url).type(String.class).memCache(false).fileCache(false)
				.param("appVersion", appState.getAppVersion())
				.param("deviceId", appState.getDeviceId_2());

		aq.sync(cb);
		AjaxStatus status = cb.getStatus();
		String data = cb.getResult();

		requestCode = status.getCode();

		// A null body with status 200 is returned as null instead of throwing.
		if (data == null && (requestCode != 200))
			throw new ConnectException();
		else
			return cb.getResult();

	}

	/**
	 * Schedules the current intent to relaunch after delay milliseconds, then ends the process;
	 * for example, a delay of 100 relaunches about 0.1 s later.
	 */
	public void restart(int delay) {
		PendingIntent intent = PendingIntent.getActivity(
				activity.getBaseContext(), 0,
				new Intent(activity.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
				intent);
		System.exit(2);
	}

	public interface WebClientListener {
		void onPageFinished(String url);

	}

}
