// Stands in for the app's server (https://api.example/service/...) and its image and page hosts
// (http://*.example), answering from stubs/server/data.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final Pattern PAGE_IMG = Pattern.compile("/Data/(\\d+)/(\\d+)/(\\d\\d)/(\\d{3})\\.(jpeg|jpg|png)");
	static final Pattern IMG = Pattern.compile("/(?:img/logos/(\\d+)_l_t\\.png|v_data/logos/(\\d+)/\\2\\.jpg"
			+ "|img/categories/ios/(\\d+)\\.png|marker/(\\d+)/(\\d+)\\.png|img/themeworld/(\\d+)\\.png|img/products/(\\d+)\\.jpg)");
	static final Map<String, Integer> QUALITY = Map.of("03", 80, "04", 160, "06", 320, "08", 640, "99", 1280);

	final JsonObject data;
	final Map<Integer, JsonObject> merchants = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
			locations = new LinkedHashMap<>(), brochures = new LinkedHashMap<>(), branches = new LinkedHashMap<>(),
			products = new HashMap<>();
	final Map<String, Device> devices = new HashMap<>();
	final Map<String, JsonObject> accounts = new HashMap<>();
	final Map<String, String> shortToLong = new HashMap<>(), longToShort = new HashMap<>();
	final List<JsonObject> statistics = new ArrayList<>();

	static class Device {
		String id, email;
		JsonObject location;
		Set<Integer> favMerchants = new HashSet<>(), favCategories = new HashSet<>();
		JsonArray cart;
	}

	static class NotFound extends Exception {
		NotFound(String what) {
			super(what);
		}
	}

	/** Starts the server once per JVM (the flag is a system property, shared by Robolectric's class loaders). */
	public static synchronized void ensureStarted() {
		if (System.getProperty("stub.server.running") != null) {
			return;
		}
		try {
			new StubServer(new File("stubs/server/data.json")).start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start: " + e, e);
		}
		System.setProperty("stub.server.running", "1");
	}

	/** When the last request came in (ms since the epoch; 0 before any). */
	public static long lastRequestMillis() {
		return Long.parseLong(System.getProperty("stub.server.last", "0"));
	}

	/** The statistics recorded, as logged; one list per JVM, shared by Robolectric's class loaders. */
	@SuppressWarnings("unchecked")
	public static List<String> statistics() {
		return (List<String>) System.getProperties().computeIfAbsent("stub.server.statistics", k -> new java.util.concurrent.CopyOnWriteArrayList<String>());
	}

	StubServer(File dataFile) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		index("merchants", "merchantId", merchants);
		index("categories", "categoryId", categories);
		index("locations", "locationId", locations);
		index("brochures", "contentId", brochures);
		index("branches", "branchId", branches);
		for (Map.Entry<String, JsonElement> tw : data.getAsJsonObject("themeWorlds").entrySet()) {
			for (JsonElement p : tw.getValue().getAsJsonObject().getAsJsonArray("products")) {
				products.put(i(p, "productId"), p.getAsJsonObject());
			}
		}
		for (JsonElement p : data.getAsJsonObject("cart").getAsJsonArray("items")) {
			products.putIfAbsent(i(p, "id"), p.getAsJsonObject());
		}
		for (JsonObject b : brochures.values()) {
			for (JsonElement page : b.getAsJsonArray("pages")) {
				for (JsonElement ov : arr(page, "overlays")) {
					JsonObject d = ov.getAsJsonObject().getAsJsonObject("data");
					if (d.has("productId")) {
						products.putIfAbsent(i(d, "productId"), d);
					}
				}
			}
		}
		for (JsonElement a : data.getAsJsonArray("accounts")) {
			accounts.put(s(a, "email"), a.getAsJsonObject().deepCopy());
		}
	}

	void index(String list, String key, Map<Integer, JsonObject> into) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			into.put(i(e, key), e.getAsJsonObject());
		}
	}

	void start() throws Exception {
		String trustFile = System.getProperty("javax.net.ssl.trustStore", "target/stub-truststore.p12");
		String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
		File trust = new File(trustFile), keys = new File(trust.getParentFile(), "stub-server.p12");
		if (!trust.exists() || !keys.exists()) {
			makeCertificate(keys, trust, pass);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, pass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = (HttpsServer) bind(443, true);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = bind(80, false);
		// Started from a daemon thread, so the servers' dispatcher threads are daemons too and never hold the JVM.
		Thread t = new Thread(() -> {
			https.start();
			http.start();
		});
		t.setDaemon(true);
		t.start();
		t.join();
		log("listening on https://127.0.0.1:443 and http://127.0.0.1:80");
	}

	HttpServer bind(int port, boolean tls) throws IOException {
		InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
		HttpServer server;
		try {
			server = tls ? HttpsServer.create(at, 50) : HttpServer.create(at, 50);
		} catch (BindException e) {
			throw new BindException("port " + port + " on 127.0.0.1 is taken (" + e.getMessage() + ")");
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "stub-server");
			th.setDaemon(true);
			return th;
		}));
		server.createContext("/", this::handle);
		return server;
	}

	static void makeCertificate(File keys, File trust, String pass) throws Exception {
		keys.getAbsoluteFile().getParentFile().mkdirs();
		keys.delete();
		trust.delete();
		File cer = new File(keys.getAbsoluteFile().getParentFile(), "stub-server.cer");
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		keytool(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=api.example", "-ext", "SAN=dns:api.example", "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", pass, "-keypass", pass);
		keytool(keytool, "-exportcert", "-alias", "api", "-keystore", keys.getPath(), "-storepass", pass, "-file", cer.getPath());
		keytool(keytool, "-importcert", "-noprompt", "-alias", "api", "-file", cer.getPath(), "-storetype", "PKCS12",
				"-keystore", trust.getPath(), "-storepass", pass);
	}

	static void keytool(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	// ---------------------------------------------------------------- requests

	void handle(HttpExchange ex) throws IOException {
		System.setProperty("stub.server.last", String.valueOf(System.currentTimeMillis()));
		URI uri = ex.getRequestURI();
		String path = uri.getPath(), rawQuery = uri.getRawQuery();
		Map<String, List<String>> q = parse(rawQuery);
		String form = "POST".equals(ex.getRequestMethod()) ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		parse(form).forEach((k, v) -> q.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
		log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + (rawQuery == null ? "" : "?" + rawQuery)
				+ (form.isEmpty() ? "" : " [form] " + form));
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			synchronized (this) {
				Matcher m;
				if ((m = PAGE_IMG.matcher(path)).matches() || (m = IMG.matcher(path)).matches()) {
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					body = image(m);
				} else if (path.startsWith("/s/")) {
					String target = shortToLong.get(path.substring(3));
					if (target == null) {
						throw new NotFound("short code " + path);
					}
					ex.getResponseHeaders().set("Location", target);
					code = 302;
					body = new byte[0];
				} else if (path.startsWith("/service/") && !path.equals("/service/Content/open")) {
					body = GSON.toJson(api(path.substring(9), q)).getBytes(StandardCharsets.UTF_8);
				} else {
					type = "text/html; charset=utf-8";
					body = page(path, q).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (NotFound e) {
			code = 404;
			type = "application/json; charset=utf-8";
			body = GSON.toJson(o("status", 0, "code", 404, "message", "not found: " + e.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			code = 400;
			type = "application/json; charset=utf-8";
			body = GSON.toJson(o("status", 0, "code", 400, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, List<String>> parse(String query) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				q.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static String p(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	static int pi(Map<String, List<String>> q, String key, int def) {
		String v = p(q, key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	// ---------------------------------------------------------------- API

	JsonObject api(String call, Map<String, List<String>> q) throws NotFound {
		Device dev = call.equals("Device/register") || p(q, "deviceId") == null ? null : device(p(q, "deviceId"));
		switch (call) {
		case "Device/register": {
			Device nd = device(p(q, "deviceId"));
			JsonObject res = ok(o("serviceURL", "https://api.example/service/", "appVersion", p(q, "appVersion"), "deviceId", nd.id,
					"location", nd.location, "user", nd.email == null ? null : o("email", nd.email),
					"notificationUpdateFrequencySec", data.get("notificationUpdateFrequencySec"),
					"widgetUpdateFrequencySec", data.get("widgetUpdateFrequencySec")), nd);
			res.getAsJsonObject("context").add("infoBox", data.get("infoBox"));
			res.getAsJsonObject("context").add("infoBanner", data.get("infoBanner"));
			return res;
		}
		case "Content/getContents": {
			JsonObject loc = p(q, "locationId") != null ? location(pi(q, "locationId", 0)) : dev == null ? null : dev.location;
			String zone = p(q, "zoneGroup");
			boolean near = "branchDetails".equals(p(q, "part"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject b : brochures.values()) {
				if ((zone == null || arr(b, "zones").contains(GSON.toJsonTree(zone))) && isNear(b, loc)) {
					list.add(brochure(b, dev, loc, near));
				}
			}
			list.sort(near ? Comparator.comparingDouble(b -> d(b, "distance")) : byWeight());
			return ok(GSON.toJsonTree(list), dev);
		}
		case "Content/getFavorites": {
			JsonObject loc = dev == null ? null : dev.location;
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject b : brochures.values()) {
				if (dev != null && dev.favMerchants.contains(i(b, "merchantId")) && isNear(b, loc)) {
					list.add(brochure(b, dev, loc, false));
				}
			}
			list.sort(byWeight());
			return ok(GSON.toJsonTree(list), dev);
		}
		case "Content/concatContent": {
			JsonArray all = new JsonArray();
			Set<Integer> seen = new HashSet<>();
			for (String service : q.getOrDefault("service[]", List.of())) {
				if (!service.isEmpty()) {
					URI u = URI.create(service);
					for (JsonElement b : api(u.getPath().substring(u.getPath().indexOf("/service/") + 9), parse(u.getRawQuery())).getAsJsonArray("data")) {
						if (seen.add(i(b, "contentId"))) {
							all.add(b);
						}
					}
				}
			}
			return ok(all, dev);
		}
		case "Content/getContentDetail": {
			JsonObject b = find(brochures, pi(q, "id", 0), "brochure");
			JsonObject res = brochure(b, dev, dev == null ? null : dev.location, false), pages = new JsonObject();
			JsonArray src = b.getAsJsonArray("pages");
			for (int n = 1; n <= src.size(); n++) {
				JsonArray overlays = new JsonArray();
				for (JsonElement e : arr(src.get(n - 1), "overlays")) {
					JsonObject ov = e.getAsJsonObject().deepCopy();
					ov.addProperty("contentId", i(b, "contentId"));
					ov.addProperty("pageNumber", n);
					ov.addProperty("eventHandler", "click");
					if (!ov.has("url")) {
						ov.addProperty("url", "#");
					}
					overlays.add(ov);
				}
				pages.add(String.valueOf(n), o("pageNumber", n, "overlays", overlays));
			}
			res.add("pages", pages);
			return ok(res, dev);
		}
		case "Search/search":
			return ok(search(p(q, "q"), pi(q, "start", 0), pi(q, "limit", 20), dev), dev);
		case "Search/autoCompletion": {
			String term = (p(q, "term") != null ? p(q, "term") : String.valueOf(p(q, "q"))).toLowerCase();
			TreeSet<String> words = new TreeSet<>();
			for (JsonObject b : brochures.values()) {
				words.add(s(merchants.get(i(b, "merchantId")), "merchantName"));
				words.add(s(b, "contentTitle"));
				for (JsonElement page : b.getAsJsonArray("pages")) {
					for (JsonElement t : arr(page, "texts")) {
						words.add(s(t, "t"));
					}
				}
			}
			JsonArray items = new JsonArray();
			words.stream().filter(w -> !term.isEmpty() && w.toLowerCase().startsWith(term)).limit(10).forEach(items::add);
			return ok(o("items", items), dev);
		}
		case "Merchant/getMerchants": {
			JsonArray list = new JsonArray();
			merchants.values().stream().sorted(Comparator.comparing(m -> s(m, "merchantName"))).forEach(m -> list.add(merchant(m, dev)));
			return ok(list, dev);
		}
		case "Category/getCategories": {
			JsonArray list = new JsonArray();
			for (JsonObject c : categories.values()) {
				list.add(o("categoryId", c.get("categoryId"), "name", c.get("name"),
						"image", o("standard", "http://cdn.example/img/categories/ios/" + i(c, "categoryId") + ".png"),
						"isFavorite", bit(dev != null && dev.favCategories.contains(i(c, "categoryId")))));
			}
			return ok(list, dev);
		}
		case "Profile/markMerchantAsFavorite":
		case "Profile/deleteFavoriteMerchant":
		case "Profile/markCategoryAsFavorite":
		case "Profile/deleteFavoriteCategory": {
			boolean merchant = call.contains("Merchant");
			int id = pi(q, merchant ? "merchantId" : "categoryId", 0);
			find(merchant ? merchants : categories, id, merchant ? "merchant" : "category");
			Set<Integer> set = merchant ? need(dev).favMerchants : need(dev).favCategories;
			if (call.contains("mark")) {
				set.add(id);
			} else {
				set.remove(id);
			}
			return ok(null, dev);
		}
		case "Branches/getBranchList": {
			Set<Integer> ids = new HashSet<>();
			for (String m : split(p(q, "merchantIds"))) {
				ids.add(i(find(merchants, Integer.parseInt(m), "merchant"), "merchantId"));
			}
			for (String c : split(p(q, "contentIds"))) {
				ids.add(i(find(brochures, Integer.parseInt(c), "brochure"), "merchantId"));
			}
			double lat = Double.parseDouble(p(q, "lat")), lng = Double.parseDouble(p(q, "lng"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject br : branches.values()) {
				if (ids.contains(i(br, "merchantId"))) {
					list.add(branch(br, lat, lng));
				}
			}
			list.sort(Comparator.comparingDouble(b -> d(b, "distance")));
			return ok(GSON.toJsonTree(list.subList(0, Math.min(list.size(), pi(q, "limit", list.size())))), dev);
		}
		case "Branches/getDetail": {
			JsonObject br = find(branches, pi(q, "branch", 0), "branch");
			return ok(branch(br, d(br, "lat"), d(br, "lng")), dev);
		}
		case "Map/getBranchMarkers": {
			double lat = Double.parseDouble(p(q, "lat")), lng = Double.parseDouble(p(q, "lng"));
			int category = pi(q, "categoryId", -1);
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject br : branches.values()) {
				JsonObject m = merchants.get(i(br, "merchantId"));
				double km = km(lat, lng, d(br, "lat"), d(br, "lng"));
				if ((category == -1 || i(m, "defaultMerchantCategoryId") == category) && km <= d(data, "markerRadiusKm")) {
					JsonObject marker = o("id", br.get("branchId"), "merchantId", br.get("merchantId"), "name", m.get("merchantName"),
							"lat", br.get("lat"), "lng", br.get("lng"), "mapIconType", br.get("mapIconType"), "distance", round(km));
					if ("true".equals(p(q, "addresses"))) {
						marker.add("street", br.get("street"));
						marker.add("zip", br.get("zip"));
						marker.add("city", br.get("city"));
					}
					list.add(marker);
				}
			}
			list.sort(Comparator.comparingDouble(b -> d(b, "distance")));
			return ok(GSON.toJsonTree(list), dev);
		}
		case "Location/search": {
			String term = String.valueOf(p(q, "q")).toLowerCase(), country = p(q, "countryCode");
			JsonArray list = new JsonArray();
			for (JsonObject l : locations.values()) {
				if (list.size() < pi(q, "limit", 20) && !term.isEmpty() && (country == null || country.equals(s(l, "countryCode")))
						&& (s(l, "city").toLowerCase().startsWith(term) || s(l, "zip").startsWith(term))) {
					JsonObject item = l.deepCopy();
					item.addProperty("label", s(l, "zip") + " " + s(l, "city") + " - " + s(l, "area"));
					item.addProperty("nameNormalized", s(l, "city").toLowerCase());
					item.addProperty("zip", Integer.parseInt(s(l, "zip")));
					list.add(item);
				}
			}
			return ok(list, dev);
		}
		case "Location/getLocation": {
			if (p(q, "locationId") != null) {
				JsonObject l = location(pi(q, "locationId", 0));
				if (p(q, "countryCode") != null && !p(q, "countryCode").equals(s(l, "countryCode"))) {
					throw new NotFound("location " + p(q, "locationId") + " in " + p(q, "countryCode"));
				}
				return ok(l, dev);
			}
			double lat = Double.parseDouble(p(q, "lat")), lng = Double.parseDouble(p(q, "lng"));
			return ok(locations.values().stream().min(Comparator.comparingDouble(l -> km(lat, lng, d(l, "lat"), d(l, "lng")))).get(), dev);
		}
		case "Profile/setLocation": {
			JsonObject l = null;
			if (p(q, "locationId") != null) {
				l = location(pi(q, "locationId", 0));
			} else {
				for (JsonObject c : locations.values()) {
					if (l == null && s(c, "zip").equals(p(q, "zip"))) {
						l = c;
					}
				}
				if (l == null) {
					throw new NotFound("zip " + p(q, "zip"));
				}
			}
			need(dev).location = l;
			return ok(l, dev);
		}
		case "Accounts/loginAuth": {
			JsonObject a = accounts.get(p(q, "email"));
			if (a == null || !s(a, "password").equals(p(q, "password"))) {
				return fail(401, "Login fehlgeschlagen", dev);
			}
			need(dev).email = s(a, "email");
			JsonObject res = ok(null, dev);
			res.getAsJsonObject("context").add("location", location(i(a, "locationId")));
			return res;
		}
		case "Accounts/createAccount": {
			String email = p(q, "email");
			if (email == null || accounts.containsKey(email)) {
				return fail(409, "E-Mail-Adresse bereits vergeben", dev);
			}
			accounts.put(email, o("email", email, "password", p(q, "password"), "locationId", need(dev).location.get("locationId")));
			return ok(null, dev);
		}
		case "Accounts/logout":
			need(dev).email = null;
			return ok(null, dev);
		case "Accounts/changePassword": {
			JsonObject a = need(dev).email == null ? null : accounts.get(dev.email);
			if (a == null || !s(a, "password").equals(p(q, "currentPassword"))) {
				return fail(403, "Passwort falsch", dev);
			}
			a.addProperty("password", p(q, "newPassword"));
			return ok(null, dev);
		}
		case "Accounts/recoverAccount":
			return accounts.containsKey(p(q, "email")) ? ok(null, dev) : fail(404, "E-Mail-Adresse unbekannt", dev);
		case "URLShortener/shorten": {
			String url = p(q, "url");
			String code = longToShort.computeIfAbsent(url, u -> Integer.toString(1000 + longToShort.size(), 36));
			shortToLong.put(code, url);
			return ok(o("url", "http://www.brochure-portal.example/s/" + code, "longUrl", url), dev);
		}
		case "URL/getContext":
			return ok(urlContext(p(q, "url"), dev), dev);
		case "T/a1":
		case "T/a2":
		case "T/a3": {
			find(brochures, pi(q, "contentId", 0), "brochure");
			JsonObject st = o("action", call.substring(2), "deviceId", p(q, "deviceId"), "contentId", pi(q, "contentId", 0),
					"pageNumber", p(q, "pageNumber"), "ts", p(q, "ts"), "tan", p(q, "tan"));
			statistics.add(st);
			statistics().add(String.valueOf(st));
			log("statistic " + st);
			return ok(null, dev);
		}
		case "ThemeWorld/getList": {
			JsonObject tw = data.getAsJsonObject("themeWorlds").getAsJsonObject(String.valueOf(pi(q, "themeWorldId", 0)));
			if (tw == null) {
				throw new NotFound("theme world " + p(q, "themeWorldId"));
			}
			JsonArray list = new JsonArray();
			JsonArray all = tw.getAsJsonArray("products");
			int from = pi(q, "startIndex", 0);
			for (int n = from; n < all.size() && n < from + pi(q, "limit", 20); n++) {
				JsonObject pr = all.get(n).getAsJsonObject().deepCopy();
				for (String k : new String[] { "showFrom", "showTo", "lastMod" }) {
					pr.addProperty(k, date(i(pr, k), false));
				}
				list.add(pr);
			}
			return ok(list, dev);
		}
		case "ShoppingCart/getDefaultShoppingCart": {
			JsonObject cart = data.getAsJsonObject("cart");
			return ok(o("id", cart.get("id"), "name", cart.get("name"), "itemCount", cart(need(dev)).size()), dev);
		}
		case "ShoppingCart/getShoppingCartItems":
			if (pi(q, "shoppingCartId", 0) != i(data.getAsJsonObject("cart"), "id")) {
				throw new NotFound("shopping cart " + p(q, "shoppingCartId"));
			}
			return ok(cart(need(dev)), dev);
		default:
			throw new NotFound("service " + call);
		}
	}

	Device device(String id) {
		if (id == null || id.isEmpty()) {
			id = String.format("dev%08x", devices.size() + 1 + (System.nanoTime() & 0xffff) * 0x10000);
		}
		return devices.computeIfAbsent(id, k -> {
			Device d = new Device();
			d.id = k;
			d.location = locations.get(i(data, "defaultLocationId"));
			for (JsonElement m : data.getAsJsonArray("defaultFavoriteMerchants")) {
				d.favMerchants.add(m.getAsInt());
			}
			log("new device " + k);
			return d;
		});
	}

	static Device need(Device dev) throws NotFound {
		if (dev == null) {
			throw new NotFound("deviceId");
		}
		return dev;
	}

	JsonArray cart(Device dev) {
		if (dev.cart == null) {
			dev.cart = data.getAsJsonObject("cart").getAsJsonArray("items").deepCopy();
		}
		return dev.cart;
	}

	JsonObject location(int id) throws NotFound {
		return find(locations, id, "location");
	}

	static JsonObject find(Map<Integer, JsonObject> map, int id, String what) throws NotFound {
		JsonObject o = map.get(id);
		if (o == null) {
			throw new NotFound(what + " " + id);
		}
		return o;
	}

	JsonObject ok(JsonElement data, Device dev) {
		JsonObject res = o("status", 1, "code", 0, "message", "OK", "cacheLifetimeSecs", 3600);
		if (data != null) {
			res.add("data", data);
		}
		res.add("context", context(dev));
		return res;
	}

	JsonObject fail(int code, String message, Device dev) {
		return o("status", 0, "code", code, "message", message, "context", context(dev));
	}

	JsonObject context(Device dev) {
		return dev == null ? null : o("sessionName", "SID", "sessionId", dev.id, "profileId", devices.size(),
				"userId", dev.email == null ? 0 : dev.email.hashCode() & 0xffff, "email", dev.email, "location", dev.location);
	}

	// ---------------------------------------------------------------- brochures, branches, search

	JsonObject brochure(JsonObject b, Device dev, JsonObject loc, boolean withBranch) {
		int c = i(b, "contentId"), m = i(b, "merchantId");
		JsonObject merchant = merchants.get(m);
		JsonObject res = o("contentId", c, "contentTypeId", 5, "contentTitle", b.get("contentTitle"), "contentSubtitle", b.get("contentSubtitle"),
				"contentDescription", b.get("contentDescription"), "merchantId", m, "merchantName", merchant.get("merchantName"),
				"merchantCategoryId", merchant.get("defaultMerchantCategoryId"), "numberOfPages", b.getAsJsonArray("pages").size(),
				"imageRatio", b.get("imageRatio"), "isFavorite", bit(dev != null && dev.favMerchants.contains(m)), "isNew", b.get("isNew"),
				"rating", b.get("rating"), "temporaryWeight", b.get("temporaryWeight"), "parentId", 0, "tan", "T" + c,
				"showFrom", date(i(b, "validFrom") - 1, false), "showTo", date(i(b, "validTo"), true),
				"validFrom", date(i(b, "validFrom"), false), "validTo", date(i(b, "validTo"), true),
				"image", o("baseURL", "http://cdn.example/Data/" + m + "/" + c, "extension", "jpeg"),
				"logo", o("baseURL", "http://cdn.example/img/logos/" + m + "_l_t", "extension", "png"));
		JsonObject nearest = loc == null ? null : nearestBranch(m, d(loc, "lat"), d(loc, "lng"));
		res.addProperty("distance", nearest == null ? 0 : d(nearest, "distance"));
		if (withBranch) {
			res.add("branch", nearest);
		}
		return res;
	}

	boolean isNear(JsonObject b, JsonObject loc) {
		if (loc == null) {
			return true;
		}
		JsonObject nearest = nearestBranch(i(b, "merchantId"), d(loc, "lat"), d(loc, "lng"));
		return nearest != null && d(nearest, "distance") <= d(data, "nearRadiusKm");
	}

	JsonObject nearestBranch(int merchantId, double lat, double lng) {
		JsonObject best = null;
		for (JsonObject br : branches.values()) {
			if (i(br, "merchantId") == merchantId && (best == null || km(lat, lng, d(br, "lat"), d(br, "lng")) < d(best, "distance"))) {
				best = branch(br, lat, lng);
			}
		}
		return best;
	}

	static JsonObject branch(JsonObject br, double lat, double lng) {
		JsonObject res = br.deepCopy();
		res.remove("mapIconType");
		res.addProperty("distance", round(km(lat, lng, d(br, "lat"), d(br, "lng"))));
		return res;
	}

	JsonObject merchant(JsonObject m, Device dev) {
		JsonObject res = m.deepCopy();
		int id = i(m, "merchantId");
		res.addProperty("merchantNameNormalized", s(m, "merchantName").toLowerCase());
		res.addProperty("hasBranches", bit(branches.values().stream().anyMatch(b -> i(b, "merchantId") == id)));
		res.addProperty("isFavorite", bit(dev != null && dev.favMerchants.contains(id)));
		return res;
	}

	JsonObject search(String term, int start, int limit, Device dev) {
		String t = term == null ? "" : term.toLowerCase();
		JsonObject exact = null;
		for (JsonObject m : merchants.values()) {
			if (!t.isEmpty() && s(m, "merchantName").equalsIgnoreCase(t)) {
				exact = o("id", m.get("merchantId"));
			}
		}
		List<JsonObject> found = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (JsonObject b : brochures.values()) {
			if (t.isEmpty() || dayStart(i(b, "validTo") + 1) < now) {
				continue;
			}
			JsonObject matching = new JsonObject();
			JsonArray pages = b.getAsJsonArray("pages");
			for (int n = 0; n < pages.size(); n++) {
				JsonArray points = new JsonArray();
				for (JsonElement tx : arr(pages.get(n), "texts")) {
					if (s(tx, "t").toLowerCase().contains(t)) {
						points.add(o("x", tx.getAsJsonObject().get("x"), "y", tx.getAsJsonObject().get("y")));
					}
				}
				if (points.size() > 0) {
					matching.add(String.valueOf(n + 1), o(term, points));
				}
			}
			if (matching.size() > 0 || s(b, "contentTitle").toLowerCase().contains(t)
					|| s(merchants.get(i(b, "merchantId")), "merchantName").toLowerCase().contains(t)) {
				JsonObject item = brochure(b, dev, dev == null ? null : dev.location, false);
				item.add("matchingPages", matching);
				found.add(item);
			}
		}
		int exactId = exact == null ? -1 : i(exact, "id");
		found.sort(Comparator.comparing((JsonObject b) -> i(b, "merchantId") != exactId).thenComparing(byWeight()));
		JsonObject items = new JsonObject();
		for (int n = start; n < found.size() && n < start + limit; n++) {
			items.add(String.valueOf(n), found.get(n));
		}
		return o("searchTerm", term, "exactMatch", exact, "brochures", o("total", found.size(), "items", items));
	}

	JsonObject urlContext(String url, Device dev) throws NotFound {
		Map<String, List<String>> q = parse(url == null ? null : URI.create(url).getRawQuery());
		JsonObject loc = p(q, "locationId") != null ? location(pi(q, "locationId", 0)) : dev == null ? null : dev.location;
		Integer merchantId = p(q, "merchantId") != null ? Integer.valueOf(pi(q, "merchantId", 0)) : null;
		String content = p(q, "contentId") != null ? p(q, "contentId") : p(q, "brochureId") != null ? p(q, "brochureId") : url != null && url.contains("merchant?") ? null : p(q, "id");
		if (content != null) {
			merchantId = i(find(brochures, Integer.parseInt(content), "brochure"), "merchantId");
		} else if (merchantId == null && url != null && url.contains("merchant?")) {
			merchantId = pi(q, "id", 0);
		}
		JsonObject merchant = merchantId == null ? null : merchant(find(merchants, merchantId, "merchant"), dev);
		JsonObject branch = p(q, "branchId") != null ? find(branches, pi(q, "branchId", 0), "branch")
				: merchantId == null || loc == null ? null : nearestBranch(merchantId, d(loc, "lat"), d(loc, "lng"));
		return o("location", loc, "merchant", merchant, "branch", branch);
	}

	static Comparator<JsonObject> byWeight() {
		return Comparator.comparingInt((JsonObject b) -> -i(b, "temporaryWeight")).thenComparingInt(b -> i(b, "contentId"));
	}

	// ---------------------------------------------------------------- pages and images

	String page(String path, Map<String, List<String>> q) throws NotFound {
		switch (path) {
		case "/android_v/about":
		case "/android_v/imprint":
		case "/android_v/privacy":
			return html(s(data.getAsJsonObject("pages"), path.substring(11)));
		case "/android_xl/brochures/category": {
			JsonObject c = find(categories, pi(q, "id", 0), "category");
			return html("<h1>" + s(c, "name") + "</h1>" + links(b -> i(merchants.get(i(b, "merchantId")), "defaultMerchantCategoryId") == i(c, "categoryId")));
		}
		case "/android_xl/merchant": {
			JsonObject m = find(merchants, pi(q, "id", 0), "merchant");
			return html("<h1>" + s(m, "merchantName") + "</h1><p>" + s(m, "claim") + "</p>" + links(b -> i(b, "merchantId") == i(m, "merchantId")));
		}
		case "/android_xl/branches": {
			JsonObject m = find(merchants, pi(q, "merchantId", 0), "merchant");
			StringBuilder sb = new StringBuilder("<h1>Filialen von " + s(m, "merchantName") + "</h1><ul>");
			for (JsonObject br : branches.values()) {
				if (i(br, "merchantId") == i(m, "merchantId")) {
					sb.append("<li>").append(s(br, "name")).append(", ").append(s(br, "street")).append(", ")
							.append(s(br, "zip")).append(' ').append(s(br, "city")).append("</li>");
				}
			}
			return html(sb + "</ul>");
		}
		case "/android_xl/product_details": {
			JsonObject pr = find(products, pi(q, "id", 0), "product");
			String name = pr.has("name") ? s(pr, "name") : s(pr, "title");
			return html("<h1>" + name + "</h1><img src=\"http://cdn.example/img/products/" + pi(q, "id", 0) + ".jpg\"><p>"
					+ (pr.has("description") ? s(pr, "description") : "") + "</p><p>" + pr.get("price") + " EUR</p>");
		}
		case "/android_xl/content/neu":
			return html("<h1>Neue Prospekte</h1>" + links(b -> i(b, "isNew") == 1));
		case "/prospekt.php":
		case "/catalog":
		case "/service/Content/open": {
			String id = p(q, "id") != null ? p(q, "id") : p(q, "brochureId") != null ? p(q, "brochureId") : p(q, "contentId");
			JsonObject b = find(brochures, id == null ? 0 : Integer.parseInt(id), "brochure");
			return html("<h1>" + s(b, "contentTitle") + "</h1><p>" + s(b, "contentDescription") + "</p>"
					+ links(x -> x == b));
		}
		default:
			throw new NotFound("page " + path);
		}
	}

	String links(java.util.function.Predicate<JsonObject> which) {
		StringBuilder sb = new StringBuilder("<ul>");
		long now = System.currentTimeMillis();
		for (JsonObject b : brochures.values()) {
			if (which.test(b) && dayStart(i(b, "validTo") + 1) > now) {
				sb.append("<li><a href=\"prospekt.php?id=").append(i(b, "contentId")).append("&merchantId=").append(i(b, "merchantId"))
						.append("\">").append(s(merchants.get(i(b, "merchantId")), "merchantName")).append(": ")
						.append(s(b, "contentTitle")).append("</a></li>");
			}
		}
		return sb + "</ul>";
	}

	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	byte[] image(Matcher m) throws NotFound, IOException {
		int w, h;
		float hue;
		if (m.pattern() == PAGE_IMG) {
			JsonObject b = find(brochures, Integer.parseInt(m.group(2)), "brochure");
			int page = Integer.parseInt(m.group(4));
			Integer width = QUALITY.get(m.group(3));
			if (i(b, "merchantId") != Integer.parseInt(m.group(1)) || width == null || page < 1 || page > b.getAsJsonArray("pages").size()) {
				throw new NotFound("image " + m.group());
			}
			w = width;
			h = (int) Math.round(width / d(b, "imageRatio"));
			hue = (i(b, "contentId") * 0.137f + page * 0.071f) % 1f;
		} else if (m.group(1) != null || m.group(2) != null) {
			JsonObject mer = find(merchants, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)), "merchant");
			w = 120;
			h = 60;
			hue = i(mer, "merchantId") * 0.093f % 1f;
		} else if (m.group(3) != null) {
			w = h = 64;
			hue = i(find(categories, Integer.parseInt(m.group(3)), "category"), "categoryId") * 0.061f % 1f;
		} else if (m.group(4) != null) {
			int type = Integer.parseInt(m.group(4)), mid = Integer.parseInt(m.group(5));
			if (branches.values().stream().noneMatch(b -> i(b, "merchantId") == mid && i(b, "mapIconType") == type)) {
				throw new NotFound("marker " + m.group());
			}
			w = h = 32;
			hue = type * 0.3f % 1f;
		} else if (m.group(6) != null) {
			if (!data.getAsJsonObject("themeWorlds").has(m.group(6))) {
				throw new NotFound("theme world " + m.group(6));
			}
			w = 600;
			h = 200;
			hue = Integer.parseInt(m.group(6)) * 0.043f % 1f;
		} else {
			find(products, Integer.parseInt(m.group(7)), "product");
			w = h = 200;
			hue = Integer.parseInt(m.group(7)) % 17 / 17f;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(hue, 0.5f, 0.9f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, m.group().endsWith(".png") ? "png" : "jpeg", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			Object v = kv[n + 1];
			o.add((String) kv[n], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	static int i(JsonElement e, String k) {
		return e.getAsJsonObject().get(k).getAsInt();
	}

	static double d(JsonElement e, String k) {
		return e.getAsJsonObject().get(k).getAsDouble();
	}

	static String s(JsonElement e, String k) {
		JsonElement v = e.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static JsonArray arr(JsonElement e, String k) {
		JsonElement v = e.getAsJsonObject().get(k);
		return v == null ? new JsonArray() : v.getAsJsonArray();
	}

	static int bit(boolean b) {
		return b ? 1 : 0;
	}

	static List<String> split(String csv) {
		return csv == null || csv.isEmpty() ? List.of() : List.of(csv.split(","));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double round(double km) {
		return Math.round(km * 100) / 100.0;
	}

	static final TimeZone ZONE = TimeZone.getTimeZone("GMT+01:00");

	/** Start of the day that lies the given number of days from today (in the server's +0100 zone). */
	static long dayStart(int days) {
		Calendar c = Calendar.getInstance(ZONE);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** Days from today as yyyy-MM-dd'T'HH:mm:ss+0100, at the start of that day or its last second. */
	static String date(int days, boolean endOfDay) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0100'");
		f.setTimeZone(ZONE);
		return f.format(new java.util.Date(endOfDay ? dayStart(days + 1) - 1000 : dayStart(days)));
	}
}
