// Stands in for every server the app talks to: news, complaint, consumer, upload, weather and image hosts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
	private static boolean started;
	private static JSONObject news, weather;
	private static JSONArray categories;
	private static final Map<String, JSONObject> byId = new HashMap<>();
	private static final Map<String, List<JSONObject>> byColumn = new HashMap<>();
	private static List<JSONObject> complaints, reviews, comments, sugs;
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final String UTF8 = "UTF-8";

	private StubServer() {
	}

	public static synchronized void start() {
		if (started) return;
		started = true;
		try {
			load();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			s.createContext("/", StubServer::handle);
			s.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> s.stop(0)));
		} catch (BindException e) {
			System.err.println("stub server: 127.0.0.1:80 is taken, using the server already there");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		start();
	}

	private static JSONObject read(String name) throws Exception {
		File f = new File(System.getProperty("stubs.dir", "stubs"), "data/" + name);
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static void load() throws Exception {
		news = read("news.json");
		JSONArray cols = news.getJSONArray("columns");
		for (int i = 0; i < cols.length(); i++) {
			JSONObject c = cols.getJSONObject(i);
			List<JSONObject> l = list(c.getJSONArray("news"));
			for (JSONObject n : l) {
				n.put("col", c.getString("id")).put("from", c.getString("from"));
				byId.put(n.getString("id"), n);
			}
			byColumn.put(c.getString("id"), l);
		}
		JSONObject c = read("complaints.json");
		complaints = list(c.getJSONArray("complaints"));
		for (JSONObject o : complaints) o.put("path", "/complainShow.jsp?complainId=" + o.getString("complainId"));
		reviews = list(c.getJSONArray("reviews"));
		c = read("consumer.json");
		comments = list(c.getJSONArray("comments"));
		sugs = list(c.getJSONArray("suggestions"));
		categories = c.getJSONArray("categories");
		weather = read("weather.json");
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF8));
		}
		return m;
	}

	private static void handle(HttpExchange x) {
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			String p = x.getRequestURI().getRawPath();
			Map<String, String> q = form(x.getRequestURI().getRawQuery());
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				q.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			Object r = route(p, q, body);
			if (r instanceof JSONObject) send(x, 200, "application/json; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
			else if (r instanceof Object[]) send(x, 200, (String) ((Object[]) r)[0], (byte[]) ((Object[]) r)[1]);
			else send(x, 404, "text/plain; charset=UTF-8", ("no such thing: " + p).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static Object route(String p, Map<String, String> q, byte[] body) throws Exception {
		if (p.startsWith("/news/")) return news(p.substring(6), q);
		if (p.endsWith("/ComplainServlet")) return complain(q);
		if (p.equals("/service.aspx")) return consumer(q);
		if (p.equals("/UploadService.svc/upload")) {
			String name = "upload/u" + (uploads.size() + 1) + (body.length > 1 && body[1] == 'P' ? ".png" : ".jpg");
			uploads.put(name, body);
			return o("uploadResult", name);
		}
		if (p.startsWith("/CtrlOut/") && uploads.containsKey(p.substring(9))) {
			byte[] b = uploads.get(p.substring(9));
			return new Object[] {b.length > 1 && b[1] == 'P' ? "image/png" : "image/jpeg", b};
		}
		if (p.equals("/data/")) {
			JSONArray w = weather.optJSONArray(String.valueOf(q.get("areaid")));
			if (w == null) return null;
			JSONArray f1 = new JSONArray();
			for (int d = 0; d < w.length(); d++) {
				JSONObject day = new JSONObject();
				for (int k = 0; k < 9; k++) day.put("f" + (char) ('a' + k), w.getJSONArray(d).getString(k));
				f1.put(day);
			}
			return o("f", o("f1", f1));
		}
		// Any path ending in .png or .jpg gets a 16x16 PNG filled with one colour taken from the
		// path's hash, even for .jpg names. A real image host would instead send the stored
		// picture in its own format.
		if (p.endsWith(".png") || p.endsWith(".jpg")) return new Object[] {"image/png", png(p)};
		return null;
	}

	// ---- news server ----

	private static Object news(String op, Map<String, String> q) throws Exception {
		String img = news.getString("img");
		switch (op) {
		case "getColumnList": {
			List<JSONObject> l = byColumn.getOrDefault(q.get("columnID"), Collections.emptyList());
			JSONArray pics = new JSONArray(), data = new JSONArray();
			if (q.get("sinceId") == null && !l.isEmpty()) {
				for (JSONObject n : l.subList(0, Math.min(3, l.size())))
					pics.put(o("pictureUrl", img + n.getString("id") + "_p.png", "pictureTitle", n.getString("title"), "newsId", n.getString("id"), "url", "", "type", n.getString("type")));
				JSONObject ad = news.getJSONObject("advert");
				pics.put(o("pictureUrl", img + "ad_" + q.get("columnID") + ".png", "pictureTitle", ad.getString("title"), "newsId", "", "url", ad.getString("url"), "type", "0"));
			}
			for (JSONObject n : after(l, q.get("sinceId"), "id", num(q.get("count"), 10))) data.put(item(n));
			return o("picture", pics, "data", data);
		}
		case "getNewscontent":
		case "getImagesList": {
			JSONObject n = byId.get(q.get("titleId"));
			if (n == null) return null;
			List<JSONObject> l = byColumn.get(n.getString("col"));
			int at = l.indexOf(n);
			String id = n.getString("id"), t = n.getString("title"), a = n.getString("abs");
			String content;
			if (n.getInt("type") == 3)
				content = img + id + ".png<VIDEO>" + news.getString("video") + id + ".mp4<VIDEO>" + n.getString("from") + "讯 " + a;
			else
				content = "<strong>" + a + "<strong>\n" + (op.equals("getImagesList") ? "" : "<IMG>" + img + id + ".png<center>" + t + "<IMG>\n") + n.getString("from") + "讯 " + a + "\n本网将持续关注。";
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - at * 7200000L));
			JSONArray ab = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				JSONObject r = l.get((at + i) % l.size());
				ab.put(o("title", r.getString("title"), "titleId", r.getString("id"), "type", r.getString("type")));
			}
			JSONObject reply = o("news", o("title", t, "url", news.getString("page") + id, "pubTime", time, "comeAddress", n.getString("from"), "content", content), "abnews", ab);
			if (op.equals("getImagesList")) {
				JSONArray caps = n.optJSONArray("pics"), pics = new JSONArray();
				if (caps == null) pics.put(o("pictureUrl", img + id + ".png", "pictureContent", t));
				else for (int i = 0; i < caps.length(); i++) pics.put(o("pictureUrl", img + id + "_" + (i + 1) + ".png", "pictureContent", caps.getString(i)));
				reply.put("picture", pics);
			}
			return reply;
		}
		case "getThematicList": {
			JSONObject n = byId.get(q.get("subjectId"));
			if (n == null || !n.has("parts")) return null;
			JSONArray parts = n.getJSONArray("parts"), data = new JSONArray();
			for (int i = 0; i < parts.length(); i++) {
				int type = parts.getJSONArray(i).getInt(1);
				JSONArray items = new JSONArray();
				for (JSONObject m : byColumn.get(n.getString("col")))
					if (m.getInt("type") == type) items.put(item(m));
				data.put(o("subject_part_name", parts.getJSONArray(i).getString(0), "subject_type", String.valueOf(type), "subject_news", items));
			}
			return o("news", o("newsimg", img + n.getString("id") + ".png", "newstitle", n.getString("title"), "newsid", n.getString("id"), "newstype", n.getString("type")),
					"news_abstract", n.getString("abs"), "news_data", data);
		}
		case "SearchNews": {
			String k = q.getOrDefault("content", "").trim();
			JSONArray r = new JSONArray();
			for (List<JSONObject> l : byColumn.values())
				for (JSONObject n : l)
					if (!k.isEmpty() && (n.getString("title").contains(k) || n.getString("abs").contains(k)))
						r.put(o("title", n.getString("title"), "newsAbstract", n.getString("abs"), "newsId", n.getString("id"), "img", img + n.getString("id") + ".png", "type", n.getString("type")));
			return o("news", r);
		}
		case "PushHistoryServlet": {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long now = System.currentTimeMillis(), dayMs = 86400000L;
			List<JSONObject> all = new ArrayList<>();
			JSONArray push = news.getJSONArray("push");
			for (int i = 0; i < push.length(); i++) {
				JSONArray e = push.getJSONArray(i);
				long t = full.parse(day.format(new Date(now - e.getInt(1) * dayMs)) + " " + e.getString(2)).getTime();
				JSONObject n = byId.get(e.getString(0));
				all.add(o("title", n.getString("title"), "newsId", n.getString("id"), "img", img + n.getString("id") + ".png", "pushTime", full.format(new Date(Math.min(t, now))), "type", n.getString("type")));
			}
			all.sort((a, b) -> b.optString("pushTime").compareTo(a.optString("pushTime")));
			String today = day.format(new Date(now)), yesterday = day.format(new Date(now - dayMs));
			JSONArray t = new JSONArray(), y = new JSONArray(), e = new JSONArray();
			for (JSONObject n : after(all, q.get("sinceId"), "newsId", 8)) {
				String d = n.getString("pushTime").substring(0, 10);
				(d.equals(today) ? t : d.equals(yesterday) ? y : e).put(n);
			}
			return o("today", t, "yesterday", y, "earlier", e);
		}
		case "takePart": {
			JSONArray v = news.getJSONObject("videos").optJSONArray(String.valueOf(q.get("takePartId"))), r = new JSONArray();
			for (int i = 0; v != null && i < v.length(); i++) {
				String id = v.getJSONArray(i).getString(0);
				r.put(o("newsId", id, "videoUrl", news.getString("video") + id + ".mp4", "videoPic", img + id + ".png", "videoTitle", v.getJSONArray(i).getString(1)));
			}
			return o("videos", r);
		}
		case "getVersion":
			return o("version", news.getString("version"));
		// The package served here is a zip holding only one empty AndroidManifest.xml entry. A
		// real Android package also carries a binary manifest and compiled classes.
		case "News.apk": {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			}
			return new Object[] {"application/vnd.android.package-archive", b.toByteArray()};
		}
		}
		return null;
	}

	private static JSONObject item(JSONObject n) throws Exception {
		String img = news.getString("img") + n.getString("id"), two = n.getInt("type") == 2 ? img : null;
		return o("title", n.getString("title"), "newsAbstract", n.getString("abs"), "newsId", n.getString("id"), "type", n.getString("type"), "typeUp", n.getString("up"),
				"img", img + ".png", "img1", two == null ? "" : two + "_1.png", "img2", two == null ? "" : two + "_2.png", "img3", two == null ? "" : two + "_3.png");
	}

	// Items after the one whose key equals sinceId (from the start when null), at most count.
	private static List<JSONObject> after(List<JSONObject> l, String sinceId, String key, int count) {
		int from = 0;
		if (sinceId != null) {
			from = l.size();
			for (int i = 0; i < l.size(); i++)
				if (sinceId.equals(l.get(i).optString(key))) from = i + 1;
		}
		return l.subList(from, Math.min(l.size(), from + count));
	}

	// ---- complaint service ----

	private static Object complain(Map<String, String> q) throws Exception {
		String flag = String.valueOf(q.get("formFlag"));
		switch (flag) {
		case "getComplainManagerList": {
			List<JSONObject> l = new ArrayList<>();
			String city = twice(q, "queryName");
			for (JSONObject c : complaints)
				if (c.getString("messageType").equals(q.get("queryMessageType")) && c.getString("userAddress").startsWith(city)) l.add(c);
			return o("isValidate", "true", "clist", page(l, q.get("pageNum"), q.get("pagingNum")));
		}
		case "getComplainInfoById": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : reviews)
				if (r.getString("complainId").equals(q.get("complainId"))) l.add(r);
			return o("isValidate", "true", "relist", page(l, q.get("pageNum"), q.get("pagingNum")));
		}
		case "complainPhoneSave": {
			Object miss = missing(q, "realName", "showName", "complainDept", "complainTitle", "userPhone", "userAddress", "complainContent", "messageType");
			if (miss != null) return miss;
			String id = String.valueOf(maxId(complaints, "complainId") + 1);
			JSONObject c = o("complainId", id, "messageType", q.get("messageType"), "answerTitle", twice(q, "complainTitle"),
					"updateTime", q.getOrDefault("complainTime", now()), "userAddress", twice(q, "userAddress"), "showName", twice(q, "showName"),
					"imgPath", q.getOrDefault("imgPath", ""), "complainDept", twice(q, "complainDept"), "complainContent", twice(q, "complainContent"),
					"answerContent", "", "path", "/complainShow.jsp?complainId=" + id);
			complaints.add(0, c);
			return o("isValidate", "true", "message", "提交成功");
		}
		case "reviewSaveNoVerCode": {
			Object miss = missing(q, "complainId", "showName", "reviewContent");
			if (miss != null) return miss;
			if (find(complaints, "complainId", q.get("complainId")) == null) return o("isValidate", "false", "message", "投诉不存在");
			reviews.add(0, o("reviewId", String.valueOf(maxId(reviews, "reviewId") + 1), "complainId", q.get("complainId"),
					"showName", twice(q, "showName"), "reviewContent", twice(q, "reviewContent"), "reviewTime", now()));
			return o("isValidate", "true", "message", "评论成功");
		}
		}
		return o("isValidate", "false", "message", "未知的formFlag：" + flag);
	}

	// ---- consumer service ----

	private static Object consumer(Map<String, String> q) throws Exception {
		String type = String.valueOf(q.get("type"));
		switch (type) {
		case "comment":
		case "consult": {
			List<JSONObject> l = new ArrayList<>();
			String kind = type.equals("comment") ? "投诉" : "咨询";
			for (JSONObject c : comments)
				if (c.getString("Types").equals(kind) && c.getString("Area").equals(q.get("areaName"))) l.add(c);
			return o("isValidate", "true", "data", page(l, q.get("currentPage"), q.get("pageSize")));
		}
		case "suggestion": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : sugs)
				if (s.getString("Com_id").equals(q.get("com_id"))) l.add(s);
			return o("isValidate", "true", "data", page(l, q.get("currentPage"), q.get("pageSize")));
		}
		case "remsg": {
			JSONObject c = find(comments, "Com_id", q.get("com_id"));
			return c == null ? o("isValidate", "false", "message", "没有该投诉") : o("isValidate", "true", "data", o("ReMsgs", c.getString("ReMsgs")));
		}
		case "category": {
			JSONArray r = new JSONArray();
			for (int i = 0; i < categories.length(); i++) r.put(o("Category1", categories.getString(i)));
			return o("isValidate", "true", "data", r);
		}
		case "reply": {
			Object miss = missing(q, "com_id", "sug_name", "suggestion");
			if (miss != null) return miss;
			if (find(comments, "Com_id", q.get("com_id")) == null) return o("isValidate", "false", "message", "没有该投诉");
			sugs.add(0, o("Sug_id", String.valueOf(maxId(sugs, "Sug_id") + 1), "Com_id", q.get("com_id"), "Sug_name", q.get("sug_name"),
					"Suggestion1", q.get("suggestion"), "Sug_time", now()));
			return o("isValidate", "true");
		}
		case "addComment": {
			Object miss = missing(q, "Com_subject", "ComText", "Area", "Types");
			if (miss != null) return miss;
			JSONObject c = o("Com_id", String.valueOf(maxId(comments, "Com_id") + 1), "Com_time", now(), "ReMsgs", "");
			for (String k : new String[] {"Types", "Com_subject", "ComText", "Area", "Sub_area", "Com_user", "Com_image", "ComType"})
				c.put(k, q.getOrDefault(k, ""));
			comments.add(0, c);
			return o("isValidate", "true");
		}
		}
		return o("isValidate", "false", "message", "未知的type：" + type);
	}

	// ---- helpers ----

	private static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	// Values the app URL-encodes itself before the transport encodes them again.
	private static String twice(Map<String, String> q, String k) throws Exception {
		return URLDecoder.decode(q.getOrDefault(k, ""), UTF8);
	}

	private static Object missing(Map<String, String> q, String... keys) throws Exception {
		for (String k : keys)
			if (q.getOrDefault(k, "").trim().isEmpty()) return o("isValidate", "false", "message", "缺少" + k);
		return null;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static JSONArray page(List<JSONObject> l, String pageNum, String size) {
		int n = Math.max(1, num(size, 10)), from = (Math.max(1, num(pageNum, 1)) - 1) * n;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(l.size(), from + n); i++) a.put(l.get(i));
		return a;
	}

	private static JSONObject find(List<JSONObject> l, String key, String v) {
		for (JSONObject o : l)
			if (o.optString(key).equals(v)) return o;
		return null;
	}

	private static int maxId(List<JSONObject> l, String key) {
		int m = 0;
		for (JSONObject o : l) m = Math.max(m, num(o.optString(key), 0));
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static byte[] png(String path) throws Exception {
		BufferedImage i = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++) i.setRGB(x, y, path.hashCode() & 0xffffff);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(i, "png", b);
		return b.toByteArray();
	}
}
