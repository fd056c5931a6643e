// Stand-in for the app's backend HTTP servers (the *.example hosts of ConstantValues,
// HttpGetAsyncProgramListBoxUrl and the addresses the anonymous-login reply hands out).
// JDK com.sun.net.httpserver + gson; binds 127.0.0.1 only, on 80, 8080 and 7070. Every *.example name
// resolves to 127.0.0.1 (stubs/hosts), so requests are told apart by the Host header and the path.
// Users, sessions, friends, collections, history, messages and uploads live in memory, seeded from
// data/*.json; the catalogue is read from data/*.json. Usage: java BackendServer <data dir>
//
// Each public port is a thin socket front that percent-encodes what java.net.URI refuses in the
// request line (the watch-list URL carries raw JSON: {"tvTemplateId":"0790",...}; the old backend
// took it as is) and relays to an HttpServer on an ephemeral loopback port. Replies say
// "Connection: close", so each connection carries one request.

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	static final int[] PORTS = { 80, 8080, 7070 };
	static File dataDir;
	static Accounts accounts;
	static Catalogue catalogue;
	/** uploaded files, by the path they are served at */
	static final Map<String, byte[]> files = new HashMap<>();
	/** the last requests, for tests: what the stand-in received */
	static final Deque<Map<String, Object>> received = new ArrayDeque<>();

	/** One request: host name without port, the public port, path, merged query and form parameters. */
	static class Req {
		String method, host, path;
		int port;
		Map<String, String> params = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		Headers headers;
		byte[] body;

		String p(String key) {
			return params.get(key);
		}

		String p(String key, String def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		long l(String key) {
			try {
				return Long.parseLong(p(key, "0").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static class Resp {
		int status = 200;
		String type;
		byte[] body;

		Resp(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	interface Route {
		Resp serve(Req r) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		dataDir = new File(args.length > 0 ? args[0] : "data");
		accounts = new Accounts(read("users.json"));
		catalogue = new Catalogue(read("catalogue.json"), read("kandian.json"), read("live.json"), read("watchlist.json"));
		for (int port : PORTS) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
			server.createContext("/", ex -> handle(ex, port));
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			front(port, server.getAddress().getPort());
		}
		accounts.startXmppRegistration();
		System.out.println("backend stand-in ready on 127.0.0.1 ports " + Arrays.toString(PORTS));
	}

	static JsonObject read(String name) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	// ---------------------------------------------------------------- front (request-line repair)

	static void front(int port, int inner) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				Socket client = ss.accept();
				daemon(() -> relay(client, inner));
			}
		});
	}

	static void relay(Socket client, int inner) throws IOException {
		try (client; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), inner)) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				line.write(b);
				if (b == '\n') {
					break;
				}
			}
			OutputStream out = back.getOutputStream();
			out.write(repairRequestLine(line.toByteArray()));
			out.flush();
			Thread up = daemon(() -> {
				in.transferTo(out);
				back.shutdownOutput();
			});
			back.getInputStream().transferTo(client.getOutputStream());
			up.interrupt();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Percent-encodes the bytes of the request target (between the first and the last space) that java.net.URI refuses. */
	static byte[] repairRequestLine(byte[] line) {
		String allowed = "-._~:/?#[]@!$&'()*+,;=%";
		String s = new String(line, StandardCharsets.ISO_8859_1);
		int first = s.indexOf(' '), last = s.lastIndexOf(' ');
		if (first < 0 || last <= first) {
			return line;
		}
		StringBuilder out = new StringBuilder(s.substring(0, first + 1));
		for (char c : s.substring(first + 1, last).toCharArray()) {
			out.append(c < 128 && (Character.isLetterOrDigit(c) || allowed.indexOf(c) >= 0) ? String.valueOf(c) : String.format("%%%02X", (int) c));
		}
		return out.append(s.substring(last)).toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	interface Job {
		void run() throws Exception;
	}

	static Thread daemon(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				if (!(e instanceof IOException)) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	// ---------------------------------------------------------------- dispatch

	static void handle(HttpExchange ex, int port) throws IOException {
		Resp resp;
		try {
			Req r = parse(ex, port);
			record(r);
			Route route = route(r);
			resp = route == null ? null : route.serve(r);
			if (resp == null) {
				resp = text("not found: " + r.host + ":" + port + r.path);
				resp.status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = text("error: " + e);
			resp.status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(resp.body);
		}
	}

	/** Picks the service by host name and port, then by path. Files, images and media are served on every host. */
	static Route route(Req r) {
		String p = r.path;
		if (p.startsWith("/test/")) {
			return BackendServer::test;
		}
		if (p.startsWith("/img/") || p.startsWith("/media/") || p.startsWith("/files/")) {
			return BackendServer::staticFile;
		}
		String hp = r.host + ":" + r.port;
		switch (hp) {
		case "accounts.example:80":
			return p.startsWith("/socialservice/") ? accounts::social : accounts::userCentre;
		case "media-center.example:8080":
			return p.startsWith("/yst-ms-facade/") ? accounts::mediaCentre : null;
		case "messages.example:8080":
			return accounts::messages;
		case "guide.example:8080":
		case "tv-guide.example:8080":
		case "catalog.example:8080":
		case "personal-guide.example:8080":
		case "epg.example:7070":
			return catalogue::serve;
		default:
			return null;
		}
	}

	static Req parse(HttpExchange ex, int port) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.port = port;
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.toLowerCase(Locale.ROOT);
		r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
		r.path = ex.getRequestURI().getRawPath();
		r.path = URLDecoder.decode(r.path.replace("+", "%2B"), StandardCharsets.UTF_8);
		r.headers = ex.getRequestHeaders();
		form(ex.getRequestURI().getRawQuery(), r.params);
		r.body = ex.getRequestBody().readAllBytes();
		String type = r.headers.getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/form-data")) {
			multipart(r, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else if (type.startsWith("application/x-www-form-urlencoded") || type.isEmpty()) {
			form(new String(r.body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: file parts go to r.files (by file name), the others to r.params. */
	static void multipart(Req r, String boundary) {
		byte[] body = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int headStart = pos + delim.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delim, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null) {
				r.files.put(filename.isEmpty() ? name : filename, content);
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void record(Req r) {
		if (r.path.startsWith("/test/") || r.path.startsWith("/img/")) {
			return;
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("host", r.host + ":" + r.port);
		m.put("method", r.method);
		m.put("path", r.path);
		m.put("params", r.params);
		m.put("files", r.files.keySet());
		m.put("authkey", r.headers.getFirst("authkey"));
		m.put("body", r.headers.getFirst("Content-Type") != null && r.headers.getFirst("Content-Type").startsWith("application/json")
				? new String(r.body, StandardCharsets.UTF_8) : null);
		synchronized (received) {
			received.addLast(m);
			if (received.size() > 500) {
				received.removeFirst();
			}
		}
	}

	// ---------------------------------------------------------------- test hooks, files

	/**
	 * GET /test/outbox?phone=P: the latest SMS code sent to P (plain text; 404 if none).
	 * GET /test/requests[?path=prefix]: the requests received (newest last) as a JSON array.
	 */
	static Resp test(Req r) {
		if (r.path.equals("/test/outbox")) {
			String code = accounts.outbox(r.p("phone", ""));
			Resp resp = text(code == null ? "" : code);
			resp.status = code == null ? 404 : 200;
			return resp;
		}
		if (r.path.equals("/test/requests")) {
			String prefix = r.p("path", "");
			List<Object> out = new ArrayList<>();
			synchronized (received) {
				for (Map<String, Object> m : received) {
					if (((String) m.get("path")).startsWith(prefix)) {
						out.add(m);
					}
				}
			}
			return json(out);
		}
		return null;
	}

	/** Stores an upload and returns the URL it is served at, on the given host. */
	static String store(String hostPort, String dir, String name, byte[] content) {
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		synchronized (files) {
			String path = "/files/" + dir + "/" + (files.size() + 1) + "-" + safe;
			files.put(path, content);
			return "http://" + hostPort + path;
		}
	}

	static Resp staticFile(Req r) {
		String p = r.path;
		if (p.startsWith("/files/")) {
			byte[] b;
			synchronized (files) {
				b = files.get(p);
			}
			if (b == null) {
				return null;
			}
			String type = URLConnection.guessContentTypeFromName(p);
			return new Resp(type == null ? "application/octet-stream" : type, b);
		}
		if (p.startsWith("/img/")) {
			return new Resp("image/png", png(p, 16, 16, null));
		}
		return new Resp("video/mp4", tinyMp4());
	}

	// ---------------------------------------------------------------- replies and placeholders

	static Resp json(Object o) {
		return new Resp("application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp text(String s) {
		return new Resp("text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Resp xml(String s) {
		return new Resp("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8));
	}

	/** {"code":code,"message":message} plus the given key/value pairs. */
	static Map<String, Object> reply(String code, String message, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("message", message);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A PNG of w x h pixels in a colour taken from the seed; with a text it is drawn as a square grid
	 * of the text's bits (a stand-in for a QR symbol) and the text is kept in a tEXt "Comment" chunk.
	 */
	static byte[] png(String seed, int w, int h, String text) {
		int rgb = seed.hashCode() & 0x7f7f7f;
		byte[] bits = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		int cells = bits == null ? 1 : (int) Math.ceil(Math.sqrt(bits.length * 8.0)) + 2;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = rgb;
				if (bits != null) {
					int cx = x * cells / w - 1, cy = y * cells / h - 1, i = cy * (cells - 2) + cx;
					boolean on = cx >= 0 && cy >= 0 && cx < cells - 2 && cy < cells - 2 && i < bits.length * 8
							&& (bits[i / 8] >> (7 - i % 8) & 1) == 1;
					c = on ? 0x000000 : 0xffffff;
				}
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			if (text != null) {
				chunk(out, "tEXt", ("Comment\0" + text).getBytes(StandardCharsets.ISO_8859_1));
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
				def.write(raw.toByteArray());
			}
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** The smallest MP4 container: an ftyp box and an empty mdat box (no tracks). */
	static byte[] tinyMp4() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
				0, 0, 0, 8, 'm', 'd', 'a', 't' };
	}
}
