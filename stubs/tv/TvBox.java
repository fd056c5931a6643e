// Stand-in for the TV set-top box (a device, not rebuilt here). JDK only.
// It speaks the small plain protocol of the app's ApiManager:
//   discovery: UDP 127.0.0.1:5004, request {"cmd":"discovery"}; one answer per box to the sender:
//     {"echo":"discovery","ip","name","deviceID","protocol":1,"passwordFlag","tag":"Name(id)"}
//   control: TCP <box ip>:5005, one JSON object per line each way: {"cmd":...} in, {"echo":...} out
//     (connect -> connect; getAppList -> appList; getPlayerState -> playerState;
//      getSeek -> showVideo + seek; showAudio/showVideo -> showVideo once the media is fetched).
// Each box keeps a player (media shown, state 0 idle / 1 playing / 2 paused, position in seconds advancing
// while playing), fetches the media URL it is shown (loopback only) and sends the elvatro presence datagram
// (UdpMessage + BytesStream layout) to 127.0.0.1:5003 every 5 s.
// A box with an xmpp password is also online on the local prosody as <uid>@chat.example, where the phone
// sends it casts, player controls and danmaku (XMPP type 9). A cast {"playerType":"onDemand"|"watchTV",
// "action":"play",...,"programId","startTime"} plays the programme's address from the backend stand-in's
// catalogue; pause/resume/seek/exit act on the player. The box tells its phones of the video it plays by type-10
// messages: {"action":"play","time":<duration s>} every 2 s, and the position ({"action":<what>,"time":<s>}) when it
// starts and after each control. Its phones are the casting phone, or for a video shown over the LAN the phones
// that the media centre relates to the box.
// Everything it receives and does is appended to the log file, one line each: "<box id> <what>", where
// <what> is "recv <json line>", "connect ok|refused", "fetch <url> <http status> <bytes>", "launch <package>",
// "xmpp <message body>".
// Usage: java TvBox --boxes boxes.txt --apps apps.txt --log box.log [--duration seconds]

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class TvBox {
	static final int DISCOVERY_PORT = 5004, CONTROL_PORT = 5005, PRESENCE_PORT = 5003, PRESENCE_INTERVAL = 5000;
	static final int UDP_MESSAGE_HEADER = 0x55444D47;
	static final String XMPP_DOMAIN = "chat.example";
	static final String GUIDE = "http://guide.example:8080", TV_GUIDE = "http://tv-guide.example:8080",
			MEDIA_CENTRE = "http://media-center.example:8080";

	static List<String[]> apps = new ArrayList<>();
	static int duration = 300;
	static PrintWriter log;

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			opt.put(args[i], args[i + 1]);
		}
		log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(opt.get("--log"), true), StandardCharsets.UTF_8), true);
		if (opt.containsKey("--duration")) {
			duration = Integer.parseInt(opt.get("--duration"));
		}
		for (String line : lines(opt.get("--apps"))) {
			String[] app = line.split("\\s+", 2);
			apps.add(new String[] { app[0], app.length > 1 ? app[1] : app[0] });
		}
		List<Box> boxes = new ArrayList<>();
		for (String line : lines(opt.get("--boxes"))) {
			Map<String, String> kv = new HashMap<>();
			for (String part : line.split("\\s+")) {
				int eq = part.indexOf('=');
				kv.put(part.substring(0, eq), part.substring(eq + 1));
			}
			Box box = new Box(kv.get("name"), kv.get("id"), kv.get("ip"), kv.get("password"), kv.get("uid"));
			box.start();
			if (kv.containsKey("xmpp")) {
				daemon(() -> xmpp(box, kv.get("xmpp")));
			}
			boxes.add(box);
		}
		DatagramSocket discovery = new DatagramSocket(new InetSocketAddress("127.0.0.1", DISCOVERY_PORT));
		daemon(() -> presence(boxes));
		daemon(() -> playing(boxes));
		System.out.println("ready");
		byte[] buffer = new byte[4096];
		while (true) {
			DatagramPacket pack = new DatagramPacket(buffer, buffer.length);
			discovery.receive(pack);
			Map<String, Object> cmd = parse(new String(pack.getData(), 0, pack.getLength(), StandardCharsets.UTF_8));
			if (cmd != null && "discovery".equals(cmd.get("cmd"))) {
				for (Box box : boxes) {
					byte[] answer = json("echo", "discovery", "ip", box.ip, "name", box.name, "deviceID", box.id,
							"protocol", 1, "passwordFlag", box.password != null, "tag", box.name + "(" + box.id + ")")
							.getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(answer, answer.length, pack.getSocketAddress()));
				}
			}
		}
	}

	static List<String> lines(String file) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : java.nio.file.Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				out.add(line.trim());
			}
		}
		return out;
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static synchronized void log(Box box, String what) {
		log.println(box.id + " " + what);
	}

	/** The elvatro presence datagram: UdpMessage frame around BytesStream.writeString(uid), to 127.0.0.1:5003. */
	static void presence(List<Box> boxes) {
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress to = InetAddress.getByName("127.0.0.1");
			while (true) {
				for (Box box : boxes) {
					if (box.uid != null) {
						byte[] data = udpMessage("com.elvatro.framework.send.isbox", "com.elvatro.framework.receiver.app",
								bytes(box.uid.getBytes()));
						socket.send(new DatagramPacket(data, data.length, to, PRESENCE_PORT));
					}
				}
				Thread.sleep(PRESENCE_INTERVAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Every 2 s, each box playing a video tells its phones its length. */
	static void playing(List<Box> boxes) {
		while (true) {
			for (Box box : boxes) {
				if (box.media != null && "video".equals(box.kind)) {
					box.tell("play", duration);
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The box's chat client: SASL PLAIN login of uid@chat.example on 127.0.0.1:5222 (retried each second until
	 * the backend stand-in has registered the account), resource bound, available; logs the body of each
	 * message it is sent.
	 */
	static void xmpp(Box box, String password) {
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 5222)) {
				Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
				String open = "<?xml version='1.0'?><stream:stream to='" + XMPP_DOMAIN
						+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
				w.write(open);
				w.flush();
				String e = "";
				while (e != null && !e.startsWith("<stream:features")) {
					e = element(in);
				}
				String plain = "\0" + box.uid + "\0" + password;
				w.write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
						+ Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
				w.flush();
				if (e != null && String.valueOf(element(in)).startsWith("<success")) {
					w.write(open + "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>box</resource></bind></iq>"
							+ "<presence/>");
					w.flush();
					box.xmpp = w;
					while ((e = element(in)) != null) {
						if (e.startsWith("<message") && e.contains("<body>")) {
							String body = e.substring(e.indexOf("<body>") + 6, e.indexOf("</body>")).replace("&lt;", "<")
									.replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
							log(box, "xmpp " + body);
							java.util.regex.Matcher from = java.util.regex.Pattern.compile("from=['\"]([^'\"]+)['\"]").matcher(e);
							if (e.contains("<type>9</type>") && from.find()) {
								box.cast(from.group(1), body);
							}
						}
					}
				}
			} catch (IOException e) {
				// prosody not up yet, or the stream ended
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The next whole child of the XMPP stream (a new stream header counts as one); null at its end. */
	static String element(Reader in) throws IOException {
		StringBuilder e = new StringBuilder();
		int depth = 0;
		for (int ch; (ch = in.read()) != -1;) {
			e.append((char) ch);
			if (ch != '>' || e.lastIndexOf("<") < 0) {
				continue;
			}
			String tag = e.substring(e.lastIndexOf("<"));
			if (tag.startsWith("<?")) {
				e.setLength(e.length() - tag.length());
			} else if (tag.startsWith("<stream:stream")) {
				return tag;
			} else if (tag.startsWith("</")) {
				depth--;
			} else if (!tag.endsWith("/>")) {
				depth++;
			}
			if (depth == 0) {
				return e.toString().trim();
			}
		}
		return null;
	}

	/** BytesStream.writeBytes: big-endian int32 length, then the bytes. */
	static byte[] bytes(byte[] data) {
		return java.nio.ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
	}

	/** UdpMessage.make: writeInt(frame header), writeString(sender filter), writeString(receiver filter), writeBytes(body). */
	static byte[] udpMessage(String sender, String receiver, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(UDP_MESSAGE_HEADER).array());
		out.writeBytes(bytes(sender.getBytes()));
		out.writeBytes(bytes(receiver.getBytes()));
		out.writeBytes(bytes(body));
		return out.toByteArray();
	}

	static class Box {
		final String name, id, ip, password, uid;
		// the player
		String kind = null, url = null, media = null;
		int state = 0, rotation = 0;
		double position = 0;
		long since = 0;
		/** the box's chat stream (null until logged in) and the phones it tells of the video it plays */
		Writer xmpp;
		final Set<String> phones = Collections.synchronizedSet(new LinkedHashSet<>());

		Box(String name, String id, String ip, String password, String uid) {
			this.name = name;
			this.id = id;
			this.ip = ip;
			this.password = password;
			this.uid = uid;
		}

		void start() throws IOException {
			ServerSocket server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(ip, CONTROL_PORT));
			daemon(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						daemon(() -> session(socket));
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			});
		}

		/** Current position in seconds; a playing player stops at the end of the media. */
		synchronized int position() {
			if (state == 1) {
				position += (System.currentTimeMillis() - since) / 1000.0;
				since = System.currentTimeMillis();
				if (position >= duration) {
					position = duration;
					state = 0;
				}
			}
			return (int) position;
		}

		/** Moves the player to the second, within the media. */
		synchronized void seek(int seconds) {
			position();
			position = Math.max(0, Math.min(duration, seconds));
		}

		synchronized void setState(int newState) {
			position();
			state = newState;
			since = System.currentTimeMillis();
		}

		void session(Socket socket) {
			boolean connected = false;
			try (Socket s = socket) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				String line;
				while ((line = in.readLine()) != null) {
					log(this, "recv " + line);
					Map<String, Object> cmd = parse(line);
					String c = cmd == null ? "" : String.valueOf(cmd.get("cmd"));
					if (c.equals("connect")) {
						connected = password == null || password.equals(cmd.get("password"));
						log(this, "connect " + (connected ? "ok" : "refused"));
						send(out, json("echo", "connect", "result", connected));
						if (!connected) {
							return;
						}
					} else if (!connected) {
						continue;
					} else if (c.equals("getAppList")) {
						StringBuilder list = new StringBuilder("[");
						for (String[] app : apps) {
							list.append(list.length() > 1 ? "," : "").append(json("packageName", app[0], "name", app[1]));
						}
						send(out, "{\"echo\":\"appList\",\"apps\":" + list + "]}");
					} else if (c.equals("startApp")) {
						log(this, "launch " + cmd.get("packageName"));
					} else if (c.equals("showPix") || c.equals("showAudio") || c.equals("showVideo")) {
						show(c.substring(4).toLowerCase(), str(cmd, "url"), str(cmd, "name"), out);
						if (c.equals("showVideo")) {
							phones.clear();
							phones.addAll(find(MEDIA_CENTRE + "/yst-ms-facade/ms_get_phoneList?tvAnonymousUid=" + uid, "jId\\\\?\":\\\\?\"([^\"\\\\]+)"));
						}
					} else if (c.equals("setRotation")) {
						synchronized (this) {
							rotation = (rotation + ((Number) cmd.get("degree")).intValue()) % 360;
						}
					} else if (c.equals("playerStart")) {
						if (media != null) {
							setState(1);
						}
					} else if (c.equals("playerPause")) {
						if (state == 1) {
							setState(2);
						}
					} else if (c.equals("playerStop")) {
						setState(0);
						synchronized (this) {
							position = 0;
						}
					} else if (c.equals("playerSeek")) {
						seek(((Number) cmd.get("seconds")).intValue());
					} else if (c.equals("getPlayerState")) {
						position();
						send(out, json("echo", "playerState", "state", state));
					} else if (c.equals("getSeek")) {
						int seconds = position();
						if (media != null && !"pix".equals(kind)) {
							send(out, json("echo", "showVideo", "name", media, "duration", duration * 1000));
						}
						send(out, json("echo", "seek", "seconds", seconds));
					}
				}
			} catch (IOException e) {
				// the phone went away
			}
		}

		/**
		 * An XMPP cast from a phone: "play" shows the programme's address from the catalogue and plays it from
		 * startTime; pause, resume, seek and exit act on the player. The phone is told the position.
		 */
		void cast(String phone, String body) {
			Map<String, Object> m = parse(body);
			String type = m == null ? "" : str(m, "playerType"), action = m == null ? "" : str(m, "action");
			if (!type.equals("onDemand") && !type.equals("watchTV")) {
				return;
			}
			int at = m.get("startTime") instanceof Number ? ((Number) m.get("startTime")).intValue() : 0;
			phones.clear();
			phones.add(phone);
			if (action.equals("play")) {
				String id = java.util.regex.Pattern.quote(str(m, "programId"));
				List<String> url = type.equals("onDemand")
						? find(GUIDE + "/epg/web/3.0/movieDetail.json?programSeriesId=" + str(m, "programSeriesId"),
								"\"id\":\"" + id + "\"[^{}]*?\"actionURL\":\"([^\"]+)\"")
						: find(TV_GUIDE + "/zalritix-lvoms-epg/epg/getProgramsBySeries.shtml?catgId=" + str(m, "catgId"),
								"\"programId\":\"" + id + "\"[^{}]*?\"programUrl\":\"([^\"]+)\"");
				if (url.isEmpty()) {
					log(this, "cast of an unknown programme");
					return;
				}
				show("video", url.get(0), str(m, "content"), null);
				setState(1);
			} else if (action.equals("pause") && state == 1) {
				setState(2);
			} else if (action.equals("resume") && media != null) {
				setState(1);
			} else if (action.equals("exit")) {
				setState(0);
				synchronized (this) {
					media = null;
				}
			}
			if (action.equals("play") || action.equals("seek")) {
				seek(at);
			}
			tell("play", duration);
			tell(action, position());
		}

		/** A type-10 message {"action":action,"time":seconds} to each of the box's phones. */
		void tell(String action, int seconds) {
			Writer w = xmpp;
			if (w == null) {
				return;
			}
			synchronized (w) {
				try {
					for (String phone : phones.toArray(new String[0])) {
						w.write("<message to='" + phone + "'><body>" + json("action", action, "time", seconds)
								+ "</body><yst><type>10</type></yst></message>");
					}
					w.flush();
				} catch (IOException e) {
					// the stream ended
				}
			}
		}

		/** Loads the media paused at 0, fetches it like a player would, and tells its length once fetched. */
		void show(String newKind, String newUrl, String name, Writer out) {
			synchronized (this) {
				kind = newKind;
				url = newUrl;
				media = name;
				state = 2;
				position = 0;
				rotation = 0;
			}
			daemon(() -> {
				int status = -1;
				long size = 0;
				try {
					URL u = new URL(newUrl);
					if (!InetAddress.getByName(u.getHost()).isLoopbackAddress()) {
						throw new IOException("not a loopback address");
					}
					HttpURLConnection http = (HttpURLConnection) u.openConnection();
					http.setConnectTimeout(5000);
					http.setReadTimeout(5000);
					status = http.getResponseCode();
					try (InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream()) {
						byte[] buffer = new byte[8192];
						int n;
						while (in != null && (n = in.read(buffer)) > 0) {
							size += n;
						}
					}
				} catch (IOException e) {
					log(Box.this, "fetch " + newUrl + " failed " + e);
				}
				log(Box.this, "fetch " + newUrl + " " + status + " " + size);
				synchronized (Box.this) {
					if (!newUrl.equals(url)) {
						return;
					}
					if (status != 200) {
						media = null;
						state = 0;
						return;
					}
				}
				if (!"pix".equals(newKind) && out != null) {
					send(out, json("echo", "showVideo", "name", name, "duration", duration * 1000));
				}
			});
		}
	}

	/** The first group of each match of the pattern in a backend stand-in's reply (none when it fails). */
	static List<String> find(String url, String pattern) {
		List<String> out = new ArrayList<>();
		try (InputStream in = new URL(url).openStream()) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern)
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) {
				out.add(m.group(1));
			}
		} catch (IOException e) {
			// the backend stand-in did not answer
		}
		return out;
	}

	static String str(Map<String, Object> cmd, String key) {
		Object value = cmd.get(key);
		return value == null ? "" : value.toString();
	}

	static void send(Writer out, String line) {
		synchronized (out) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				// the phone went away
			}
		}
	}

	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote(kv[i].toString())).append(':');
			Object v = kv[i + 1];
			sb.append(v instanceof String ? quote((String) v) : String.valueOf(v));
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	/** Parses one flat JSON object (string, number, true/false/null values); null when it is not one. */
	static Map<String, Object> parse(String text) {
		Map<String, Object> map = new HashMap<>();
		int[] pos = { 0 };
		try {
			expect(text, pos, '{');
			if (peek(text, pos) == '}') {
				return map;
			}
			do {
				String key = string(text, pos);
				expect(text, pos, ':');
				char ch = peek(text, pos);
				Object value;
				if (ch == '"') {
					value = string(text, pos);
				} else {
					int start = pos[0];
					while (pos[0] < text.length() && ",} \t".indexOf(text.charAt(pos[0])) < 0) {
						pos[0]++;
					}
					String word = text.substring(start, pos[0]);
					value = word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
							: word.equals("null") ? null : (Object) Double.valueOf(word);
				}
				map.put(key, value);
			} while (next(text, pos) == ',');
			return map;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static char peek(String t, int[] p) {
		while (Character.isWhitespace(t.charAt(p[0]))) {
			p[0]++;
		}
		return t.charAt(p[0]);
	}

	static char next(String t, int[] p) {
		char ch = peek(t, p);
		p[0]++;
		return ch;
	}

	static void expect(String t, int[] p, char ch) {
		if (next(t, p) != ch) {
			throw new IllegalArgumentException("expected " + ch);
		}
	}

	static String string(String t, int[] p) {
		expect(t, p, '"');
		StringBuilder sb = new StringBuilder();
		char ch;
		while ((ch = t.charAt(p[0]++)) != '"') {
			if (ch == '\\') {
				ch = t.charAt(p[0]++);
				if (ch == 'u') {
					ch = (char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16);
					p[0] += 4;
				} else {
					int i = "bfnrt".indexOf(ch);
					ch = i >= 0 ? "\b\f\n\r\t".charAt(i) : ch;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}
}
