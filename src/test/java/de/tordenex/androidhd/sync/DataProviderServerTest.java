/*
 * Robolectric tests of DataProvider's networking. The first test registers the device, stores the
 * returned device id and location, fetches notable brochures, has the first brochure's content
 * parsed into ContentDetails, and then downloads a page image. The second test checks that a
 * stored cookie value containing '=' reaches the request callback intact.
 */
package de.tordenex.androidhd.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.webkit.CookieManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.tordenex.androidhd.GlobalVars;
import de.tordenex.androidhd.Host;
import de.tordenex.androidhd.model.BrochureItem;
import de.tordenex.androidhd.model.ContentDetails;
import de.tordenex.androidhd.model.RegisterResult;
import de.tordenex.androidhd.model.ZoneGroup;
import de.tordenex.androidhd.sync.DataProvider.ErrorType;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderServerTest {

	@Test
	public void brochuresContentDetailAndPageImageComeFromTheServer() throws Exception {
		Host.server();
		GlobalVars app = (GlobalVars) RuntimeEnvironment.getApplication();
		final DataProvider dataProvider = new DataProvider(app);
		// Registration runs first, because the calls below use the device id and location it
		// returns.
		RegisterResult register = Host.worker(dataProvider::getRegisterItemSync);
		// Serializing the result fails with an exception unless the result and everything it holds
		// can be serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(register);
		app.setDeviceId(register.data.deviceId);
		app.setLocation(register.data.location);

		ArrayList<BrochureItem> brochures = Host.worker(() -> dataProvider.getBrochuresNoCacheSync(ZoneGroup.ANDROID_NOTABLE));
		assertFalse(brochures.isEmpty());
		final BrochureItem brochure = brochures.get(0);

		final ContentDetails details = new ContentDetails();
		final boolean[] parsed = new boolean[1];
		// The content request is asynchronous; the listener sets the flag that idleUntil waits on.
		dataProvider.getBrochureContent(new DataProvider.OnRequestListener() {
			@Override
			public boolean onResult(JSONObject result, Object userData) {
				// The parse result is both stored in the flag and returned to DataProvider.
				return parsed[0] = JsonParser.parseBrochureContent(result, details, brochure.numberOfPages);
			}

			@Override
			public void onError(AjaxStatus status, ErrorType errorType, AQCallback<JSONObject> callback) {
				// Any error fails the test with its error type.
				throw new AssertionError(errorType);
			}
		}, brochure.contentId);
		Host.idleUntil(() -> parsed[0]);
		// Parsing must yield one entry per page of the brochure.
		assertEquals(brochure.numberOfPages, details.pages.length);

		// A decoded bitmap with positive width shows that the image download worked.
		Bitmap page = Host.worker(() -> dataProvider.getBitmapSync(details.getImgUrl(6, 1)));
		assertNotNull(page);
		assertTrue(page.getWidth() > 0);
	}

	@Test
	public void aStoredCookieGoesOutWithItsWholeValue() {
		// The value itself contains '=', so the name must be split off at the first '=' only.
		CookieManager.getInstance().setCookie("api.example", "sid=YWJjZA==");
		Map<String, String> sent = new HashMap<String, String>();
		// The callback records each cookie it is given instead of sending anything.
		CookiesHelper.syncCookiesFromAppCookieManager(new AQCallback<String>() {
			@Override
			public AjaxCallback<String> cookie(String name, String value) {
				sent.put(name, value);
				return this;
			}
		}, "https://api.example/service/Device/register");
		assertEquals("YWJjZA==", sent.get("sid"));
	}
}
