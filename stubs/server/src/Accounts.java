// Stand-in for the backend's user centre (accounts.example:80 /box_api/...), social service
// (accounts.example:80 /socialservice/...), message service (messages.example:8080) and media centre
// (media-center.example:8080 /yst-ms-facade/...), and for the SMS gateway (an outbox read by tests).
// In-memory store seeded from data/users.json. Each user it creates gets an XMPP account on the local
// prosody (127.0.0.1:5222) by in-band registration.

import com.google.gson.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressWarnings("unchecked")
public class Accounts {

	/** serviceType 1 (user centre) and 3 (social) are this server, 2 is the XMPP host */
	static final String USER_CENTRE = "accounts.example:80", MEDIA_CENTRE = "media-center.example:8080";
	final String xmppDomain, xmppSecret;
	final SecureRandom random = new SecureRandom();

	static class User {
		long uid, defUid;
		boolean anonymous;
		String mac, phoneNo = "", nickName = "", faceImg, jid, xmppCode;
		int userAuth = 1, newsAuth, notifyAuth, advAuth;
		/** the users this one follows: friend uid -> [remark, authorType (1 = my history closed to that friend)] */
		Map<Long, Object[]> follows = new LinkedHashMap<>();
		List<Map<String, Object>> collections = new ArrayList<>(), history = new ArrayList<>();
		Map<String, Object> watching;
	}

	static class Msg {
		long msgId, time;
		JsonObject json;
		Set<String> read = new HashSet<>(), deleted = new HashSet<>();
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, String> outbox = new HashMap<>();
	final List<JsonObject> contacts = new ArrayList<>();
	final Map<String, Map<String, Object>> tvs = new LinkedHashMap<>();
	final Map<String, Map<String, Object>> phones = new HashMap<>();
	/** "tvAnonymousUid|phoneUid" of each phone-TV relation */
	final Set<String> relations = new LinkedHashSet<>();
	/** the relations the phone reported being together in (it hears the TV's presence on its LAN) */
	final Set<String> together = new HashSet<>();
	final List<Msg> messages = new ArrayList<>();
	final List<Map<String, String>> scores = new ArrayList<>();
	final LinkedBlockingQueue<String[]> xmppPending = new LinkedBlockingQueue<>();
	long nextUid = 20001;

	Accounts(JsonObject seed) {
		xmppDomain = seed.get("xmppDomain").getAsString();
		xmppSecret = seed.get("xmppSecret").getAsString();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = create(false, o.get("uid").getAsLong());
			u.phoneNo = o.get("phoneNo").getAsString();
			u.nickName = o.get("nickName").getAsString();
			for (JsonElement f : o.getAsJsonArray("follows")) {
				u.follows.put(f.getAsLong(), new Object[] { null, 0 });
			}
			for (JsonElement h : o.getAsJsonArray("history")) {
				Map<String, Object> item = BackendServer.GSON.fromJson(h, LinkedHashMap.class);
				long hoursAgo = h.getAsJsonObject().has("hoursAgo") ? h.getAsJsonObject().get("hoursAgo").getAsLong() : 1;
				item.put("dateline", System.currentTimeMillis() / 1000 - 3600 * hoursAgo);
				u.history.add(item);
			}
			if (o.has("watching")) {
				u.watching = BackendServer.GSON.fromJson(o.get("watching"), LinkedHashMap.class);
			}
		}
		seed.getAsJsonArray("contacts").forEach(e -> contacts.add(e.getAsJsonObject()));
		for (JsonElement e : seed.getAsJsonArray("tvs")) {
			Map<String, Object> tv = BackendServer.GSON.fromJson(e, LinkedHashMap.class);
			String id = (String) tv.get("tvAnonymousUid");
			tv.put("jId", id + "@" + xmppDomain);
			tv.put("jidAddr", xmppDomain);
			tvs.put(id, tv);
			xmppPending.add(new String[] { id, (String) tv.get("xmppCode") });
		}
	}

	User create(boolean anonymous, long uid) {
		User u = new User();
		u.uid = uid > 0 ? uid : nextUid++;
		nextUid = Math.max(nextUid, u.uid + 1);
		u.anonymous = anonymous;
		u.jid = u.uid + "@" + xmppDomain;
		u.xmppCode = xmppPassword(u.uid);
		u.faceImg = "http://" + USER_CENTRE + "/img/face-" + u.uid + ".png";
		users.put(u.uid, u);
		xmppPending.add(new String[] { String.valueOf(u.uid), u.xmppCode });
		return u;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	/** The XMPP password of a user follows from its uid, so an account left in prosody by an earlier run still logs in. */
	String xmppPassword(long uid) {
		try {
			byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest((xmppSecret + uid).getBytes(StandardCharsets.UTF_8));
			return String.format("%02x%02x%02x%02x%02x", h[0], h[1], h[2], h[3], h[4]);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String newSession(User u) {
		String sk = hex(8);
		sessions.put(sk, u.uid);
		return sk;
	}

	List<Object> serviceAddrs() {
		return List.of(BackendServer.map("serviceType", 1, "serviceAddr", USER_CENTRE), BackendServer.map("serviceType", 2, "serviceAddr", xmppDomain),
				BackendServer.map("serviceType", 3, "serviceAddr", USER_CENTRE));
	}

	/** The User fields the app reads (entity.User(JSONObject)); the XMPP password only for the user itself. */
	Map<String, Object> userJson(User u, boolean self) {
		Map<String, Object> m = BackendServer.map("uid", u.uid, "nickName", u.nickName, "faceImg", u.faceImg, "phoneNo", u.phoneNo,
				"userAuth", u.userAuth, "jid", u.jid);
		if (self) {
			m.put("xmppCode", u.xmppCode);
		}
		m.put("serviceAddrs", serviceAddrs());
		return m;
	}

	User user(String uid) {
		try {
			return users.get(Long.parseLong(uid.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (!u.anonymous && u.phoneNo.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Header "authkey: uid^sk": the sk must be a session this server handed out. No header: no check. */
	boolean authOk(BackendServer.Req r) {
		String key = r.headers.getFirst("authkey");
		return key == null || key.indexOf('^') >= 0 && sessions.containsKey(key.substring(key.indexOf('^') + 1));
	}

	synchronized String outbox(String phone) {
		return outbox.get(phone);
	}

	// ---------------------------------------------------------------- XMPP accounts

	void startXmppRegistration() {
		BackendServer.daemon(() -> {
			while (true) {
				String[] account = xmppPending.take();
				try {
					if (!registerXmpp(account[0], account[1])) {
						System.err.println("xmpp registration refused for " + account[0]);
					}
				} catch (IOException e) {
					xmppPending.add(account); // prosody not up yet
					Thread.sleep(1000);
				}
			}
		});
	}

	/** XEP-0077 in-band registration of user@domain on 127.0.0.1:5222; an existing account counts as done. */
	boolean registerXmpp(String user, String password) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 5222), 3000);
			s.setSoTimeout(10000);
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			InputStream in = s.getInputStream();
			w.write("<?xml version='1.0'?><stream:stream to='" + xmppDomain + "' xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
			w.flush();
			readUntil(in, "</stream:features>");
			w.write("<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + BackendServer.esc(user) + "</username><password>"
					+ BackendServer.esc(password) + "</password></query></iq>");
			w.flush();
			String reply = readUntil(in, "reg1");
			reply += readUntil(in, ">");
			if (reply.contains("type='error'") || reply.contains("type=\"error\"")) {
				reply += readUntil(in, "</iq>");
			}
			w.write("</stream:stream>");
			w.flush();
			return reply.contains("'result'") || reply.contains("\"result\"") || reply.contains("conflict");
		}
	}

	static String readUntil(InputStream in, String end) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			buf.write(b);
			if (buf.toString(StandardCharsets.UTF_8).endsWith(end)) {
				break;
			}
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Hands a stored message to its receivers over XMPP, as the message gateway does (and as
	 * XmppConnection/MessageReceiver read it: subject = title, body = content, a <yst> element with
	 * type, from, to and persistent), one stanza per receiver, from the gateway's own account.
	 */
	void deliverByXmpp(Msg msg) {
		JsonObject j = msg.json;
		StringBuilder yst = new StringBuilder("<yst><type>" + BackendServer.esc(str(j, "type")) + "</type>");
		List<String> jids = new ArrayList<>();
		if (j.has("from") && j.get("from").isJsonObject()) {
			yst.append(node("from", j.getAsJsonObject("from")));
		}
		if (j.has("to") && j.get("to").isJsonArray()) {
			for (JsonElement e : j.getAsJsonArray("to")) {
				JsonObject t = e.getAsJsonObject();
				User u = user(str(t, "uid"));
				jids.add(!str(t, "jid").isEmpty() ? str(t, "jid") : u != null ? u.jid : "");
				yst.append(node("to", t));
			}
		}
		yst.append("<persistent>1</persistent></yst>");
		StringBuilder stanzas = new StringBuilder();
		for (String jid : jids) {
			if (!jid.isEmpty()) {
				stanzas.append("<message type='normal' id='m" + msg.msgId + "' to='" + attr(jid) + "'><subject>" + BackendServer.esc(str(j, "title"))
						+ "</subject><body>" + BackendServer.esc(str(j, "content")) + "</body>" + yst + "</message>");
			}
		}
		BackendServer.daemon(() -> sendAsGateway(stanzas.toString()));
	}

	static String node(String name, JsonObject o) {
		return "<" + name + " uid='" + attr(str(o, "uid")) + "' jid='" + attr(str(o, "jid")) + "' nickname='" + attr(str(o, "nickname")) + "'/>";
	}

	static String attr(String s) {
		return BackendServer.esc(s).replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** Logs the gateway account in on 127.0.0.1:5222 (SASL PLAIN, no TLS), sends the stanzas and leaves. */
	void sendAsGateway(String stanzas) throws IOException {
		String password = xmppPassword(0);
		registerXmpp("gateway", password);
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 5222), 3000);
			s.setSoTimeout(10000);
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			InputStream in = s.getInputStream();
			String open = "<?xml version='1.0'?><stream:stream to='" + xmppDomain + "' xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
			w.write(open);
			w.flush();
			readUntil(in, "</stream:features>");
			String plain = Base64.getEncoder().encodeToString(("\0gateway\0" + password).getBytes(StandardCharsets.UTF_8));
			w.write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
			w.flush();
			if (!readUntil(in, "/>").contains("<success")) {
				throw new IOException("gateway login refused");
			}
			w.write(open);
			w.flush();
			readUntil(in, "</stream:features>");
			w.write("<iq type='set' id='bind1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>gateway</resource></bind></iq>");
			w.flush();
			readUntil(in, "</iq>");
			w.write(stanzas + "</stream:stream>");
			w.flush();
			readUntil(in, "</stream:stream>");
		} catch (IOException e) {
			System.err.println("xmpp delivery failed: " + e);
		}
	}

	// ---------------------------------------------------------------- user centre

	synchronized BackendServer.Resp userCentre(BackendServer.Req r) {
		String p = r.path;
		if (!authOk(r)) {
			return BackendServer.json(BackendServer.reply("401", "登录已失效"));
		}
		if (p.startsWith("/box_api/integration/")) {
			return personal(r, p.substring("/box_api/integration/".length()));
		}
		User u = user(r.p("uid", ""));
		switch (p) {
		case "/box_api/userservice/anonymous/login": {
			User a = null;
			String mac = r.p("mac", "");
			for (User x : users.values()) {
				if (x.anonymous && !mac.isEmpty() && mac.equals(x.mac)) {
					a = x;
				}
			}
			if (a == null) {
				a = create(true, 0);
				a.mac = mac;
				a.nickName = "游客" + a.uid;
			}
			Map<String, Object> m = BackendServer.reply("0", "ok", "uid", a.uid, "jid", a.jid, "xmppCode", a.xmppCode, "defUid", a.defUid, "sk",
					newSession(a), "serviceAddrs", serviceAddrs());
			m.putAll(BackendServer.catalogue.boot());
			return BackendServer.json(m);
		}
		case "/box_api/userservice/taipan/mobile/validateCode":
		case "/box_api/userservice/auth/sendcode": {
			String phone = r.p("phoneNo", r.p("phone", ""));
			if (!phone.matches("1\\d{10}")) {
				return BackendServer.json(BackendServer.reply("1003", "手机号格式错误"));
			}
			outbox.put(phone, String.format("%06d", random.nextInt(1000000)));
			return BackendServer.json(BackendServer.reply("0", "验证码已发送"));
		}
		case "/box_api/userservice/taipan/findByPhone": {
			User f = byPhone(r.p("phoneNo", ""));
			return BackendServer.json(f == null ? BackendServer.reply("204", "该手机号未注册")
					: BackendServer.reply("0", "ok", "userInfo", BackendServer.map("uid", f.uid, "nickName", f.nickName, "phoneNo", f.phoneNo, "faceImg", f.faceImg)));
		}
		case "/box_api/userservice/registeruser":
		case "/box_api/userservice/user/login": {
			boolean register = p.endsWith("registeruser");
			String phone = r.p("username", r.p("phoneNo", ""));
			String code = r.p("validateCode", "");
			User known = byPhone(phone);
			if (register && known != null) {
				return BackendServer.json(BackendServer.reply("1002", "该手机号已注册"));
			}
			if (!register && known == null) {
				return BackendServer.json(BackendServer.reply("204", "该手机号未注册"));
			}
			if (code.isEmpty() || !code.equals(outbox.get(phone))) {
				return BackendServer.json(BackendServer.reply("1001", "验证码错误"));
			}
			outbox.remove(phone);
			User n = known;
			if (n == null) {
				n = create(false, 0);
				n.phoneNo = phone;
			}
			if (u != null && u.anonymous) {
				u.defUid = n.uid; // the device's anonymous user remembers who logged in on it
			}
			Map<String, Object> m = BackendServer.reply("0", register ? "注册成功" : "登录成功");
			m.putAll(userJson(n, true));
			m.put("sk", newSession(n));
			return BackendServer.json(m);
		}
		case "/box_api/userservice/update/userinfo":
			if (u == null) {
				return BackendServer.json(BackendServer.reply("404", "用户不存在"));
			}
			u.nickName = r.p("nickName", u.nickName);
			return BackendServer.json(BackendServer.reply("0", "修改成功"));
		case "/box_api/userservice/taipan/userInfo": {
			User t = user(r.p("oprUid", r.p("uid", "")));
			return BackendServer.json(t == null ? BackendServer.reply("404", "用户不存在")
					: BackendServer.reply("0", "ok", "userInfo", userJson(t, u != null && t.uid == u.uid)));
		}
		case "/box_api/userservice/taipan/update/faceImg": {
			// the image itself, or the URL of one uploaded to the media centre (field faceImg)
			User t = u;
			if (t == null || r.files.isEmpty() && r.p("faceImg") == null) {
				return BackendServer.json(BackendServer.reply("400", "上传失败"));
			}
			Map.Entry<String, byte[]> f = r.files.isEmpty() ? null : r.files.entrySet().iterator().next();
			t.faceImg = f == null ? r.p("faceImg") : BackendServer.store(USER_CENTRE, "face", t.uid + "-" + f.getKey(), f.getValue());
			return BackendServer.json(BackendServer.reply("0", t.faceImg, "faceImg", t.faceImg));
		}
		case "/box_api/userservice/findAuth": {
			List<Object> auths = new ArrayList<>();
			for (String id : r.p("oprUids", r.p("uid", "")).split(",")) {
				User t = user(id);
				if (t != null) {
					auths.add(BackendServer.map("uid", t.uid, "userAuth", t.userAuth, "newsAuth", t.newsAuth, "notifyAuth", t.notifyAuth, "advAuth",
							t.advAuth));
				}
			}
			return BackendServer.json(BackendServer.reply("0", "ok", "auths", auths));
		}
		case "/box_api/userservice/update/setting":
			if (u == null) {
				return BackendServer.json(BackendServer.reply("404", "用户不存在"));
			}
			u.userAuth = (int) (r.p("userAuth") == null ? u.userAuth : r.l("userAuth"));
			u.newsAuth = (int) (r.p("newsAuth") == null ? u.newsAuth : r.l("newsAuth"));
			u.notifyAuth = (int) (r.p("notifyAuth") == null ? u.notifyAuth : r.l("notifyAuth"));
			u.advAuth = (int) (r.p("advAuth") == null ? u.advAuth : r.l("advAuth"));
			return BackendServer.json(BackendServer.reply("0", "设置成功"));
		case "/box_api/singleAddScore":
			scores.add(new LinkedHashMap<>(r.params));
			return BackendServer.json(BackendServer.reply("0", "评分成功"));
		case "/box_api/userservice/taipan/upload/watching":
			if (u != null) {
				u.watching = "99".equals(r.p("type")) ? null : new LinkedHashMap<>(r.params);
			}
			return BackendServer.json(BackendServer.reply("0", "ok"));
		case "/box_api/userservice/taipan/friend/watching": {
			List<Object> infos = new ArrayList<>();
			for (String id : r.p("friendUids", "").split(",")) {
				User f = user(id);
				if (f != null && f.watching != null) {
					Map<String, Object> w = f.watching;
					infos.add(BackendServer.map("uid", f.uid, "deviceType", w.getOrDefault("deviceType", "MOBILE"), "programId", num(w.get("programId")),
							"programName", w.get("programName"), "type", num(w.get("type")), "second", num(w.get("second")), "programSeriesId",
							num(w.get("programSeriesId")), "channelUuid", w.get("channelUuid"), "catg", w.get("catg")));
				}
			}
			return BackendServer.json(BackendServer.reply("0", "ok", "friendInfos", infos));
		}
		default:
			if (p.startsWith("/box_api/userservice/taipan/faceImg/")) {
				User t = user(p.substring(p.lastIndexOf('/') + 1));
				return BackendServer.text(t == null ? "" : t.faceImg);
			}
			return null;
		}
	}

	static long num(Object o) {
		try {
			return o == null ? 0 : (long) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- collections, history

	BackendServer.Resp personal(BackendServer.Req r, String op) {
		User u = user(r.p("uid", r.p("pid", "")));
		if (u == null) {
			return op.equals("queryPersonalNatrul") ? BackendServer.json(BackendServer.reply("404", "用户不存在")) : BackendServer.text("0");
		}
		long now = System.currentTimeMillis() / 1000;
		String type = r.p("type", ""), id = r.p("objectid", "");
		switch (op) {
		case "addCollection":
		case "addWatchtvCollection": {
			u.collections.removeIf(c -> c.get("objectid").equals(id) && c.get("objecttype").equals(type.isEmpty() ? "vod" : type));
			Map<String, Object> c;
			if (op.equals("addCollection")) {
				c = BackendServer.map("objectid", id, "objecttype", r.p("objecttype", "vod"), "objectname", r.p("objectname", ""), "objectext",
						r.p("objectext", ""), "objecdirector", r.p("objecdirector", ""), "objecactor", r.p("objecactor", ""), "objectparam",
						r.p("objectparam", ""), "opertype", r.p("opertype", "collection"));
			} else {
				JsonObject t = object(r.p("titledata", "{}"));
				c = BackendServer.map("objectid", id, "objecttype", "watchtv", "objectname", str(t, "catgName"), "objectext", str(t, "img"), "objecdirector",
						str(t, "director"), "objecactor", str(t, "leading"), "objectparam", str(t, "clickRate"), "data", t.toString(), "templateid",
						r.p("templateid", ""));
			}
			c.put("dateLine", now);
			u.collections.add(0, c);
			return BackendServer.text("1");
		}
		case "queryCollection":
			return BackendServer.text(u.collections.stream().anyMatch(c -> c.get("objectid").equals(id) && c.get("objecttype").equals(type)) ? "1" : "0");
		case "batchQueryCollection":
		case "queryCollections": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : u.collections) {
				if (type.isEmpty() || type.equals("all") || type.equals(c.get("objecttype"))) {
					Map<String, Object> t = new LinkedHashMap<>(c);
					t.putIfAbsent("data", "");
					out.add(BackendServer.map("uid", u.uid, "title_data", t));
				}
			}
			return BackendServer.json(out);
		}
		case "deleteCollection":
			u.collections.removeIf(c -> c.get("objectid").equals(id) && (type.isEmpty() || c.get("objecttype").equals(type)));
			return BackendServer.text("1");
		case "addHistory": {
			u.history.removeIf(h -> h.get("objectid").equals(id) && h.get("type").equals(type));
			u.history.add(0, BackendServer.map("type", type, "objectid", id, "datePoint", r.p("datepoint", "0"), "detailsid", r.l("detailsid"),
					"watchtime", r.p("watchtime", ""), "templateId", r.p("templateid", ""), "titleData", r.p("titledata", "{}"), "dateline", now));
			return BackendServer.text("1");
		}
		case "queryHistory": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> h : u.history) {
				if (h.get("objectid").equals(id) && (type.isEmpty() || h.get("type").equals(type))) {
					out.add(BackendServer.map("type", h.get("type"), "objectid", id, "datePoint", h.get("datePoint"), "uid", u.uid, "detailsid",
							num(h.get("detailsid")), "titleData", h.get("titleData")));
				}
			}
			return out.isEmpty() ? BackendServer.text("0") : BackendServer.json(out);
		}
		case "queryBindAllHistory": {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> h : u.history) {
				if (type.isEmpty() || type.equals("all") || type.equals(h.get("type"))) {
					data.add(historyItem(u, h));
				}
			}
			return BackendServer.json(BackendServer.map("pHistory", BackendServer.map("data", data), "sHistory", BackendServer.map("data", List.of())));
		}
		case "deleteHistory":
			u.history.removeIf(h -> h.get("objectid").equals(id) && (type.isEmpty() || h.get("type").equals(type)));
			return BackendServer.text("1");
		case "queryPersonalNatrul": {
			User t = user(r.p("friendUid", r.p("uid", "")));
			if (t == null) {
				return BackendServer.json(BackendServer.reply("404", "用户不存在"));
			}
			int count = (int) Math.max(1, r.l("count"));
			Object[] rel = t.follows.get(u.uid);
			boolean hidden = t != u && (t.userAuth == 0 || rel != null && (int) rel[1] == 1);
			List<Object> hist = new ArrayList<>(), coll = new ArrayList<>();
			for (Map<String, Object> h : hidden ? List.<Map<String, Object>>of() : t.history) {
				if (hist.size() < count) {
					Map<String, Object> m = historyItem(t, h);
					m.put("epgId", h.get("objectid"));
					m.put("objtype", h.get("type"));
					m.put("templateId", num(h.get("templateId")));
					hist.add(m);
				}
			}
			for (Map<String, Object> c : t.collections) {
				if (coll.size() < count) {
					boolean tv = "watchtv".equals(c.get("objecttype"));
					Object title = tv ? c.get("data")
							: BackendServer.GSON.toJson(BackendServer.map("objecttype", c.get("objecttype"), "objectactionurl",
									BackendServer.catalogue.detailUrl((String) c.get("objectid")), "objecactor", c.get("objecactor"), "objectparam",
									c.get("objectparam"), "objectext", c.get("objectext"), "objectname", c.get("objectname"), "objecdirector",
									c.get("objecdirector"), "objectid", c.get("objectid"), "opertype", c.get("opertype"), "epgid", c.get("objectid"),
									"objectaction", "GetMoiveDetail", "boxuserid", ""));
					coll.add(BackendServer.map("uid", t.uid, "epgId", c.get("objectid"), "dateLine", c.get("dateLine"), "objtype", c.get("objecttype"),
							"titleData", title));
				}
			}
			return BackendServer.json(BackendServer.reply("0", "ok", "data", BackendServer.map("collectionList", coll, "historysList", hist)));
		}
		default:
			return null;
		}
	}

	Map<String, Object> historyItem(User u, Map<String, Object> h) {
		return BackendServer.map("type", h.get("type"), "objectid", h.get("objectid"), "datePoint", h.get("datePoint"), "uid", u.uid, "detailsid",
				num(h.get("detailsid")), "dateline", num(h.get("dateline")), "titleData", h.get("titleData"));
	}

	/** The JSON object in the text, or an empty one when the text is not one. */
	static JsonObject object(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	// ---------------------------------------------------------------- social service

	synchronized BackendServer.Resp social(BackendServer.Req r) {
		if (!authOk(r)) {
			return BackendServer.json(BackendServer.reply("401", "登录已失效"));
		}
		User u = user(r.p("uid", ""));
		if (u == null) {
			return BackendServer.json(BackendServer.reply("404", "用户不存在"));
		}
		User f = user(r.p("friendUid", ""));
		switch (r.path) {
		case "/socialservice/taipan/getUserFriendList": {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Long, Object[]> e : u.follows.entrySet()) {
				User x = users.get(e.getKey());
				Object[] back = x.follows.get(u.uid);
				list.add(BackendServer.map("name", x.nickName, "nickName", e.getValue()[0] == null ? x.nickName : e.getValue()[0], "uid", x.uid, "phoneNo",
						x.phoneNo, "faceImg", x.faceImg, "jid", x.jid, "type", 3, "authorType",
						x.userAuth == 0 || back != null && (int) back[1] == 1 ? 1 : 0, "friendAuthorType", e.getValue()[1]));
			}
			return BackendServer.json(BackendServer.reply("0", "ok", "users", list));
		}
		case "/socialservice/taipan/getUserAddrBooksList": {
			// registered users: 3 = already followed, 1 = can be added; address-book numbers without an account: 2 = invite
			List<Object> list = new ArrayList<>();
			for (User x : users.values()) {
				if (!x.anonymous && x != u) {
					list.add(BackendServer.map("name", x.nickName, "nickName", x.nickName, "phoneNo", x.phoneNo, "uid", x.uid, "faceImg", x.faceImg, "type",
							u.follows.containsKey(x.uid) ? 3 : 1));
				}
			}
			for (JsonObject c : contacts) {
				if (byPhone(c.get("phoneNo").getAsString()) == null) {
					list.add(BackendServer.map("name", str(c, "name"), "nickName", str(c, "name"), "phoneNo", str(c, "phoneNo"), "uid", 0, "faceImg", "", "type", 2));
				}
			}
			return BackendServer.json(BackendServer.reply("0", "ok", "result", list));
		}
		case "/socialservice/taipan/inviteFriend":
			return BackendServer.json(BackendServer.reply("0", "邀请已发送"));
		default:
			if (f == null || f == u || f.anonymous) {
				return BackendServer.json(BackendServer.reply("404", "用户不存在"));
			}
		}
		switch (r.path) {
		case "/socialservice/taipan/addUserFriend":
			u.follows.putIfAbsent(f.uid, new Object[] { null, 0 });
			return BackendServer.json(BackendServer.reply("0", "关注成功"));
		case "/socialservice/taipan/delUserFriend":
			u.follows.remove(f.uid);
			return BackendServer.json(BackendServer.reply("0", "已取消关注"));
		case "/socialservice/taipan/updateFriendAuthority":
		case "/socialservice/taipan/updateFriendNickname": {
			Object[] rel = u.follows.get(f.uid);
			if (rel == null) {
				return BackendServer.json(BackendServer.reply("403", "不是好友"));
			}
			if (r.path.endsWith("Authority")) {
				rel[1] = (int) r.l("authorType");
			} else {
				rel[0] = r.p("nickName", null);
			}
			return BackendServer.json(BackendServer.reply("0", "修改成功"));
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- message service

	synchronized BackendServer.Resp messages(BackendServer.Req r) {
		String uid = r.p("uid", "");
		switch (r.path) {
		case "/sendMessage": {
			Msg m = new Msg();
			m.json = object(new String(r.body, StandardCharsets.UTF_8));
			m.msgId = messages.size() + 1;
			m.time = System.currentTimeMillis();
			messages.add(m);
			deliverByXmpp(m);
			return BackendServer.json(BackendServer.reply("0", "发送成功", "msgId", String.valueOf(m.msgId)));
		}
		case "/message/history": {
			List<Object> inbox = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Msg m = messages.get(i);
				if (!m.deleted.contains(uid) && receivers(m).contains(uid)) {
					inbox.add(m);
				}
			}
			int num = (int) Math.max(1, r.p("num") == null ? 10 : r.l("num")), start = (int) Math.max(1, r.l("start"));
			List<Object> page = new ArrayList<>();
			for (Object o : inbox.subList(Math.min(inbox.size(), (start - 1) * num), Math.min(inbox.size(), start * num))) {
				Msg m = (Msg) o;
				page.add(BackendServer.map("msgId", String.valueOf(m.msgId), "title", str(m.json, "title"), "time", String.valueOf(m.time), "type",
						str(m.json, "type"), "to", m.json.get("to"), "from", m.json.get("from"), "read", m.read.contains(uid)));
			}
			return BackendServer.json(page);
		}
		case "/message/detail":
		case "/message/delete": {
			Msg m = null;
			for (Msg x : messages) {
				if (String.valueOf(x.msgId).equals(r.p("msgId", "")) && receivers(x).contains(uid)) {
					m = x;
				}
			}
			if (m == null) {
				return BackendServer.json(BackendServer.reply("404", "消息不存在"));
			}
			if (r.path.endsWith("delete")) {
				m.deleted.add(uid);
				return BackendServer.json(BackendServer.reply("0", "删除成功"));
			}
			m.read.add(uid);
			return BackendServer.json(BackendServer.map("msgId", String.valueOf(m.msgId), "title", str(m.json, "title"), "summary", str(m.json, "summary"),
					"type", str(m.json, "type"), "content", str(m.json, "content"), "time", String.valueOf(m.time), "from", m.json.get("from"), "to",
					m.json.get("to")));
		}
		default:
			return null;
		}
	}

	static Set<String> receivers(Msg m) {
		Set<String> out = new HashSet<>();
		if (m.json.has("to") && m.json.get("to").isJsonArray()) {
			m.json.getAsJsonArray("to").forEach(t -> out.add(str(t.getAsJsonObject(), "uid")));
		}
		return out;
	}

	// ---------------------------------------------------------------- media centre (ms-facade)

	synchronized BackendServer.Resp mediaCentre(BackendServer.Req r) {
		String op = r.path.substring("/yst-ms-facade/".length());
		String phone = r.p("phoneUid", r.p("phoneId", ""));
		String tv = r.p("tvAnonymousUid", "");
		switch (op) {
		case "ms_is_together":
		case "ms_update_phoneInfo": {
			JsonObject s = object(r.p("states", r.p("info", "{}")));
			String id = str(s, "typeId");
			if (!str(s, "type").equals("APP") && !id.isEmpty()) {
				Map<String, Object> t = tvs.computeIfAbsent(id, k -> BackendServer.map("tvAnonymousUid", k));
				t.put("tvName", str(s, "tvName"));
				t.put("jId", str(s, "jId"));
				t.put("jidAddr", str(s, "jIdAddr"));
				t.put("intranetIp", str(s, "intranetIp"));
			} else if (!id.isEmpty()) {
				phones.put(id, BackendServer.map("intranetIp", str(s, "intranetIp"), "ssid", str(s, "ssid")));
				String t = str(s, "tvAnonymousUid");
				if (!t.isEmpty() && str(s, "result").equals("true") && tvs.containsKey(t)) {
					relations.add(t + "|" + id);
					together.add(t + "|" + id);
				}
			}
			return BackendServer.json(BackendServer.reply("0", "ok"));
		}
		case "ms_enter_relation":
			if (!tvs.containsKey(tv)) {
				return BackendServer.json(BackendServer.reply("404", "电视不存在"));
			}
			relations.add(tv + "|" + phone);
			return BackendServer.json(BackendServer.reply("0", "ok"));
		case "ms_remove_relation":
			together.remove(tv + "|" + phone);
			return BackendServer.json(relations.remove(tv + "|" + phone) ? BackendServer.reply("0", "解除成功") : BackendServer.reply("404", "没有绑定该电视"));
		case "ms_get_tvList":
		case "ms_phone_screenProjection": {
			List<Object> list = new ArrayList<>();
			String ip = (String) phones.getOrDefault(phone, Map.of()).getOrDefault("intranetIp", "");
			for (String rel : relations) {
				Map<String, Object> t = tvs.get(rel.substring(0, rel.indexOf('|')));
				if (rel.endsWith("|" + phone)) {
					String state = sameNet(ip, (String) t.get("intranetIp")) || together.contains(rel) ? "TOGETHER_SAME_NET" : "TOGETHER_DIFF_NET";
					list.add(op.equals("ms_get_tvList")
							? BackendServer.map("userId", t.get("tvAnonymousUid"), "jId", t.get("jId"), "jidAddr", t.get("jidAddr"), "state", state, "tvName",
									t.get("tvName"))
							: BackendServer.map("tvAnonymousUid", t.get("tvAnonymousUid"), "intranetIp", t.get("intranetIp"), "jId", t.get("jId"), "jidAddr",
									t.get("jidAddr"), "tvName", t.get("tvName"), "state", state));
				}
			}
			Object message = op.equals("ms_get_tvList") ? list : BackendServer.map("isWiff", true, "intranetIp", ip, "devices", list);
			return BackendServer.json(BackendServer.reply("0", BackendServer.GSON.toJson(message)));
		}
		case "ms_get_phoneList": {
			List<Object> list = new ArrayList<>();
			for (String rel : relations) {
				if (rel.startsWith(tv + "|")) {
					String id = rel.substring(rel.indexOf('|') + 1);
					User u = user(id);
					list.add(BackendServer.map("userId", id, "nickName", u == null ? "" : u.nickName, "jId", u == null ? "" : u.jid, "jidAddr", xmppDomain));
				}
			}
			return BackendServer.json(BackendServer.reply("0", BackendServer.GSON.toJson(list)));
		}
		case "ms_make_qr_code": {
			String content = BackendServer.GSON.toJson(BackendServer.map("userid", r.p("userid", "")));
			int w = (int) Math.min(400, Math.max(16, r.l("width"))), h = (int) Math.min(400, Math.max(16, r.l("height")));
			String url = BackendServer.store(MEDIA_CENTRE, "qr", "qr-" + r.p("userid", "") + "-" + r.p("datapoint", "") + ".png",
					BackendServer.png(content, w, h, content));
			return BackendServer.json(BackendServer.reply("0", url));
		}
		case "ms_selfFile_upload": {
			if (r.files.isEmpty()) {
				return BackendServer.json(BackendServer.reply("400", "没有文件"));
			}
			Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
			return BackendServer.json(BackendServer.reply("0", BackendServer.store(MEDIA_CENTRE, r.p("type", "file"), phone + "-" + f.getKey(), f.getValue())));
		}
		default:
			return null;
		}
	}

	/** Same LAN: the first three parts of the IPv4 addresses match. */
	static boolean sameNet(String a, String b) {
		return a != null && b != null && a.lastIndexOf('.') > 0 && b.lastIndexOf('.') > 0
				&& a.substring(0, a.lastIndexOf('.')).equals(b.substring(0, b.lastIndexOf('.')));
	}
}
