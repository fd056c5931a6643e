// Stand-in for the backend's programme catalogue: VOD guide (guide.example:8080), search
// (catalog.example:8080), kandian and live guide (tv-guide.example:8080), the box's live guide
// (epg.example:7070) and the personal watch lists (personal-guide.example:8080). Read from
// data/catalogue.json, kandian.json, live.json and watchlist.json; day schedules are computed from
// today's date (the JVM's time zone), a week around it. Image and video URLs point at this server.

import com.google.gson.*;

import java.text.SimpleDateFormat;
import java.time.*;
import java.util.*;

@SuppressWarnings("unchecked")
public class Catalogue {

	static final String GUIDE = "http://guide.example:8080", TV_GUIDE = "http://tv-guide.example:8080", BOX_GUIDE = "http://epg.example:7070";
	final JsonObject boot;
	final JsonArray categories, series, recommend, assorts, kandian, channels;
	final JsonObject watchlist;
	final int slotMinutes;

	Catalogue(JsonObject cat, JsonObject kd, JsonObject live, JsonObject wl) {
		boot = cat.getAsJsonObject("boot");
		categories = cat.getAsJsonArray("categories");
		series = new JsonArray();
		for (JsonElement e : cat.getAsJsonArray("series")) {
			// "copies": n stands for n series of that name numbered 1..n, ids id+1..id+n
			int n = e.getAsJsonObject().has("copies") ? e.getAsJsonObject().get("copies").getAsInt() : 0;
			for (int i = n == 0 ? 0 : 1; i <= n; i++) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				if (n > 0) {
					c.addProperty("id", String.valueOf(Integer.parseInt(s(e, "id")) + i));
					c.addProperty("name", s(e, "name") + i);
				}
				series.add(c);
			}
		}
		recommend = cat.getAsJsonArray("recommend");
		assorts = kd.getAsJsonArray("assorts");
		kandian = kd.getAsJsonArray("series");
		channels = live.getAsJsonArray("channels");
		slotMinutes = live.get("slotMinutes").getAsInt();
		watchlist = wl;
	}

	/** The boot values the launcher keeps in prefs (epg, epgId, recommend, live, liveId, liveDomain). */
	Map<String, Object> boot() {
		return BackendServer.GSON.fromJson(boot, LinkedHashMap.class);
	}

	BackendServer.Resp serve(BackendServer.Req r) {
		String p = r.path;
		int page = (int) Math.max(1, r.l("pageNumber")), size = (int) Math.max(1, r.p("pageSize") == null ? 100 : r.l("pageSize"));
		switch (r.host + p) {
		// ------------------------------------------------ VOD guide
		case "guide.example/epg/web/3.0/getcatgitemlist.json":
		case "guide.example/epg/web/3.0/getcatgiteminfo.json": {
			String id = r.p("catgItemId", "-1");
			List<Object> items = new ArrayList<>();
			for (JsonElement e : categories) {
				JsonObject c = e.getAsJsonObject();
				if (id.equals("1") || id.equals("-1")) {
					items.add(BackendServer.map("id", s(c, "id"), "name", s(c, "name"), "title", s(c, "title")));
				} else if (s(c, "id").equals(id)) {
					for (JsonElement sub : c.getAsJsonArray("subs")) {
						items.add(BackendServer.map("id", s(sub, "id"), "name", s(sub, "name"), "title", s(c, "title")));
					}
				}
			}
			return BackendServer.json(BackendServer.map("pageSize", size, "pageNumber", page, "count", items.size(), "catgItems", pageOf(items, page, size)));
		}
		case "guide.example/epg/web/program!getMovieList.json": {
			List<Object> items = new ArrayList<>();
			for (JsonElement e : series) {
				if (e.getAsJsonObject().getAsJsonArray("catg").contains(new JsonPrimitive(r.p("catgItemId", "")))) {
					items.add(BackendServer.map("id", s(e, "id"), "name", s(e, "name"), "imgUrl_s", poster(s(e, "id"))));
				}
			}
			return BackendServer.json(BackendServer.map("pageSize", size, "pageNumber", page, "count", items.size(), "programSeries", pageOf(items, page, size)));
		}
		case "guide.example/yst-epg/web/program!getMicVideosList.action": {
			JsonObject x = vod(r.p("programSeriesId", ""));
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> src : x == null ? List.<Map<String, Object>>of() : sources(x)) {
				items.add(BackendServer.map("id", src.get("id"), "name", src.get("name"), "imgUrl_s", poster(s(x, "id")), "actionURL", src.get("actionURL")));
			}
			return BackendServer.json(BackendServer.map("count", items.size(), "programSeries", items));
		}
		case "guide.example/epg/web/3.0/movieDetail.json": {
			JsonObject x = vod(r.p("programSeriesId", ""));
			if (x == null) {
				return null;
			}
			Map<String, Object> m = BackendServer.map("id", s(x, "id"), "name", s(x, "name"), "length", s(x, "length"), "cpcode", "standin", "programCount",
					String.valueOf(x.getAsJsonArray("episodes").size()));
			for (String k : new String[] { "programClass", "zone", "actor", "director", "releaseDate", "information", "definition" }) {
				m.put(k, s(x, k));
			}
			m.put("picurl", poster(s(x, "id")));
			m.put("relationlist", related(x));
			m.put("sources", sources(x));
			return BackendServer.json(m);
		}
		case "guide.example/yst-epg/web/program!getMovieDetailByDefinition.action": {
			// the same detail as movieDetail.json, as XML (the banner's actionURL)
			JsonObject x = vod(r.p("programSeriesId", ""));
			if (x == null) {
				return null;
			}
			StringBuilder b = new StringBuilder("<Service><Program>");
			for (String k : new String[] { "id", "name", "length", "programClass", "zone", "actor", "director", "releaseDate", "information",
					"definition" }) {
				b.append(tag(k, s(x, k)));
			}
			b.append(tag("type", s(x, "title"))).append(tag("cpcode", "standin")).append(tag("picurl", poster(s(x, "id"))));
			b.append(tag("programCount", String.valueOf(x.getAsJsonArray("episodes").size()))).append(tag("relationlist", related(x))).append("<Sources>");
			for (Map<String, Object> src : sources(x)) {
				b.append("<source>");
				src.forEach((k, v) -> b.append(tag(k, String.valueOf(v))));
				b.append("</source>");
			}
			return BackendServer.xml(b.append("</Sources></Program></Service>").toString());
		}
		case "guide.example/epg/web/3.0/recommend.xml": {
			StringBuilder b = new StringBuilder("<Service><Menus>");
			for (JsonElement id : recommend) {
				if (id.isJsonObject()) { // a banner of another kind, with its own action
					b.append("<menu>").append(tag("id", s(id, "id"))).append(tag("name", s(id, "name"))).append(tag("action", s(id, "action")));
					b.append(tag("actionURL", s(id, "actionURL"))).append(tag("image", GUIDE + "/img/banner-" + s(id, "id") + ".png")).append("</menu>");
					continue;
				}
				JsonObject x = vod(id.getAsString());
				b.append("<menu>").append(tag("id", s(x, "id"))).append(tag("name", s(x, "name"))).append(tag("action", "GetMoiveDetail"));
				b.append(tag("actionURL", GUIDE + "/yst-epg/web/program!getMovieDetailByDefinition.action?programSeriesId=" + s(x, "id")));
				b.append(tag("image", GUIDE + "/img/banner-" + s(x, "id") + ".png")).append("</menu>");
			}
			return BackendServer.xml(b.append("</Menus></Service>").toString());
		}
		// ------------------------------------------------ search
		case "catalog.example/yst-search/program!getSearchProgramSerialListByKeywordXML.action": {
			String kw = r.p("keyword", "").trim().toLowerCase(Locale.ROOT);
			List<JsonObject> hits = new ArrayList<>();
			for (JsonElement e : series) {
				JsonObject x = e.getAsJsonObject();
				String text = (s(x, "name") + "|" + s(x, "actor") + "|" + s(x, "director") + "|" + s(x, "programClass")).toLowerCase(Locale.ROOT);
				if (!kw.isEmpty() && text.contains(kw)) {
					hits.add(x);
				}
			}
			int from = (int) Math.min(hits.size(), r.l("startnum")), n = (int) Math.max(1, r.l("size"));
			SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuilder b = new StringBuilder("<Service>").append(tag("Total", String.valueOf(hits.size()))).append("<ResultList>");
			for (JsonObject x : hits.subList(from, Math.min(hits.size(), from + n))) {
				b.append("<Result>").append(tag("seriesId", s(x, "id"))).append(tag("name", s(x, "name"))).append(tag("type", s(x, "title")));
				b.append(tag("classType", s(x, "programClass"))).append(tag("createDate", rfc.format(java.sql.Date.valueOf(s(x, "releaseDate")))));
				b.append(tag("action", "GetMoiveDetail")).append(tag("actionUrl", detailUrl(s(x, "id")))).append(tag("picurl", poster(s(x, "id"))));
				b.append(tag("director", s(x, "director"))).append(tag("leadingrole", s(x, "actor"))).append(tag("desc", s(x, "information")));
				b.append(tag("definition", s(x, "definition"))).append("</Result>");
			}
			return BackendServer.xml(b.append("</ResultList></Service>").toString());
		}
		// ------------------------------------------------ kandian and live guide
		case "tv-guide.example/zalritix-lvoms-epg/epg/getAssortCatgs.shtml": {
			JsonArray out = assorts.deepCopy();
			for (JsonElement e : out) {
				JsonObject a = e.getAsJsonObject();
				a.addProperty("backimg", TV_GUIDE + "/img/assort-" + s(a, "assortId") + ".png");
				for (JsonElement sub : a.getAsJsonArray("assortList")) {
					sub.getAsJsonObject().addProperty("img", TV_GUIDE + "/img/assort-" + s(sub, "assortId") + ".png");
					sub.getAsJsonObject().addProperty("newImg", TV_GUIDE + "/img/assort-new-" + s(sub, "assortId") + ".png");
				}
			}
			return BackendServer.json(out);
		}
		case "tv-guide.example/zalritix-lvoms-epg/epg/getNewPrograms.shtml":
		case "tv-guide.example/zalritix-lvoms-epg/epg/getProgramsByCatg.shtml": {
			List<Object> hits = new ArrayList<>();
			for (JsonElement e : kandian) {
				boolean hit = p.endsWith("getNewPrograms.shtml")
						? r.p("uuid") != null ? s(e, "uuid").equals(r.p("uuid")) : s(e, "actionType").equals(r.p("actionType", ""))
						: s(e, "catgId").equals(r.p("catgId", "")) || s(e, "assort").equals(r.p("catgId", ""));
				if (hit) {
					hits.add(content(e.getAsJsonObject()));
				}
			}
			int limit = (int) Math.max(1, r.p("limit") == null ? 40 : r.l("limit"));
			return BackendServer.json(BackendServer.map("catgTotalLength", hits.size(), "content", pageOf(hits, (int) Math.max(1, r.l("start")), limit)));
		}
		case "tv-guide.example/zalritix-lvoms-epg/epg/getProgramsBySeries.shtml": {
			JsonObject k = kandian(r.p("catgId", ""));
			return k == null ? null : BackendServer.json(content(k));
		}
		case "tv-guide.example/zalritix-lvoms-epg/epg/personal/getPersonalPrograms.shtml": {
			if (r.p("channelUuid") == null) {
				JsonObject k = kandian(r.p("catgId", ""));
				return k == null ? null : BackendServer.json(content(k));
			}
			long at = r.l("startTime"), unit = at > 100_000_000_000L ? 1000 : 1;
			for (Map<String, Object> day : days(r.p("channelUuid"), false)) {
				for (Object o : (List<?>) day.get("programs")) {
					Map<?, ?> prog = (Map<?, ?>) o;
					if ((long) prog.get("startTime") <= at / unit && at / unit < (long) prog.get("endTime")) {
						return BackendServer.json(BackendServer.map("uuid", r.p("channelUuid"), "programId", String.valueOf(prog.get("programId")), "programName",
								prog.get("programName"), "startTime", String.valueOf((long) prog.get("startTime") * unit), "endTime",
								String.valueOf((long) prog.get("endTime") * unit), "playUrl", prog.get("programUrl")));
					}
				}
			}
			return BackendServer.text(""); // nothing on at that time: an empty answer
		}
		case "tv-guide.example/zalritix-lvoms-epg/epg/getServerTime.shtml":
			return BackendServer.json(List.of(BackendServer.map("serverTime", String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0))));
		case "tv-guide.example/zalritix-lvoms-epg/epg/getChannels.shtml": {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : channels) {
				out.add(BackendServer.map("no", e.getAsJsonObject().get("no").getAsInt(), "channelName", s(e, "channelName"), "logo",
						TV_GUIDE + "/img/logo-" + s(e, "uuid") + ".png", "uuid", s(e, "uuid"), "urlid", s(e, "urlid"), "usable", 1));
			}
			return BackendServer.json(out);
		}
		case "tv-guide.example/zalritix-lvoms-epg/epg/getAllDayPrograms.shtml":
		case "epg.example/lvoms-epg/epg/getAllDayPrograms.shtml":
			return BackendServer.json(days(r.p("uuid", ""), r.host.equals("epg.example")));
		// ------------------------------------------------ watch lists
		case "personal-guide.example/yst-ppl-interface/personal/getProgramList":
			return BackendServer.json(watchlist(r.p("userId", ""), r.p("type", "1")));
		default:
			return null;
		}
	}

	static String s(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	static String tag(String name, String text) {
		return "<" + name + ">" + BackendServer.esc(text) + "</" + name + ">";
	}

	static <T> List<T> pageOf(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	JsonObject vod(String id) {
		for (JsonElement e : series) {
			if (s(e, "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject kandian(String catgId) {
		for (JsonElement e : kandian) {
			if (s(e, "catgId").equals(catgId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String poster(String id) {
		return GUIDE + "/img/vod-" + id + ".png";
	}

	String detailUrl(String id) {
		return GUIDE + "/epg/web/3.0/movieDetail.json?programSeriesId=" + id + "&templateId=" + s(boot, "epgId");
	}

	/** Related programmes (relationlist): up to 5 other series of its top category, as the players' video list (id, displayName). */
	String related(JsonObject x) {
		List<Object> out = new ArrayList<>();
		for (JsonElement e : series) {
			if (out.size() < 5 && !s(e, "id").equals(s(x, "id")) && e.getAsJsonObject().getAsJsonArray("catg").get(0).equals(x.getAsJsonArray("catg").get(0))) {
				out.add(BackendServer.map("id", Integer.parseInt(s(e, "id")), "displayName", s(e, "name")));
			}
		}
		return BackendServer.GSON.toJson(out);
	}

	/** One play source per episode; fileSize is the size of the placeholder served at actionURL. */
	List<Map<String, Object>> sources(JsonObject x) {
		List<Map<String, Object>> out = new ArrayList<>();
		JsonArray eps = x.getAsJsonArray("episodes");
		for (int i = 0; i < eps.size(); i++) {
			String id = s(x, "id") + "-" + (i + 1);
			out.add(BackendServer.map("id", id, "name", eps.get(i).getAsString(), "actionURL", GUIDE + "/media/vod-" + id + ".mp4", "action", "play",
					"fileSize", String.valueOf(BackendServer.tinyMp4().length)));
		}
		return out;
	}

	static long dayStart(int offset) {
		return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** A kandian series as KandianContent: one programme a day at 20:00, the last one yesterday. */
	Map<String, Object> content(JsonObject k) {
		String id = s(k, "catgId");
		JsonArray names = k.getAsJsonArray("programes");
		List<Object> progs = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			long start = dayStart(i - names.size()) + 20 * 3600;
			String pid = id + String.format("%02d", i + 1);
			progs.add(BackendServer.map("programId", pid, "programName", names.get(i).getAsString(), "programUrl", TV_GUIDE + "/media/kd-" + pid + ".mp4",
					"programMobileUrl", TV_GUIDE + "/media/kd-" + pid + "-m.mp4", "startTime", String.valueOf(start), "endTime",
					String.valueOf(start + 1800), "seriesNum", String.valueOf(i + 1), "smallimg", TV_GUIDE + "/img/kd-" + pid + ".png", "urlType", "vod",
					"uuid", s(k, "uuid")));
		}
		Map<String, Object> m = BackendServer.map("catgId", Integer.parseInt(id), "catgName", s(k, "catgName"), "orderType", "0", "programOrder", k.has("programOrder") ? s(k, "programOrder") : "0",
				"img", TV_GUIDE + "/img/kd-" + id + ".png", "smallLogo", TV_GUIDE + "/img/kd-logo-" + id + ".png", "newImg",
				TV_GUIDE + "/img/kd-new-" + id + ".png", "clickRate", s(k, "clickRate"), "lastUpdate", String.valueOf(dayStart(-1) + 20 * 3600),
				"updateTime", String.valueOf(dayStart(-1) + 20 * 3600), "actionUrl", "");
		for (String key : new String[] { "director", "leading", "year", "tag", "desc" }) {
			m.put(key, s(k, key));
		}
		m.put("programes", progs);
		return m;
	}

	/**
	 * A week of day schedules (today - 3 .. today + 3) of one channel: its programme names in turn, one
	 * every slotMinutes from midnight. urlType: "play" now on air, "none" not begun, "lookback" over.
	 */
	List<Map<String, Object>> days(String uuid, boolean box) {
		JsonObject ch = null;
		for (JsonElement e : channels) {
			if (s(e, "uuid").equals(uuid)) {
				ch = e.getAsJsonObject();
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		if (ch == null) {
			return out;
		}
		String base = box ? BOX_GUIDE + "/media/box-" : TV_GUIDE + "/media/";
		long now = System.currentTimeMillis() / 1000;
		JsonArray names = ch.getAsJsonArray("programmes");
		for (int d = -3; d <= 3; d++) {
			long day = dayStart(d), next = dayStart(d + 1);
			List<Object> progs = new ArrayList<>();
			for (int slot = 0; day + slot * slotMinutes * 60L < next; slot++) {
				long start = day + slot * slotMinutes * 60L, end = Math.min(next, start + slotMinutes * 60L);
				String name = names.get(slot % names.size()).getAsString();
				String type = now >= end ? "lookback" : now >= start ? "play" : "none";
				String url = type.equals("play") ? base + "live-" + uuid + ".mp4" : type.equals("lookback") ? base + "lookback-" + uuid + "-" + start + ".mp4" : "";
				progs.add(BackendServer.map("programId", ch.get("no").getAsInt() * 1_000_000 + (int) (day / 86400 % 10000) * 100 + slot, "programName", name,
						"startTime", start, "endTime", end, "programUrl", url, "urlType", type, "des", name + " - " + s(ch, "channelName"), "desImg",
						TV_GUIDE + "/img/prog-" + uuid + "-" + slot + ".png"));
			}
			out.add(BackendServer.map("playDate", day, "programs", progs));
		}
		return out;
	}

	/**
	 * type 1 personalList and 2 recommendList from data (a kandian item's slot -1 is the one on air now); 3 friendWatchList
	 * from the VOD history of the users userId follows.
	 */
	Map<String, Object> watchlist(String userId, String type) {
		List<Object> items = new ArrayList<>();
		if (type.equals("3")) {
			Map<String, List<Accounts.User>> byProgramme = new LinkedHashMap<>();
			Accounts acc = BackendServer.accounts;
			synchronized (acc) {
				Accounts.User me = acc.user(userId);
				for (Long f : me == null ? Set.<Long>of() : me.follows.keySet()) {
					Accounts.User friend = acc.users.get(f);
					for (Map<String, Object> h : friend.history) {
						if ("vod".equals(h.get("type")) && vod((String) h.get("objectid")) != null) {
							byProgramme.computeIfAbsent((String) h.get("objectid"), k -> new ArrayList<>()).add(friend);
						}
					}
				}
			}
			byProgramme.forEach((id, friends) -> {
				List<String> ids = new ArrayList<>();
				friends.forEach(u -> ids.add(String.valueOf(u.uid)));
				Map<String, Object> item = vodItem(vod(id), friends.get(0).nickName + "看过");
				item.put("userIds", String.join(",", ids));
				item.put("friendIds", String.join(",", ids));
				items.add(item);
			});
			return BackendServer.map("friendWatchList", items);
		}
		String key = type.equals("2") ? "recommendList" : "personalList";
		for (JsonElement e : watchlist.getAsJsonArray(key)) {
			JsonObject w = e.getAsJsonObject();
			if (w.has("vod")) {
				items.add(vodItem(vod(s(w, "vod")), s(w, "reason")));
				continue;
			}
			JsonObject k = kandian(s(w, "kandian"));
			Map<?, ?> day = days(s(k, "uuid"), false).get(3 + w.get("day").getAsInt());
			int slot = w.get("slot").getAsInt();
			slot = slot >= 0 ? slot : (int) ((System.currentTimeMillis() / 1000 - dayStart(0)) / (slotMinutes * 60L));
			Map<?, ?> prog = (Map<?, ?>) ((List<?>) day.get("programs")).get(slot);
			items.add(BackendServer.map("userIds", userId, "programSeriesId", s(k, "catgId"), "programSeriesName", prog.get("programName"), "categoryId",
					s(k, "assort"), "setNumber", "", "chennelUuid", s(k, "uuid"), "startTime", (long) prog.get("startTime") * 1000, "endTime",
					(long) prog.get("endTime") * 1000, "posterAddr", TV_GUIDE + "/img/kd-" + s(k, "catgId") + ".png", "leadingRole", s(k, "leading"),
					"director", s(k, "director"), "reason", s(w, "reason"), "contentType", "watchtv", "friendIds", ""));
		}
		return BackendServer.map(key, items);
	}

	Map<String, Object> vodItem(JsonObject x, String reason) {
		return BackendServer.map("userIds", "", "programSeriesId", s(x, "id"), "programSeriesName", s(x, "name"), "categoryId",
				x.getAsJsonArray("catg").get(0).getAsString(), "setNumber", String.valueOf(x.getAsJsonArray("episodes").size()), "chennelUuid", "",
				"startTime", 0L, "endTime", 0L, "posterAddr", poster(s(x, "id")), "leadingRole", s(x, "actor"), "director", s(x, "director"), "reason",
				reason, "contentType", "vod", "friendIds", "");
	}
}
