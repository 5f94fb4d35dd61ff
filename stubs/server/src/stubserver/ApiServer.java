// Stand-in for the app's HTTP server (tk_api.php): core, routing, sessions and tokens, data file and helpers.
// Replies are shaped the way the app's services parse them; state lives in memory, one fresh set per instance.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int PAGE = 10;
	/** Replies the app checks with org.json get("data") first: the key must always be there ("" = none). */
	static final Set<String> DATA_KEY = new HashSet<String>(Arrays.asList("area/getArea", "area/getAreas",
			"area/getAddress", "area/getBuild", "message/getMsgList", "message/getReplyMsg", "shopcar/getUserPrePackage"));

	final HttpServer http;
	final JsonObject data;
	final Map<String, Api> modules = new HashMap<String, Api>();
	final Map<String, Model.Client> tokens = new HashMap<String, Model.Client>();
	final Map<String, Model.Session> sessions = new HashMap<String, Model.Session>();
	final Map<String, Model.User> guests = new HashMap<String, Model.User>();
	final List<Model.User> users = new ArrayList<Model.User>();
	final List<Model.Order> orders = new ArrayList<Model.Order>();
	final Map<String, Model.Recharge> recharges = new HashMap<String, Model.Recharge>();
	final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	final Random rnd = new Random();
	int seq = 100;
	/** An 8x8 green PNG served for every /img/ path. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPQ35yOFTEMLQkAFahSQcT8JW0AAAAASUVORK5CYII=");

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	/** Starts a fresh server (fresh state, data file re-read) on the port; 0 picks a free port. */
	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.http.start();
			System.out.println("stubserver: listening on " + s.base());
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://localhost:" + port() + "/";
	}

	/** Moves every order placed so far back by the days (its time and trackings), as if placed then. */
	public synchronized void ageOrders(int days) {
		for (Model.Order o : orders) {
			OrderApi.age(o.j, days);
		}
	}

	/** The last SMS code sent to the phone by message&a=sendSms (null if none is pending). */
	public String lastSmsCode(String phone) {
		return sms.get(phone);
	}

	/** The operator sends the user n more activity packages, the data file's kinds in turn. */
	public synchronized void sendPackages(String userName, int n) {
		List<JsonObject> kinds = list("actPackages");
		for (Model.User u : users) {
			for (int i = 0; u.name.equals(userName) && i < n; i++) {
				u.packs.add(UserApi.pack(this, kinds.get(i % kinds.size())));
			}
		}
	}

	/** The amounts ("0.00") of the user's recharges (none is ever paid: payment is Alipay's). */
	public synchronized List<String> unpaidRecharges(String userName) {
		List<String> l = new ArrayList<String>();
		for (Model.Recharge rc : recharges.values()) {
			if (rc.user.name.equals(userName)) {
				l.add(money(rc.money));
			}
		}
		return l;
	}

	ApiServer(int port) throws IOException {
		String path = System.getProperty("stubserver.data");
		File f = new File(path != null ? path : "stubs/server/data.json");
		if (path == null && !f.exists()) {
			f = new File("data.json");
		}
		data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		modules.put("version", new VersionApi());
		modules.put("user", new UserApi());
		modules.put("message", new MessageApi());
		modules.put("area", new AreaApi());
		modules.put("restaurant", new RestaurantApi());
		modules.put("shopcar", new ShopcarApi());
		modules.put("order", new OrderApi());
		GiftApi gift = new GiftApi();
		modules.put("gift", gift);
		modules.put("actPackage", gift);
		modules.put("pay", new PayApi());
		for (Api api : modules.values()) {
			api.s = this;
		}
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("/tk_api.php".equals(path)) {
				api(ex);
			} else if ("/update.apk".equals(path)) {
				send(ex, "application/vnd.android.package-archive",
						("stand-in update package, version " + version().get("versionNo").getAsString())
								.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, "image/png", PNG);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	void api(HttpExchange ex) throws IOException {
		Req r = request(ex);
		JsonObject out;
		synchronized (this) {
			Api api = modules.get(r.m);
			out = api == null ? null : api.call(r);
		}
		if (out == null) {
			out = fail("接口不存在");
		}
		if (DATA_KEY.contains(r.m + "/" + r.a) && !out.has("data")) {
			out.addProperty("data", "");
		}
		if (r.setSid != null) {
			ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.setSid + "; path=/");
		}
		send(ex, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** Form body (and query) split PHP style: on '&', then the first '=', then URL-decoded; info= kept raw for JSON. */
	Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(bo.toByteArray(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = dec(eq < 0 ? part : part.substring(0, eq));
			String v = eq < 0 ? "" : part.substring(eq + 1);
			if ("info".equals(k)) {
				r.rawInfo = v;
			}
			r.p.put(k, dec(v));
		}
		r.m = r.p("m");
		r.a = r.p("a");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			Matcher mt = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(cookie);
			if (mt.find()) {
				r.sid = mt.group(1);
			}
		}
		return r;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** One request: decoded form values, the info JSON and the session cookie. */
	static class Req {
		String m, a, sid, setSid, rawInfo;
		Map<String, String> p = new HashMap<String, String>();
		JsonObject info;
		boolean infoRaw;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		/** The info JSON; values inside it are URL-decoded one by one when the JSON came raw. */
		JsonObject info() {
			if (info == null) {
				info = new JsonObject();
				try {
					String raw = rawInfo == null ? "" : rawInfo.trim();
					infoRaw = raw.startsWith("{");
					JsonElement e = JsonParser.parseString(infoRaw ? raw : dec(raw));
					if (e.isJsonObject()) {
						info = e.getAsJsonObject();
					}
				} catch (Exception e) {
					// a broken info leaves the values empty; the module answers with its own message
				}
			}
			return info;
		}

		String i(String k) {
			return str(info(), k);
		}

		String str(JsonObject o, String k) {
			JsonElement e = o == null ? null : o.get(k);
			if (e == null || e.isJsonNull()) {
				return "";
			}
			String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
			return (infoRaw ? dec(v) : v).trim();
		}

		JsonArray arr(String k) {
			JsonElement e = info().get(k);
			if (e != null && e.isJsonPrimitive()) {
				try {
					e = JsonParser.parseString(e.getAsString());
				} catch (Exception ex) {
					e = null;
				}
			}
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}
	}

	// ---- sessions and tokens ----

	/**
	 * The caller: the user bound to the access_token, else to the PHPSESSID session; with login false a known token
	 * without a login gets the device's guest account (keyed by clientId). null = expired / not logged in.
	 */
	Model.User user(Req r, boolean login) {
		Model.Client c = tokens.get(r.p("access_token"));
		Model.Session ss = r.sid == null ? null : sessions.get(r.sid);
		if (c != null && c.user != null) {
			return c.user;
		}
		if (ss != null && ss.user != null) {
			return ss.user;
		}
		if (login || (c == null && ss == null)) {
			return null;
		}
		String key = c != null ? c.clientId : "s:" + ss.id;
		Model.User g = guests.get(key);
		if (g == null) {
			g = new Model.User();
			g.id = ++seq;
			g.guest = true;
			guests.put(key, g);
		}
		return g;
	}

	Model.Client token(String clientId, Model.User u) {
		Model.Client c = new Model.Client();
		c.token = hex(32);
		c.clientId = clientId;
		c.user = u;
		tokens.put(c.token, c);
		return c;
	}

	Model.Session session(Req r, Model.User u) {
		Model.Session ss = new Model.Session();
		ss.id = hex(26);
		ss.user = u;
		sessions.put(ss.id, ss);
		r.setSid = ss.id;
		return ss;
	}

	String hex(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(Integer.toHexString(rnd.nextInt(16)));
		}
		return sb.toString();
	}

	// ---- replies ----

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	static JsonObject ok(String msg) {
		return obj("result", 1, "message", msg);
	}

	static JsonObject ok(String msg, JsonElement data) {
		return obj("result", 1, "message", msg, "data", data);
	}

	static JsonObject fail(String msg) {
		return obj("result", 0, "message", msg);
	}

	static JsonObject expired() {
		JsonObject o = fail("登录已失效，请重新登录");
		o.addProperty("isLogin", false);
		return o;
	}

	JsonObject loginData(Model.User u, String token) {
		return obj("access_token", token, "username", u.name, "phone", u.phone, "money", money(u.money), "integral",
				String.valueOf(u.integral), "focus", u.follows.size());
	}

	// ---- data file ----

	JsonObject version() {
		return data.getAsJsonObject("version");
	}

	List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	JsonObject find(String key, String field, String value) {
		for (JsonObject o : list(key)) {
			if (o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	JsonObject rest(String rsp) {
		return find("restaurants", "rsp", rsp);
	}

	JsonObject food(JsonObject rest, String fId) {
		for (JsonElement c : rest.getAsJsonArray("foodCats")) {
			for (JsonElement f : c.getAsJsonObject().getAsJsonArray("foods")) {
				if (f.getAsJsonObject().get("fId").getAsString().equals(fId)) {
					return f.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean has(JsonObject o, String k, String v) {
		for (JsonElement e : o.getAsJsonArray(k)) {
			if (e.getAsString().equals(v)) {
				return true;
			}
		}
		return false;
	}

	/** Image paths in the data file are served by this server. */
	String url(String path) {
		return path.startsWith("http") ? path : base() + path;
	}

	/** The covered area nearest to the point (within the area's radius in km), or null. */
	JsonObject areaAt(double lat, double lng) {
		JsonObject best = null;
		double bestKm = 0;
		for (JsonObject a : list("areas")) {
			double km = km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble());
			if (km <= a.get("radius").getAsDouble() && (best == null || km < bestKm)) {
				best = a;
				bestKm = km;
			}
		}
		return best;
	}

	/** The area for a latlng string "lat,lng" as getArea hands it out. */
	JsonObject areaOf(String latlng) {
		String[] ll = latlng.split("[,|; ]+");
		try {
			return areaAt(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
		} catch (Exception e) {
			return null;
		}
	}

	static String latlng(JsonObject area) {
		return s(area, "lat") + "," + s(area, "lng");
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	// ---- small helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static int toInt(String s, int def) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	/** Page `current` (1-based) of 10 rows. */
	static <T> List<T> page(List<T> l, int current) {
		int from = Math.max(0, (current - 1) * PAGE);
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	/** Checks and uses up the SMS code sent to the phone. */
	boolean checkCode(String phone, String code) {
		String c = sms.get(phone);
		if (c == null || !c.equals(code)) {
			return false;
		}
		sms.remove(phone);
		return true;
	}

	Model.User userByPhone(String phone) {
		for (Model.User u : users) {
			if (phone.length() > 0 && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}
}
