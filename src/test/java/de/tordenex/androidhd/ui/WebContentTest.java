/*
 * Robolectric tests of the web content screen and its WebViewClient. A merchant page is loaded as
 * data, and its brochure link starts the brochure browser. Scheme links start matching view or
 * send intents, and a failing popup raises a dialog. open switches the home content to a web view
 * and returns that view, so tests can call the client directly.
 */
package de.tordenex.androidhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.model.BrowserBundle;
import de.tordenex.androidhd.webview.ProspectWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

	static WebView open(HomeActivity home, String url) {
		home.fragmentsManager.switchContentToWebView(url);
		// Running the main looper commits the fragment switch before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		WebViewFragment f = (WebViewFragment) home.fragmentsManager.getCurrentFragment();
		// The web view is the first child of the fragment's root.
		return (WebView) ((ViewGroup) f.getView()).getChildAt(0);
	}

	@Test
	public void merchantPageLoadsAndItsBrochureLinkOpensTheBrowser() {
		HomeActivity home = BrowserTest.home();
		WebView wv = open(home, ((GlobalVars) home.getApplication()).getBaseUrl() + "android_xl/merchant?id=2");
		// The page arrives through loadDataWithBaseURL, not a URL load, so that is what the wait
		// checks.
		Host.idleUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("prospekt.php?id=1003&merchantId=2"));
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Calling the client as a tap would shows that a brochure link becomes a browser start.
		// The content and merchant ids come from the link's query, 1003 and 2 here.
		client.shouldOverrideUrlLoading(wv, "https://api.example/android_xl/prospekt.php?id=1003&merchantId=2");
		Intent i = shadowOf(home).getNextStartedActivity();
		BrowserBundle b = (BrowserBundle) i.getSerializableExtra(BrowserActivity.class.getName());
		assertEquals(1003, b.contentId);
		assertEquals(2, b.merchantId);
	}

	@Test
	public void intentLinksGoToTheirAppsOrNowhereAndAFailedPopupAsksToRetry() {
		HomeActivity home = BrowserTest.home();
		WebView wv = open(home, ((GlobalVars) home.getApplication()).getBaseUrl() + "android_xl/merchant?id=1");
		ProspectWebViewClient client = (ProspectWebViewClient) shadowOf(wv).getWebViewClient();
		for (String url : new String[] { "geo:52.5,13.4", "market://details?id=x", "tel:0301234" }) {
			client.shouldOverrideUrlLoading(wv, url);
			Intent i = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(url, i.getDataString());
		}
		// A mail link becomes a send intent whose subject comes from the link's query.
		client.shouldOverrideUrlLoading(wv, "mailto:info@shop.example?subject=Hallo");
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hallo", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// A popup address the server cannot answer must end in a dialog that is showing.
		client.processPopupClick(wv, "https://api.example/android_xl/merchant?id=999");
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// With activity checking on, nothing can handle these links, and the client starts nothing
		// for them.
		shadowOf(home.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(wv, "tel:0301234");
		client.shouldOverrideUrlLoading(wv, "mailto:info@shop.example");
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
