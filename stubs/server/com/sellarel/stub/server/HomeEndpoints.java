package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server (host side): the home tab's banners, the new-message counts, the
 * daily recommendations, the health questionnaire (its answers are kept in the account the
 * questions are about: tall, weight, birthday, gender, prebornday and the rest), the mails the app
 * sends (kept in an outbox), and the web pages the app opens: /app/... (health centre, knowledge,
 * apply, invite, API log), /knowledge/..., /share/<id> (the shared record), the health advice
 * /advice/... and the banner images /banner/<n>.png. Each page calls the app's bridge: setTitle
 * with its title, and (but the advice) answers getShareInfo with {title, desc, url, image}.
 */
public final class HomeEndpoints {

	/** The banners: image colour, how it opens, the page it opens. */
	private static final String[][] BANNERS = {{"#1E88E5", "webview", "/app/knowledge"}, {"#43A047", "open", "/app/applyService"},
			{"#FB8C00", "webview", "/app/recommend"}};

	/** Questionnaire of a type ("bs", else the general one): key, showtype, title, unit, min, max, choices. */
	private static final String[][] GENERAL = {{"tall", "4098", "身高", "cm", "100", "220", ""},
			{"weight", "4098", "体重", "kg", "30", "150", ""}, {"waistline", "4097", "腰围", "cm", "40", "150", ""},
			{"birthday", "4099", "出生日期", "", "", "", ""}, {"gender", "4100", "性别", "", "", "", "男,女"},
			{"smoke", "4101", "是否吸烟", "", "", "", "Y,N"}};
	private static final String[][] SUGAR = {{"weight", "4098", "体重", "kg", "30", "150", ""},
			{"diabetes", "4101", "是否确诊糖尿病", "", "", "", "Y,N"}, {"prebornday", "4099", "预产期", "", "", "", ""}};

	/** The health advice of each state (1, 2, ...) of a measurement's rules, by the measurement's class: state text, advice. */
	private static final Map<String, String[][]> ADVICE = new HashMap<>();

	static {
		ADVICE.put("BloodSugar", new String[][] {{"极低血糖", "请立即进食含糖食物，并尽快联系医护人员。"},
				{"低血糖", "请进食含糖食物，15分钟后复测，必要时联系医护人员。"}, {"平值血糖", "血糖略低，请注意观察，适量进食后复测。"},
				{"正常血糖", "血糖正常，请注重保持规律的饮食和运动。"}, {"高血糖", "血糖偏高，请注意观察，控制饮食并按时复测。"},
				{"过高血糖", "血糖明显偏高，请尽快联系医护人员。"}, {"极高血糖", "血糖极高，请立即就医。"}});
	}

	private static final List<JsonObject> OUTBOX = new ArrayList<>();

	private HomeEndpoints() {
	}

	public static void register() {
		StubServer.on("obtainBannerList", c -> {
			JsonArray list = new JsonArray();
			for (int i = 0; i < BANNERS.length; i++) {
				JsonObject b = new JsonObject();
				b.addProperty("image", StubServer.start() + "/banner/" + (i + 1) + ".png");
				b.addProperty("opentype", BANNERS[i][1]);
				b.addProperty("url", StubServer.start() + BANNERS[i][2]);
				list.add(b);
			}
			return list;
		});
		StubServer.on("reqNewCount", c -> {
			JsonObject r = new JsonObject();
			r.addProperty("contact", ChatEndpoints.unread(c.userId()));
			// no service sends messages in this stand-in
			r.addProperty("service", 0);
			return r;
		});
		StubServer.on("requireDailySuggest", HomeEndpoints::suggest);
		StubServer.on("profileEx", c -> ArchiveEndpoints.isQuestionnaire(c.param("type")) ? ArchiveEndpoints.profile(c) : profile(c));
		StubServer.on("sendMail", c -> {
			c.user();
			String address = c.param("address");
			if (address == null || !address.matches("[^@,\\s]+@[^@,\\s]+(,[^@,\\s]+@[^@,\\s]+)*"))
				throw new Failure(19101, "邮箱地址不正确");
			JsonObject mail = new JsonObject();
			for (String f : new String[] {"address", "subject", "body"})
				mail.addProperty(f, c.param(f));
			synchronized (OUTBOX) {
				OUTBOX.add(mail);
			}
			return null;
		});
		StubServer.page("/app/", HomeEndpoints::page);
		StubServer.page("/knowledge/", HomeEndpoints::page);
		StubServer.page("/share/", HomeEndpoints::page);
		StubServer.page("/advice/", HomeEndpoints::advice);
		StubServer.page("/banner/", (path, c) -> {
			int i = Integer.parseInt(path.replaceAll("\\D", "")) - 1;
			if (i < 0 || i >= BANNERS.length)
				throw new Failure(404, path);
			BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 32; y++)
					image.setRGB(x, y, Color.decode(BANNERS[i][0]).getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return out.toByteArray();
		});
	}

	static void reset() {
		synchronized (OUTBOX) {
			OUTBOX.clear();
		}
	}

	/** The mails sent so far, each {address, subject, body}. */
	public static List<JsonObject> outbox() {
		synchronized (OUTBOX) {
			return new ArrayList<>(OUTBOX);
		}
	}

	/** Reading, food and sports of the day, each with two more articles. */
	private static JsonElement suggest(Call c) throws Failure {
		c.user();
		String date = c.param("date");
		JsonArray root = new JsonArray();
		for (String[] column : new String[][] {{"阅读", "read"}, {"饮食", "food"}, {"运动", "sport"}}) {
			JsonObject r = article(column[0], date + " " + column[0] + "推荐", column[1]);
			JsonArray more = new JsonArray();
			for (int i = 1; i <= 2; i++)
				more.add(article(column[0], column[0] + "文章" + i, column[1] + i));
			r.add("more", more);
			r.addProperty("more_url", StubServer.start() + "/knowledge/" + column[1] + "/");
			root.add(r);
		}
		return root;
	}

	private static JsonObject article(String type, String title, String page) {
		JsonObject r = new JsonObject();
		r.addProperty("typename", type);
		r.addProperty("title", title);
		r.addProperty("image", StubServer.start() + "/banner/1.png");
		r.addProperty("note", title);
		r.addProperty("url", StubServer.start() + "/knowledge/" + page + ".html");
		return r;
	}

	/**
	 * Without uploadData: the questions of the type with their answers so far, all of them when
	 * full is "Y", else those not answered yet. With uploadData {key: value}: keeps the answers and
	 * answers count, the questions still unanswered.
	 */
	private static synchronized JsonElement profile(Call c) throws Failure {
		JsonObject a = c.user();
		if (c.param("otherId") != null)
			a = Store.account(c.intParam("otherId", 0));
		if (a == null)
			throw new Failure(40100, "账号不存在");
		String[][] questions = "bs".equals(c.param("type")) ? SUGAR : GENERAL;
		if (c.param("uploadData") != null) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.param("uploadData")).getAsJsonObject().entrySet())
				if (!e.getValue().isJsonNull() && !e.getValue().getAsString().isEmpty())
					a.addProperty(e.getKey(), e.getValue().getAsString());
			int count = 0;
			for (String[] q : questions)
				if (!a.has(q[0]))
					count++;
			JsonObject r = new JsonObject();
			r.addProperty("count", count);
			return r;
		}
		JsonArray list = new JsonArray();
		for (String[] q : questions) {
			if (a.has(q[0]) && !"Y".equals(c.param("full")))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("key", q[0]);
			o.addProperty("showtype", Integer.parseInt(q[1]));
			o.addProperty("title", q[2]);
			o.addProperty("description", q[2]);
			o.add("value", a.get(q[0]));
			o.addProperty("unit", q[3]);
			if (!q[4].isEmpty()) {
				o.addProperty("min", Float.parseFloat(q[4]));
				o.addProperty("max", Float.parseFloat(q[5]));
			}
			JsonArray items = new JsonArray();
			for (String v : q[6].isEmpty() ? new String[0] : q[6].split(",")) {
				JsonObject item = new JsonObject();
				item.addProperty("value", v);
				item.addProperty("description", v.equals("Y") ? "是" : v.equals("N") ? "否" : v);
				items.add(item);
			}
			o.add("items", items);
			list.add(o);
		}
		return list;
	}

	/** /advice/<class>.html?state=n: the advice for that state of the measurement's rules; 404 for a state without one. */
	private static byte[] advice(String path, Call c) throws Failure {
		String[][] states = ADVICE.get(path.replaceAll(".*/|\\.html$", ""));
		int state = c.intParam("state", 0);
		if (states == null || state < 1 || state > states.length)
			throw new Failure(404, path);
		return ("<html><head><meta charset=\"utf-8\"><title>健康建议</title></head><body><h1>" + states[state - 1][0] + "</h1><p>"
				+ states[state - 1][1] + "</p><script>if(window.CloudBridge)CloudBridge.send('setTitle',document.title);</script></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static final String[][] TITLES = {{"/app/peekIndex", "健康中心"}, {"/app/peekSummary", "健康摘要"},
			{"/app/applyService", "申请服务"}, {"/app/knowledge", "健康知识"}, {"/app/apilog", "接口日志"},
			{"/app/recommend", "邀请你使用心云"}, {"/app/services", "服务"}, {"/knowledge/", "健康知识"}, {"/share/", "分享的记录"}};

	/** A shared record's kind by its type: type, name, the fields of its value (joined by "/"), unit. */
	private static final String[][] KINDS = {{"bp", "血压", "value1/value2", "mmHg"}, {"oxy", "血氧", "value1", "%"},
			{"oxyl", "血氧长期", "", ""}, {"et", "耳温", "value1", "℃"}, {"bs", "血糖", "value1", "mmol/L"},
			{"fh", "胎心", "value1_avg", "bpm"}, {"fm", "胎动", "value2", "次"}, {"ecg", "心电", "", ""}, {"ua", "尿检", "", ""},
			{"weight", "体重", "value1", "kg"}, {"up", "尿量", "value1", "ml"}};

	/** A shared record as its page shows it: kind, value with unit, measuring time. */
	private static String record(JsonObject r) {
		String[] kind = {r.get("type").getAsString(), r.get("type").getAsString(), "", ""};
		for (String[] k : KINDS)
			if (k[0].equals(kind[0]))
				kind = k;
		String value = Arrays.stream(kind[2].split("/")).filter(f -> r.has(f) && !r.get(f).isJsonNull())
				.map(f -> r.get(f).getAsString()).collect(Collectors.joining("/"));
		return "<p>" + kind[1] + (value.isEmpty() ? "" : " " + value + kind[3]) + "</p><p>"
				+ r.get("measuretime").getAsString().replaceAll("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3 $4:$5:$6") + "</p>";
	}

	/**
	 * A page: its title (by path), whose it is (the access_token's account or the nickname asked), for /share/<id> the
	 * shared record, and the bridge calls.
	 */
	private static byte[] page(String path, Call c) throws Failure {
		String title = path;
		for (String[] t : TITLES)
			if (path.startsWith(t[0]))
				title = t[1];
		String who = c.param("nickname");
		if (c.param("access_token") != null) {
			JsonObject a = c.user();
			who = a.has("nickname") ? a.get("nickname").getAsString() : a.get("id").getAsString();
		}
		String desc = who == null ? title : who + "的" + title;
		JsonObject shared = path.startsWith("/share/") ? RecordEndpoints.sharedRecord(path.substring(7)) : null;
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + desc
				+ "</p>" + (shared == null ? "" : record(shared)) + "<script>function getShareInfo(){return {title:document.title,desc:" + new JsonPrimitive(desc)
				+ ",url:location.href,image:''};}if(window.CloudBridge)CloudBridge.send('setTitle',document.title);</script></body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}
}
