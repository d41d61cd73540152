// Stand-in for the app's servers (search, detail, share, scanned-record fetch, version check and APK
// download, licence activation, the remote model and look-ups scripts name, and the update of a script whose
// model is retired), on the JDK's HTTP server.
// It answers from what it is sent and from the sample scripts in resources/catalogue. Run it by itself with
// `java -cp target/test-classes stubs.server.StubServer 8900`; tests call startShared() or new StubServer(0).start().
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	static final int PAGE_SIZE = 4;
	static final int SHARE_TTL_SEC = 600;
	static final String[] REGIONS = {"North", "South", "East", "West"};
	static final double[] RATES = {5.0, 7.5, 6.25, 8.0};
	private static final Pattern OPTION_TEXT = Pattern.compile("\\b(title|comment|footnote)\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static StubServer shared;

	private int port;
	private final List<Map<String, Object>> catalogue = new ArrayList<Map<String, Object>>();
	private final Map<String, Object[]> shares = new ConcurrentHashMap<String, Object[]>();
	private final SecureRandom random = new SecureRandom();
	private volatile String version = System.getProperty("renrolin.version", "1.0.0");
	private HttpServer server;

	public StubServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		int port = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8900).start();
		System.out.println("stub server on http://localhost:" + port);
	}

	/** One server for the whole JVM, on a free port, with the system property renrolin.server pointed at it. */
	public static synchronized StubServer startShared() throws IOException {
		if (shared == null) {
			shared = new StubServer(0);
			System.setProperty("renrolin.server", "http://localhost:" + shared.start());
		}
		return shared;
	}

	/** Starts serving on the loopback address; returns the port. After stop() it serves again on the same port. */
	public int start() throws IOException {
		if (catalogue.isEmpty()) {
			loadCatalogue();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	/** The version /version reports, e.g. "1.0.1" to offer an update. */
	public void setVersion(String version) {
		this.version = version;
	}

	private void loadCatalogue() throws IOException {
		String[] lines = read("/catalogue/index").split("\n");
		for (String line : lines) {
			String[] f = line.trim().split("\\|");
			if (f.length < 3) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			String source = read("/catalogue/" + f[0]);
			item.put("id", catalogue.size() + 1);
			item.put("fileName", f[0]);
			item.put("source", source);
			item.put("publisher", f[1]);
			item.put("publishTime", LocalDate.parse(f[2]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
			Matcher m = OPTION_TEXT.matcher(source);
			while (m.find()) {
				item.putIfAbsent(m.group(1), m.group(2));
			}
			catalogue.add(item);
		}
	}

	private static String read(String resource) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		Object answer;
		try {
			if (path.equals("/")) {
				send(ex, 200, "text/html; charset=UTF-8", page(base).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(version));
				return;
			} else if (path.equals("/search")) {
				answer = search(p.getOrDefault("q", ""), p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1);
			} else if (path.equals("/detail")) {
				Map<String, Object> item = item(p.get("id"));
				if (item == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "no such item".getBytes(StandardCharsets.UTF_8));
					return;
				}
				answer = map("id", item.get("id"), "cclt", map("sourceCode", source(item, base)));
			} else if (path.equals("/share")) {
				answer = share(p.get("fileName"), p.get("content"));
			} else if (path.matches("/[teip]/[^/]+")) {
				answer = fetch(path.charAt(1), path.substring(3), base);
			} else if (path.equals("/version")) {
				answer = map("verNum", version, "apkSize", String.valueOf(apk(version).length), "apkUrl", base + "/apk",
						"comment", "Version " + version + " of the calculator.");
			} else if (path.equals("/activate")) {
				answer = map("success", false, "exceptionMessage", "This server activates no licence.");
			} else if (path.equals("/model/sum")) {
				answer = sum(p);
			} else if (path.equals("/model/sum-v1")) {
				// A retired model: scripts that still name it are told to update to the catalogue's script.
				answer = map("success", false, "outdated", true, "exception", "This model is retired: update the script.",
						"update", base + "/script/remote-sum.nka");
			} else if (path.startsWith("/script/")) {
				Map<String, Object> item = byName(path.substring(8));
				answer = item == null ? map("success", false, "exception", "No such script: " + path.substring(8))
						: map("success", true, "data", source(item, base));
			} else if (path.equals("/lookup/rate")) {
				int region = index(p.get("region"));
				answer = region < 0 ? map("success", false, "exception", "No such region: " + p.get("region"))
						: map("success", true, "data", RATES[region]);
			} else if (path.equals("/lookup/regions")) {
				answer = map("success", true, "data", map("list", Arrays.asList(REGIONS),
						"select", Math.max(0, index(p.get(p.get("nk_input_var"))))));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
		} catch (NumberFormatException e) {
			send(ex, 400, "text/plain; charset=UTF-8", ("bad number: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The query's and the form body's parameters. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Items whose texts hold every word of q, a page of PAGE_SIZE, with the words marked by em tags. */
	private Map<String, Object> search(String q, int page) {
		String[] words = q.trim().toLowerCase().split("\\s+");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : catalogue) {
			String text = (item.getOrDefault("title", "") + " " + item.getOrDefault("comment", "") + " "
					+ item.getOrDefault("footnote", "") + " " + item.get("source")).toLowerCase();
			if (Arrays.stream(words).allMatch(text::contains)) {
				hits.add(item);
			}
		}
		Arrays.sort(words, Comparator.comparing(String::length).reversed());
		Pattern mark = Pattern.compile("(?i)" + String.join("|", Arrays.stream(words).filter(w -> !w.isEmpty())
				.map(Pattern::quote).toArray(String[]::new)));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
			Map<String, Object> item = hits.get(i);
			list.add(map("id", item.get("id"), "targetTitle", mark(mark, item.get("title")),
					"targetComment", mark(mark, item.get("comment")), "targetFootnote", mark(mark, item.get("footnote")),
					"publisher", item.get("publisher"), "publishTime", item.get("publishTime")));
		}
		return map("itemCount", list.size(), "pageNumber", page, "allRecordCount", hits.size(), "list", list);
	}

	private static String mark(Pattern mark, Object text) {
		return text == null ? "" : mark.pattern().equals("(?i)") ? (String) text
				: mark.matcher((String) text).replaceAll("<em>$0</em>");
	}

	private Map<String, Object> item(String id) {
		int n = id == null || !id.matches("\\d{1,9}") ? 0 : Integer.parseInt(id);
		return n >= 1 && n <= catalogue.size() ? catalogue.get(n - 1) : null;
	}

	private Map<String, Object> byName(String fileName) {
		for (Map<String, Object> item : catalogue) {
			if (item.get("fileName").equals(fileName)) {
				return item;
			}
		}
		return null;
	}

	/** The script's text, with the server's own address in place of {server}. */
	private static String source(Map<String, Object> item, String base) {
		return ((String) item.get("source")).replace("{server}", base);
	}

	private Map<String, Object> share(String fileName, String content) {
		if (fileName == null || !fileName.toLowerCase().matches(".+\\.nk[ca]") || content == null) {
			return map("success", false, "exceptionMessage", "A .nkc or .nka fileName and its content are needed.");
		}
		String key;
		do {
			key = Integer.toString(random.nextInt(Integer.MAX_VALUE), 36);
		} while (shares.containsKey(key));
		shares.put(key, new Object[] {fileName, content, System.currentTimeMillis() + SHARE_TTL_SEC * 1000L});
		return map("success", true, "key", key, "timeToLiveSec", SHARE_TTL_SEC);
	}

	/** A scanned link's record: t a shared record, e and i a catalogue script, p the catalogue page. */
	private Map<String, Object> fetch(char type, String key, String base) {
		if (type == 't') {
			Object[] record = shares.get(key);
			if (record != null && (Long) record[2] < System.currentTimeMillis()) {
				shares.remove(key);
				record = null;
			}
			return record == null ? map("success", false, "exceptionMessage", "The shared record has expired or never was.")
					: map("success", true, "fileName", record[0], "content", record[1]);
		}
		Map<String, Object> item = item(key);
		if (item == null) {
			return map("success", false, "exceptionMessage", "No such item: " + key);
		}
		return type == 'p' ? map("success", true, "redirect", base + "/#item" + item.get("id"))
				: map("success", true, "content", source(item, base));
	}

	/** The remote model: sum and product of the numeric inputs (nk_ parameters aside). */
	private static Map<String, Object> sum(Map<String, String> p) {
		double sum = 0;
		double product = 1;
		int count = 0;
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().startsWith("nk_")) {
				try {
					double v = Double.parseDouble(e.getValue());
					sum += v;
					product *= v;
					count++;
				} catch (NumberFormatException ex) {
					return map("success", false, "exception", "Input " + e.getKey() + " is not a number: " + e.getValue());
				}
			}
		}
		if (count == 0) {
			return map("success", false, "exception", "No inputs were sent.");
		}
		return map("success", true, "data", map("output", map("sum", sum, "product", product),
				"summary", count + " inputs: sum " + json(sum) + ", product " + json(product)));
	}

	/** A region index sent as a number, or -1. */
	private static int index(String value) {
		if (value == null) {
			return 0;
		}
		try {
			double d = Double.parseDouble(value);
			return d >= 0 && d < REGIONS.length && d == Math.floor(d) ? (int) d : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A package for the version: a zip whose one entry names it. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The product page: every catalogue script with its text. */
	private String page(String base) {
		StringBuilder sb = new StringBuilder("<html><body><h1>Sample scripts</h1>");
		for (Map<String, Object> item : catalogue) {
			sb.append("<h2 id=\"item").append(item.get("id")).append("\">").append(item.get("title")).append("</h2><p>")
					.append(item.get("comment")).append("</p><pre>")
					.append(source(item, base).replace("&", "&amp;").replace("<", "&lt;")).append("</pre>");
		}
		return sb.append("</body></html>").toString();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		} else if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		} else if (v instanceof Double) {
			double d = (Double) v;
			return Double.isNaN(d) || Double.isInfinite(d) ? "null"
					: d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
		} else if (v instanceof Number || v instanceof Boolean || v == null) {
			return String.valueOf(v);
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
