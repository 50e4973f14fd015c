/*
 * Stand-in for the servers the app calls: its own backend (WebIF.BASE_URL, /service1.svc/..., with
 * ViolationApi's Violation/Query), China Weather (/data/<code>.html), Google's weather feed (/ig/api)
 * and Google's cell-tower location service (/loc/json). One HTTP server on loopback, seeded from
 * seed.json, keeping users, bookings, reminds, messages and feedback in memory.
 */
package iauto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request's state work runs inside answer under this object's lock, so the maps and lists
 * below need no other guarding, while reading bodies, serializing and writing replies happen
 * outside the lock on the pool's threads.
 */
public class StubServer {
	private static final ObjectMapper M = new ObjectMapper();
	// BookInfo.Status values the app knows (BookNotify)
	private static final int NEW = 2, ENSURE = 3, MODIFY = 4, CANCEL = 5;
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	// an empty zip: the apk offered by UpdateVersion
	private static final byte[] APK = {0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/** A JSON object; keys in lower case are the server's own and never sent. */
	@SuppressWarnings("serial")
	static class Obj extends LinkedHashMap<String, Object> {
		/**
		 * Takes alternating keys and values; a key that is not a String throws ClassCastException
		 * and an odd count throws ArrayIndexOutOfBoundsException on the last key. Putting an
		 * existing key again replaces its value but keeps its place in the order.
		 */
		Obj with(Object... kv) {
			for (int i = 0; i < kv.length; i += 2) {
				put((String) kv[i], kv[i + 1]);
			}
			return this;
		}

		/**
		 * A missing key or a null value gives "", so callers can compare with equals without
		 * checking for null.
		 */
		String s(String key) {
			return get(key) == null ? "" : get(key).toString();
		}

		/**
		 * Throws NullPointerException on a missing key; callers read only keys that book or
		 * message always set.
		 */
		long n(String key) {
			return ((Number) get(key)).longValue();
		}
	}

	/**
	 * SimpleDateFormat keeps mutable state; every use is inside answer's synchronized block or the
	 * constructor.
	 */
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JsonNode seed;
	/**
	 * Base time for the seed's hoursAgo offsets and the default due time of every remind.
	 */
	private final long started = System.currentTimeMillis();
	/**
	 * Null when the built database file is absent; then /download/sys.png answers 404 and
	 * StandardDBUpdate answers code 1.
	 */
	private final byte[] sysDb;
	/**
	 * Keyed by plate; holds the raw body of the latest User/UpdateInfo for that plate.
	 */
	private final Map<String, JsonNode> profiles = new HashMap<String, JsonNode>();
	/**
	 * Keyed by BespokeGuid in insertion order; entries are never removed, so the size-based Id
	 * stays distinct.
	 */
	private final Map<String, Obj> bookings = new LinkedHashMap<String, Obj>();
	private final List<Obj> messages = new ArrayList<Obj>();
	private final Map<String, Long> remindFrom = new HashMap<String, Long>(); // plate -> due from; MAX_VALUE: closed
	private final List<JsonNode> phoneBookings = new ArrayList<JsonNode>();
	private final List<String> feedback = new ArrayList<String>();
	/**
	 * Volatile because a test thread swaps the whole array while handler threads read it.
	 */
	private volatile String[] failing = {};

	private StubServer(int port) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/seed.json");
		// The classpath copy wins; otherwise the file is read relative to the working directory.
		seed = M.readTree(in != null ? in : new FileInputStream("stubs/server/seed.json"));
		// Seeded messages have no car, so every plate sees them; a missing factory gives a null
		// text value, which shows the message to every store.
		for (JsonNode m : seed.get("messages")) {
			message(null, m.get("Title").asText(), m.get("Content").asText(), started - m.get("hoursAgo").asLong() * HOUR)
					.put("factory", m.path("factory").getTextValue());
		}
		// the newer sys.db: the built one with user_version (header offset 60) raised
		File db = new File(System.getProperty("basedir", "."), "target/res-gen/raw/sys_data.db");
		sysDb = db.isFile() ? Files.readAllBytes(db.toPath()) : null;
		// Writes the seed version big-endian into bytes 60 to 63: a version of 5 gives 00 00 00
		// 05.
		for (int i = 0; sysDb != null && i < 4; i++) {
			sysDb[60 + i] = (byte) (seed.get("sysDbVersion").asInt() >>> (24 - 8 * i));
		}
		// Port 0 lets the system pick a free port, which port() and url() then report.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> handle(ex));
		// A cached pool gives each request its own thread, while the lock in handle still
		// serializes state changes.
		server.setExecutor(executor);
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		// stop(0) does not wait for open exchanges; shutdownNow then interrupts the pool's
		// threads.
		server.stop(0);
		executor.shutdownNow();
	}

	/** For tests: requests whose path starts with one of these prefixes fail (503); none given clears it. */
	public void fail(String... pathPrefixes) {
		failing = pathPrefixes;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// Checked before the body is read, so a failing path never parses its input.
			for (String p : failing) {
				if (ex.getRequestURI().getPath().startsWith(p)) {
					ex.sendResponseHeaders(503, -1);
					return;
				}
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			// An empty body becomes {}, so GET requests still give text() and path() an object; a
			// body that is not JSON throws out of handle, and the finally block closes the
			// exchange without any headers having been sent.
			JsonNode in = M.readTree(body.length > 0 ? new String(body, "UTF-8") : "{}");
			Object out;
			synchronized (this) {
				out = answer(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), in);
			}
			// The result's type picks the reply: byte[] goes out raw, a String is UTF-8 XML, any
			// other object is written as JSON, and null becomes 404 with no body.
			String type = "application/json; charset=utf-8";
			if (out instanceof byte[]) {
				type = "application/octet-stream";
			} else if (out instanceof String) {
				type = "text/xml; charset=utf-8";
				out = ((String) out).getBytes("UTF-8");
			} else if (out != null) {
				out = M.writeValueAsBytes(out);
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			// Every branch above has turned the result into bytes, so the exact length is known.
			ex.sendResponseHeaders(200, ((byte[]) out).length);
			OutputStream os = ex.getResponseBody();
			os.write((byte[]) out);
			os.close();
		} finally {
			ex.close();
		}
	}

	/**
	 * Routes by path prefix to the backend, China Weather, the Google feeds or the two downloads;
	 * any other path gives null, which handle turns into 404.
	 */
	private Object answer(String path, String query, JsonNode in) throws IOException {
		if (path.startsWith("/service1.svc/")) {
			return backend(path.substring("/service1.svc/".length()), in);
		} else if (path.startsWith("/data/") && path.endsWith(".html")) {
			// Strips "/data/" and ".html": "/data/abc.html" gives the code "abc".
			Obj w = weatherInfo(path.substring(6, path.length() - 5));
			return w == null ? null : new Obj().with("weatherinfo", w);
		} else if (path.equals("/ig/api")) {
			String city = "";
			// With no query, String.valueOf gives "null", so no parameter matches and the city
			// stays "".
			for (String p : String.valueOf(query).split("&")) {
				if (p.startsWith("weather=")) {
					city = URLDecoder.decode(p.substring(8), "UTF-8");
				}
			}
			return googleWeather(city);
		} else if (path.equals("/loc/json")) {
			// A missing tower list gives a missing node whose cell_id and location_area_code read
			// as -1; the first seeded cell matching both ids answers.
			JsonNode tower = in.path("cell_towers").path(0);
			for (JsonNode c : seed.get("cells")) {
				if (c.get("cid").asInt() == tower.path("cell_id").asInt(-1)
						&& c.get("lac").asInt() == tower.path("location_area_code").asInt(-1)) {
					return new Obj().with("location", new Obj().with("latitude", c.get("lat"), "longitude", c.get("lng"),
							"accuracy", c.get("acc").asDouble()));
				}
			}
			// No matching cell still answers 200 with an empty object.
			return new Obj();
		} else if (path.equals("/download/iAuto.apk")) {
			return APK;
		} else if (path.equals("/download/sys.png")) {
			return sysDb;
		}
		return null;
	}

	/**
	 * Plate and booking are looked up once for every method; b is null when BespokeGuid is absent
	 * or names no booking.
	 */
	private Object backend(String name, JsonNode in) {
		long now = System.currentTimeMillis();
		String plate = text(in, "CarNumber");
		Obj b = bookings.get(text(in, "BespokeGuid"));
		if (name.equals("User/Register")) {
			if (plate.isEmpty()) {
				return code(1);
			}
			// the profile held from the last User/UpdateInfo, with the server's own guid, plate and contracted store
			JsonNode p = profiles.get(plate);
			// wire keeps only the upper-case fields of the stored profile; the with call then
			// overrides ErrorCode, UserGuid, CarNumber and FactoryName.
			Obj out = p == null ? new Obj() : wire(p);
			// The seed's contract store wins; with none, the stored profile's FactoryName is used,
			// and with neither the value is null.
			String store = seed.get("customers").path(plate).getTextValue();
			return out.with("ErrorCode", 0, "UserGuid", guid("user", plate), "CarNumber", plate,
					"FactoryName", store != null || p == null ? store : p.path("FactoryName").getTextValue());
		} else if (name.equals("User/UpdateInfo")) {
			if (plate.isEmpty()) {
				return code(1);
			}
			// The whole body is kept and replaced on each update.
			profiles.put(plate, in);
			return code(0);
		} else if (name.equals("FactoryInfo/Request")) {
			JsonNode f = seed.get("factories").get(text(in, "FactoryName"));
			if (f == null) {
				return code(1);
			}
			// the app's copy is current: nothing new to send
			if (f.get("TimeStamp").asText().equals(text(in, "TimeStamp"))) {
				return code(2);
			}
			return wire(f).with("ErrorCode", 0, "DBName", text(in, "FactoryName"));
		} else if (name.equals("Booking/Time")) {
			// One character per hour of the day, '1' meaning free.
			char[] map = "111111111111111111111111".toCharArray();
			// Padding to ten characters keeps substring from throwing on a short or empty date; an
			// empty date becomes ten spaces and matches no booking.
			String day = (text(in, "BookingDate") + "          ").substring(0, 10);
			for (Obj o : bookings.values()) {
				if (isOpen(o) && o.s("factory").equals(text(in, "FactoryName")) && o.s("BespokeTime").startsWith(day)) {
					// Characters 11 and 12 of the formatted time are the hour, so a booking at
					// 09:30 marks index 9 taken.
					map[Integer.parseInt(o.s("BespokeTime").substring(11, 13))] = '0';
				}
			}
			return code(0).with("TimeMap", new String(map));
		} else if (name.equals("Booking/Submission")) {
			String factory = factoryOf(in);
			Date time = parse(text(in, "BespokeTime"));
			// An unknown store gives code 1 first; an unparsable time, or a BespokeGuid that names
			// no booking, gives 2.
			if (factory == null || time == null || (b == null && !text(in, "BespokeGuid").isEmpty())) {
				return code(factory == null ? 1 : 2);
			}
			boolean move = b != null;
			if (!move) {
				// Plate, name, phone, mileage and car type are taken only when the booking is
				// created; a move keeps the old ones.
				b = new Obj().with("BespokeGuid", UUID.randomUUID().toString(), "Id", String.valueOf(bookings.size() + 1),
						"CarNumber", plate, "UserName", text(in, "UserName"), "Phone", text(in, "Phone"),
						"Mileage", text(in, "Mileage"), "CarType", text(in, "CarType"));
				bookings.put(b.s("BespokeGuid"), b);
			}
			book(b, factory, time, move ? MODIFY : NEW, move ? "改期成功！" : "预约成功！");
			return code(0).with("Guid", b.s("BespokeGuid"));
		} else if (name.equals("Booking/Info")) {
			return b == null ? code(1) : wire(b).with("ErrorCode", 0, "SystemDateTime", fmt.format(new Date(now)));
		} else if (name.equals("Booking/Close") || name.equals("Booking/Confirm")) {
			if (b == null) {
				return code(1);
			}
			boolean close = name.equals("Booking/Close");
			// Clearing notice stops Booking/Request from reporting the booking; only Close also
			// sends a message.
			b.with("Status", close ? CANCEL : ENSURE, "notice", false);
			if (close) {
				// at is always present because book set it when the booking was made.
				message(b.s("CarNumber"), "预约已取消", "您" + new SimpleDateFormat("M月d日 H:mm").format(new Date(b.n("at")))
						+ "的保养预约已取消。", now);
			}
			return code(0);
		} else if (name.equals("Booking/Delay")) {
			Date time = parse(text(in, "NextRemindTime"));
			if (b == null || time == null) {
				return code(b == null ? 1 : 2);
			}
			// A delay keeps the store, marks the booking MODIFY and raises its notice again.
			book(b, b.s("factory"), time, MODIFY, "改期成功！");
			return code(0);
		} else if (name.equals("Booking/Request")) {
			// The first booking of the plate, in insertion order, with a pending notice is
			// returned and its notice cleared, so each notice goes out once.
			for (Obj o : bookings.values()) {
				if (o.s("CarNumber").equals(plate) && Boolean.TRUE.equals(o.get("notice"))) {
					o.put("notice", false);
					return wire(o).with("ErrorCode", 0, "SystemDateTime", fmt.format(new Date(now)));
				}
			}
			return code(1);
		} else if (name.equals("Booking/Phone")) {
			phoneBookings.add(in);
			// The request is recorded whatever the outcome; the code only tells whether the store
			// is known.
			return code(seed.get("factories").has(text(in, "FactoryName")) ? 0 : 1);
		} else if (name.equals("Remind/Request")) {
			JsonNode r = seed.get("reminds").get(plate);
			// With no Delay or Close yet, the remind is due from server start.
			long from = remindFrom.containsKey(plate) ? remindFrom.get(plate) : started;
			// Any open booking for the plate hides its remind.
			for (Obj o : bookings.values()) {
				if (o.s("CarNumber").equals(plate) && isOpen(o)) {
					r = null;
				}
			}
			// from lies in the future after a Delay to a later time, or forever after a Close.
			if (r == null || from > now) {
				return code(1);
			}
			// guid is derived from the plate, so Delay and Close can find the plate by hashing
			// every seeded one. ValidThru is from plus the seed's days: 7 days gives seven days
			// after from.
			return wire(r).with("ErrorCode", 0, "BespokeGuid", guid("remind", plate), "CarNumber", plate,
					"ValidThru", fmt.format(new Date(from + r.get("days").asLong() * DAY)), "SystemDateTime", fmt.format(new Date(now)));
		} else if (name.equals("Remind/Delay") || name.equals("Remind/Close")) {
			String car = null;
			// Hashes each seeded plate and keeps the one whose remind guid matches the request.
			for (Iterator<String> it = seed.get("reminds").getFieldNames(); it.hasNext();) {
				String p = it.next();
				car = guid("remind", p).equals(text(in, "BespokeGuid")) ? p : car;
			}
			Date next = parse(text(in, "NextRemindTime"));
			if (car == null || (name.equals("Remind/Delay") && next == null)) {
				return code(car == null ? 1 : 2);
			}
			// Close without a time stores MAX_VALUE so the remind never falls due; Close with a
			// parsable time acts like Delay.
			remindFrom.put(car, next == null ? Long.MAX_VALUE : next.getTime());
			return code(0);
		} else if (name.equals("Remind/MaintainStandard")) {
			if (b == null) {
				return code(1);
			}
			// The leading "0" turns an empty mileage into 0; "12.5" reads as 012.5 and truncates
			// to 12.
			int mileage = (int) Double.parseDouble("0" + b.s("Mileage"));
			JsonNode s = null;
			// Picks the first standard in seed order whose upTo is at least the mileage, upTo 0
			// matching any; with 5000, 10000 and 0, a mileage of 7000 gets the second.
			for (JsonNode o : seed.get("factories").get(b.s("factory")).get("standards")) {
				int upTo = o.get("upTo").asInt();
				s = s == null && (upTo == 0 || mileage <= upTo) ? o : s;
			}
			return wire(s).with("ErrorCode", 0, "Content", "您的爱车（" + mileage + "公里）本次" + s.get("Content").asText());
		} else if (name.equals("Movement/Request")) {
			Date since = parse(text(in, "LastUpdatedTime"));
			String factory = factoryOf(in);
			List<Obj> list = new ArrayList<Obj>();
			// A message with no car or no factory reaches every plate or store; an unparsable or
			// missing LastUpdatedTime returns every message.
			for (Obj m : messages) {
				// whole seconds: a message of the second of the last answer comes again (the app drops repeats)
				if ((m.get("car") == null || m.s("car").equals(plate)) && (m.get("factory") == null || m.s("factory").equals(factory))
						&& (since == null || m.n("at") / 1000 >= since.getTime() / 1000)) {
					list.add(m);
				}
			}
			// Newest first.
			Collections.sort(list, new Comparator<Obj>() {
				public int compare(Obj a, Obj c) {
					return Long.compare(c.n("at"), a.n("at"));
				}
			});
			List<Obj> out = new ArrayList<Obj>();
			for (Obj m : list) {
				// wire drops the lower-case car, factory and at fields.
				out.add(wire(m));
			}
			return code(0).with("SystemDateTime", fmt.format(new Date(now)), "MList", out);
		} else if (name.equals("Notice")) {
			Date since = parse(text(in, "LastUpdatedTime"));
			JsonNode newest = null;
			// Only notices for the city that are strictly newer, in whole seconds, than
			// LastUpdatedTime count; of those the smallest hoursAgo, the newest, wins.
			for (JsonNode n : seed.get("notices")) {
				long at = started - n.get("hoursAgo").asLong() * HOUR;
				if (n.get("city").asText().equals(text(in, "CityName")) && (since == null || at / 1000 > since.getTime() / 1000)
						&& (newest == null || n.get("hoursAgo").asLong() < newest.get("hoursAgo").asLong())) {
					newest = n;
				}
			}
			return newest == null ? code(1) : wire(newest).with("ErrorCode", 0,
					"LastTime", fmt.format(new Date(started - newest.get("hoursAgo").asLong() * HOUR)));
		} else if (name.equals("FeedBack")) {
			if (text(in, "FeedbackContent").isEmpty()) {
				return code(1);
			}
			feedback.add(text(in, "FeedbackContent"));
			return code(0);
		} else if (name.equals("UpdateVersion")) {
			// FilePath is built from this server's own address, so it follows the chosen port.
			return wire(seed.get("version")).with("ErrorCode", 0, "FilePath", url() + "/download/iAuto.apk");
		} else if (name.equals("StandardDBUpdate")) {
			int v = seed.get("sysDbVersion").asInt();
			// Code 1 when there is no database file or the app's version is already at least the
			// seed's.
			if (sysDb == null || in.path("VersionNum").asInt() >= v) {
				return code(1);
			}
			return code(0).with("VersionNum", v, "URL", url() + "/download/sys.png");
		} else if (name.equals("Weather")) {
			// Matches the request's city name against each seeded city and answers with the
			// forecast under that city's code.
			for (Iterator<Map.Entry<String, JsonNode>> it = seed.get("weather").getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> c = it.next();
				if (c.getValue().get("name").asText().equals(text(in, "CityName"))) {
					return code(0).with("weatherinfo", weatherInfo(c.getKey()));
				}
			}
			return code(1);
		} else if (name.equals("Violation/Query")) {
			JsonNode city = seed.get("violations").get(text(in, "CityName"));
			// CarNum wins whenever the key is present, even when its value is empty; otherwise
			// CarNumber is used.
			String car = in.has("CarNum") ? text(in, "CarNum") : plate;
			if (city == null) {
				return code(3);
			}
			// Every field the city requires must be non-empty, and a field of type 1 must have the
			// yyyy-MM-dd shape; an empty plate is caught here too, but only for a city with
			// fields.
			for (Iterator<Map.Entry<String, JsonNode>> it = city.get("fields").getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> f = it.next();
				String v = text(in, f.getKey());
				// type 1 is a date: the field's prompt text is none
				if (car.isEmpty() || v.isEmpty() || (f.getValue().asInt() == 1 && !v.matches("\\d{4}-\\d{2}-\\d{2}"))) {
					return code(2);
				}
			}
			// A plate with no records gives code 1.
			JsonNode records = city.get("records").get(car);
			return records == null ? code(1) : code(0).with("DetailInfo", records);
		}
		return null;
	}

	/** Sets a booking's store, time and status; its notice then waits for Booking/Request. */
	private void book(Obj b, String factory, Date time, int status, String head) {
		// The store must be a seeded key; callers pass one checked by factoryOf or stored by an
		// earlier book.
		String name = seed.get("factories").get(factory).get("Name").asText();
		String when = new SimpleDateFormat("M月d日 H:mm").format(time);
		b.with("factory", factory, "at", time.getTime(), "BespokeTime", fmt.format(time), "Status", status, "notice", true,
				"Content", "您已预约" + when + "到" + name + "保养。", "Remark", head + "请于" + when + "前往" + name + "保养。");
		// The message title is the first four characters of head.
		message(b.s("CarNumber"), head.substring(0, 4), b.s("Remark"), System.currentTimeMillis());
	}

	/** Not cancelled and at most two hours past its time, as BookInfo.isValid. */
	private boolean isOpen(Obj b) {
		// Status is stored as an Integer and at as a Long; n reads both as long.
		return b.n("Status") != CANCEL && b.n("at") + 2 * HOUR >= System.currentTimeMillis();
	}

	/**
	 * at drives sorting and the since filters; CreateTime is its formatted text for the app.
	 */
	private Obj message(String car, String title, String content, long at) {
		Obj m = new Obj().with("MovementGuid", UUID.randomUUID().toString(), "Title", title, "Content", content,
				"OperatorType", 0x0B, "CreateTime", fmt.format(new Date(at)), "car", car, "at", at);
		messages.add(m);
		return m;
	}

	/** The user's chosen 4S store, else the bound one; null when it is none the seed knows. */
	private String factoryOf(JsonNode in) {
		// A non-empty UserChoise4S wins over FactoryName.
		String f = text(in, "UserChoise4S").isEmpty() ? text(in, "FactoryName") : text(in, "UserChoise4S");
		return seed.get("factories").has(f) ? f : null;
	}

	/** China Weather's weatherinfo for a city code; null for a code the seed has no forecast for. */
	private Obj weatherInfo(String code) {
		JsonNode c = seed.get("weather").get(code);
		if (c == null) {
			return null;
		}
		// Date and weekday come from the server's clock, not the seed.
		Calendar cal = Calendar.getInstance();
		Obj w = new Obj().with("city", c.get("name").asText(), "city_en", c.get("pinyin").asText(), "cityid", code,
				"date_y", new SimpleDateFormat("yyyy年M月d日").format(cal.getTime()),
				"week", "星期" + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1], "fchh", "08");
		// Fields are numbered from 1 per seeded day; day n gets img(2n-1) from the seed and
		// img(2n) fixed at "99", so day 2 fills img3 and img4.
		for (int n = 1; n <= c.get("days").size(); n++) {
			JsonNode d = c.get("days").get(n - 1);
			w.with("temp" + n, d.get("hi").asInt() + "℃~" + d.get("lo").asInt() + "℃", "weather" + n, d.get("w").asText(),
					"img" + (2 * n - 1), d.get("img").asText(), "img" + 2 * n, "99", "wind" + n, d.get("wind").asText());
		}
		return w.with("index_uv", c.get("uv").asText(), "index_xc", c.get("xc").asText());
	}

	/** Google's weather feed for a city name (or pinyin); problem_cause for one the seed lacks. */
	private String googleWeather(String city) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather module_id=\"0\""
				+ " tab_id=\"0\" mobile_row=\"0\" mobile_zipped=\"1\" row=\"0\" section=\"0\">");
		JsonNode c = null;
		for (JsonNode o : seed.get("weather")) {
			// The last seeded city whose name matches exactly or whose pinyin matches ignoring
			// case is used.
			c = o.get("name").asText().equals(city) || o.get("pinyin").asText().equalsIgnoreCase(city) ? o : c;
		}
		if (c == null) {
			return x.append("<problem_cause data=\"\"/></weather></xml_api_reply>").toString();
		}
		Calendar cal = Calendar.getInstance();
		JsonNode today = c.get("days").get(0);
		String wind = today.get("wind").asText();
		// Integer average of low and high, truncated; 25 gives temp_f 25*9/5+32 = 77.
		int tc = (today.get("lo").asInt() + today.get("hi").asInt()) / 2;
		// postal_code echoes the query text as given.
		x.append("<forecast_information>").append(tag("city", c.get("name").asText())).append(tag("postal_code", city))
				.append(tag("latitude_e6", "")).append(tag("longitude_e6", ""))
				.append(tag("forecast_date", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime())))
				.append(tag("current_date_time", fmt.format(cal.getTime()) + " +0000")).append(tag("unit_system", "SI"))
				.append("</forecast_information><current_conditions>").append(tag("condition", today.get("w").asText()))
				.append(tag("temp_f", "" + (tc * 9 / 5 + 32))).append(tag("temp_c", "" + tc))
				.append(tag("humidity", "湿度： " + c.get("humidity").asText() + "%")).append(icon(today))
				.append(tag("wind_condition", "风向：" + wind.substring(0, wind.indexOf('风')) + "、风速："
						+ wind.substring(wind.indexOf('风') + 1).replace("级", " 级")))
				.append("</current_conditions>");
		// The calendar moves forward one day per forecast, so the first entry is today's weekday.
		for (JsonNode d : c.get("days")) {
			x.append("<forecast_conditions>").append(tag("day_of_week", "周" + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]))
					.append(tag("low", d.get("lo").asText())).append(tag("high", d.get("hi").asText())).append(icon(d))
					.append(tag("condition", d.get("w").asText())).append("</forecast_conditions>");
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return x.append("</weather></xml_api_reply>").toString();
	}

	private static String icon(JsonNode day) {
		return tag("icon", "/ig/images/weather/" + day.get("icon").asText() + ".gif");
	}

	private static String tag(String name, String data) {
		return "<" + name + " data=\"" + data + "\"/>";
	}

	/** The fields that go on the wire (named in upper case) of a seed record or a state object. */
	private static Obj wire(Object n) {
		Obj out = new Obj();
		// Maps are read as they are; a JsonNode is first converted to a Map, and only keys
		// starting with an upper-case letter are copied.
		Map<?, ?> m = n instanceof Map ? (Map<?, ?>) n : M.convertValue(n, Map.class);
		for (Map.Entry<?, ?> f : m.entrySet()) {
			if (Character.isUpperCase(f.getKey().toString().charAt(0))) {
				out.put(f.getKey().toString(), f.getValue());
			}
		}
		return out;
	}

	private static Obj code(int errorCode) {
		return new Obj().with("ErrorCode", errorCode);
	}

	private static String text(JsonNode in, String key) {
		JsonNode v = in.get(key);
		// A missing key or JSON null gives ""; other values give their text, so numbers arrive as
		// digits.
		return v == null || v.isNull() ? "" : v.asText();
	}

	private static String guid(String kind, String plate) {
		// A name-based UUID, so the same kind and plate give the same guid on every call and every
		// run.
		return UUID.nameUUIDFromBytes((kind + ":" + plate).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Returns null for any text fmt cannot parse, including "".
	 */
	private Date parse(String s) {
		try {
			return fmt.parse(s);
		} catch (Exception e) {
			return null;
		}
	}
}
