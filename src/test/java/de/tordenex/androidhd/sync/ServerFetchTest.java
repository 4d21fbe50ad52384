package de.tordenex.androidhd.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerFetchTest {
	static final String BASE = "https://api.example/service/";

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	static JsonObject json(String url) throws IOException {
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void registerThenBrochuresDetailAndPageImage() throws IOException {
		JsonObject register = json(BASE + "Device/register?version=2.0&appVersion=T").getAsJsonObject("data");
		String deviceId = register.get("deviceId").getAsString();
		int locationId = register.getAsJsonObject("location").get("locationId").getAsInt();
		assertFalse(deviceId.isEmpty());

		JsonArray brochures = json(BASE + "Content/getContents?version=2.0&appVersion=T&deviceId=" + deviceId + "&contentType=5&locationId="
				+ locationId + "&zoneGroup=ANDROID_NOTABLE").getAsJsonArray("data");
		assertTrue(brochures.size() > 0);
		JsonObject first = brochures.get(0).getAsJsonObject();
		assertTrue(first.get("validTo").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0100"));

		JsonObject detail = json(BASE + "Content/getContentDetail?version=2.0&appVersion=T&deviceId=" + deviceId + "&dimensions=overlays&id="
				+ first.get("contentId").getAsInt()).getAsJsonObject("data");
		assertEquals(detail.get("numberOfPages").getAsInt(), detail.getAsJsonObject("pages").size());

		JsonObject image = detail.getAsJsonObject("image");
		HttpURLConnection c = (HttpURLConnection) new URL(image.get("baseURL").getAsString() + "/06/001." + image.get("extension").getAsString()).openConnection();
		assertEquals(200, c.getResponseCode());
		BufferedImage page;
		try (InputStream in = c.getInputStream()) {
			page = ImageIO.read(in);
		}
		assertEquals(320, page.getWidth());
	}
}
