package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server (host side): the service accounts (the server's own catalogue, with
 * their doctors, prices and plans), each account's follows, the service messages with their replies,
 * the in-app balance with its bills, the orders, and the institution accounts of the older grid.
 * Paying from the balance charges it for real and carries the order out (a consultation message, a
 * membership); Alipay and WeChat orders are only opened: their payment never arrives here. Uploaded
 * attachments are addressed as {base}/upload/{name}.
 */
public final class SubscribeEndpoints {

	private static final int TIME_LIMIT = 1, MONTHLY = 2, TOP_UP = 3, INSTANT = 5;
	private static final String[] TYPE_NAMES = {"", "即时咨询", "周报", "预警", "医嘱", "系统消息", "对话", "广播", "限时问答"};
	private static final long WEEK = 7L * 24 * 3600 * 1000;

	/** serviceid, title, type, description, specialty, attention, time-limited basic/discount, instant basic/discount, plan charge */
	private static final Object[][] SERVICES = {
			{1, "心云助手", "system", "系统通知与使用帮助", "", "", 0, 0, 0, 0, null},
			{2, "肾病专科服务", "normal", "肾内科医生团队为您解读数据、解答问题", "慢性肾病、透析管理", "急症请及时就医", 20, 0, 50, 30, "99"},
			{3, "孕期健康管理", "normal", "产科医生陪伴您的整个孕期", "孕期监护、胎心解读", "孕期用药请遵医嘱", 30, 20, 60, 45, "128"}};
	private static final String[][] DOCTORS = {{"王医生", "主任医师", "慢性肾病"}, {"李医生", "主治医师", "透析管理"}};
	/** id, type, name, description, webview */
	private static final Object[][] INSTITUTIONS = {{1, 1, "心云健康中心", "您的健康管理机构", "N"}, {2, 2, "健康资讯", "每日健康知识", "Y"}};

	private static final Map<Integer, Set<Integer>> follows = new HashMap<>();
	/** account -> service -> end of its membership (ms) */
	private static final Map<Integer, Map<Integer, Long>> members = new HashMap<>();
	private static final List<JsonObject> messages = new ArrayList<>();
	private static final Map<Integer, Double> balances = new HashMap<>();
	private static final Map<Integer, List<JsonObject>> bills = new HashMap<>();
	private static final Map<String, JsonObject> orders = new HashMap<>();
	private static final Map<Integer, Set<Integer>> dropped = new HashMap<>();
	private static final Map<Integer, String> comments = new HashMap<>();
	/** uploaded attachments by name (FetalEndpoints serves the fetal heart recordings from them) */
	static final Map<String, byte[]> files = new HashMap<>();
	private static int lastTime;

	private SubscribeEndpoints() {
	}

	public static void register() {
		StubServer.on("getServiceList", c -> list(c.userId(), c.param("serviceType")));
		StubServer.on("findService", c -> find(c.userId(), c.param("keyword"), c.intParam("limit", Integer.MAX_VALUE)));
		StubServer.on("getServiceData", c -> group(c.userId(), service(c.intParam("serviceId", 0))));
		StubServer.on("followService", c -> follow(c.userId(), service(c.intParam("serviceId", 0)), !"true".equals(c.param("isFollow"))));
		StubServer.on("getServiceMessage", c -> messages(c.userId(), c.intParam("serviceId", 0), c.param("msgType"), c.intParam("endTime", Integer.MAX_VALUE)));
		StubServer.on("getServiceMessageDetail", c -> detail(c.userId(), c.intParam("messageId", 0)));
		StubServer.on("launchInquire", SubscribeEndpoints::reply);
		StubServer.on("consultPrice", SubscribeEndpoints::consultPrice);
		StubServer.on("serviceMonth", c -> plans(c.userId(), service(c.intParam("serviceId", 0))));
		StubServer.on("openOrder", SubscribeEndpoints::openOrder);
		StubServer.on("requestBill", c -> bill(c.userId()));
		StubServer.on("listSubscribed", c -> institutions(c.userId()));
		StubServer.on("delSubscribe", c -> unsubscribe(c.userId(), c.intParam("groupId", 0)));
		StubServer.on("getComment", c -> comment(c.userId(), c.intParam("messageId", 0), null));
		StubServer.on("comment", c -> comment(c.userId(), c.intParam("messageId", 0), c.param("comment")));
		StubServer.on("uploadFile", c -> {
			c.user();
			if (c.param("fileName") == null || c.param("data") == null)
				throw new Failure(30400, "没有文件");
			synchronized (SubscribeEndpoints.class) {
				files.put(c.param("fileName"), Base64.getDecoder().decode(c.param("data")));
			}
			JsonObject r = new JsonObject();
			r.addProperty("url", StubServer.start() + "/upload/" + c.param("fileName"));
			return r;
		});
		StubServer.page("/upload/", (path, c) -> {
			synchronized (SubscribeEndpoints.class) {
				byte[] file = files.get(path.substring("/upload/".length()));
				if (file == null)
					throw new Failure(404, path);
				return file;
			}
		});
		StubServer.on("getCoupons", c -> {
			c.user();
			return new JsonArray();
		});
	}

	static synchronized void reset() {
		follows.clear();
		members.clear();
		messages.clear();
		balances.clear();
		bills.clear();
		orders.clear();
		dropped.clear();
		comments.clear();
		files.clear();
	}

	/** Host side: puts money on an account's balance, as a top-up paid elsewhere would. */
	public static synchronized void deposit(int userId, double amount) {
		balances.put(userId, balance(userId) + amount);
	}

	private static Object[] service(int id) throws Failure {
		for (Object[] s : SERVICES)
			if ((int) s[0] == id)
				return s;
		throw new Failure(30404, "服务号不存在");
	}

	private static synchronized boolean followed(int user, Object[] s) {
		return "system".equals(s[2]) || follows.getOrDefault(user, new HashSet<>()).contains((Integer) s[0]);
	}

	/** System services first, then those the account follows; serviceType narrows to one kind. */
	private static synchronized JsonArray list(int user, String type) {
		JsonArray root = new JsonArray();
		for (String kind : new String[]{"system", "normal"})
			for (Object[] s : SERVICES)
				if (s[2].equals(kind) && (type == null || type.equals(kind)) && followed(user, s))
					root.add(group(user, s));
		return root;
	}

	private static synchronized JsonArray find(int user, String keyword, int limit) {
		JsonArray root = new JsonArray();
		for (Object[] s : SERVICES)
			if (keyword != null && ((String) s[1]).contains(keyword) && root.size() < limit)
				root.add(group(user, s));
		return root;
	}

	private static synchronized JsonObject group(int user, Object[] s) {
		JsonObject g = new JsonObject();
		g.addProperty("serviceid", (int) s[0]);
		g.addProperty("title", (String) s[1]);
		g.addProperty("type", (String) s[2]);
		g.addProperty("description", (String) s[3]);
		g.addProperty("specialty", (String) s[4]);
		g.addProperty("attention", (String) s[5]);
		g.addProperty("subscribed", followed(user, s) ? "Y" : "N");
		int unread = 0;
		for (JsonObject m : mine(user, (int) s[0]))
			unread += "N".equals(m.get("isread").getAsString()) ? 1 : 0;
		g.addProperty("unread", unread);
		String base = StubServer.start();
		g.addProperty("price_url", base + "/knowledge/service" + s[0] + ".html");
		JsonArray menu = new JsonArray();
		JsonObject item = new JsonObject();
		item.addProperty("key", "open");
		item.addProperty("data", base + "/knowledge/service" + s[0] + ".html");
		item.addProperty("title", "服务须知");
		menu.add(item);
		g.addProperty("menu", menu.toString());
		JsonArray doctors = new JsonArray();
		for (int i = 0; "normal".equals(s[2]) && i < DOCTORS.length; i++) {
			JsonObject d = new JsonObject();
			d.addProperty("name", DOCTORS[i][0]);
			d.addProperty("title", DOCTORS[i][1]);
			d.addProperty("specialty", DOCTORS[i][2]);
			doctors.add(d);
		}
		g.add("doctor", doctors);
		return g;
	}

	/** Following a service for the first time brings its welcome broadcast. */
	private static synchronized JsonElement follow(int user, Object[] s, boolean follow) {
		Set<Integer> mine = follows.computeIfAbsent(user, k -> new HashSet<>());
		if (!follow) {
			mine.remove((Integer) s[0]);
			members.getOrDefault(user, new HashMap<>()).remove((Integer) s[0]);
		} else if (mine.add((Integer) s[0]) && mine(user, (int) s[0]).isEmpty()) {
			JsonObject m = message(user, (int) s[0], 7, "欢迎关注" + s[1] + "，" + s[3] + "。");
			m.addProperty("username", (String) s[1]);
		}
		return null;
	}

	private static synchronized List<JsonObject> mine(int user, int serviceId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : messages)
			if (m.get("user").getAsInt() == user && m.get("serviceid").getAsInt() == serviceId)
				list.add(m);
		return list;
	}

	private static synchronized JsonObject message(int user, int serviceId, int type, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("user", user);
		m.addProperty("serviceid", serviceId);
		m.addProperty("messageid", messages.size() + 1);
		m.addProperty("msgtype", type);
		m.addProperty("typename", TYPE_NAMES[type]);
		m.addProperty("isclosed", "N");
		m.addProperty("isread", "N");
		m.addProperty("content", content);
		m.addProperty("data", content);
		m.addProperty("createtime", now());
		m.addProperty("reply", "[]");
		touch(m);
		messages.add(m);
		return m;
	}

	/** A message's reply time is its paging cursor: seconds, strictly rising from message to message. */
	private static synchronized void touch(JsonObject m) {
		lastTime = Math.max(lastTime + 1, (int) (System.currentTimeMillis() / 1000));
		m.addProperty("replytime", Integer.toString(lastTime));
		m.addProperty("uptime", now());
	}

	/** Newest first, those answered before endTime, ten a page. */
	private static synchronized JsonArray messages(int user, int serviceId, String type, int endTime) {
		List<JsonObject> list = mine(user, serviceId);
		list.sort((a, b) -> b.get("replytime").getAsInt() - a.get("replytime").getAsInt());
		JsonArray root = new JsonArray();
		for (JsonObject m : list)
			if ((type == null || type.equals(m.get("msgtype").getAsString())) && m.get("replytime").getAsInt() < endTime && root.size() < 10)
				root.add(answer(m));
		return root;
	}

	private static synchronized JsonObject own(int user, int messageId) throws Failure {
		if (messageId < 1 || messageId > messages.size() || messages.get(messageId - 1).get("user").getAsInt() != user)
			throw new Failure(30405, "消息不存在");
		return messages.get(messageId - 1);
	}

	private static synchronized JsonObject detail(int user, int messageId) throws Failure {
		JsonObject m = own(user, messageId);
		m.addProperty("isread", "Y");
		return answer(m);
	}

	/** The message as sent: a time-limited consultation tells its seconds left, and ends when none are. */
	private static synchronized JsonObject answer(JsonObject m) {
		JsonObject a = m.deepCopy();
		if (m.has("end")) {
			long left = (m.get("end").getAsLong() - System.currentTimeMillis()) / 1000;
			a.addProperty("lefttime", Math.max(0, left));
			if (left <= 0)
				a.addProperty("isclosed", "Y");
		}
		a.remove("end");
		a.remove("user");
		return a;
	}

	/** A reply to one's own message; its pictures are the uploaded attachments named. */
	private static synchronized JsonElement reply(Call c) throws Failure {
		JsonObject user = c.user();
		JsonObject m = own(user.get("id").getAsInt(), c.intParam("messageId", 0));
		if ("Y".equals(answer(m).get("isclosed").getAsString()))
			throw new Failure(30406, "该咨询已结束");
		JsonArray replies = JsonParser.parseString(m.get("reply").getAsString()).getAsJsonArray();
		JsonObject r = new JsonObject();
		r.addProperty("username", user.has("nickname") && !user.get("nickname").isJsonNull() ? user.get("nickname").getAsString() : "我");
		r.addProperty("content", c.param("description"));
		r.addProperty("images", images(c.param("attachment")));
		r.addProperty("createtime", now());
		replies.add(r);
		m.addProperty("reply", replies.toString());
		touch(m);
		return null;
	}

	private static String images(String attachment) {
		StringBuilder urls = new StringBuilder();
		for (String name : attachment == null ? new String[0] : attachment.split(","))
			if (!name.isEmpty())
				urls.append(urls.length() == 0 ? "" : ",").append(StubServer.start()).append("/upload/").append(name);
		return urls.toString();
	}

	/** A consultation's price: "normal_consult" is the time-limited one, "instant_consult" the instant one. */
	private static synchronized JsonElement consultPrice(Call c) throws Failure {
		int user = c.userId();
		Object[] s = service(c.intParam("serviceId", 0));
		boolean instant = "instant_consult".equals(c.param("type"));
		JsonObject p = new JsonObject();
		p.addProperty("basic", (int) s[instant ? 8 : 6]);
		p.addProperty("discount", (int) s[instant ? 9 : 7]);
		p.addProperty("balance", balance(user));
		p.addProperty("dialogtime", instant ? "30分钟" : "");
		if (c.param("dataId") != null) {
			p.addProperty("dataid", c.param("dataId"));
			JsonObject data = new JsonObject();
			data.addProperty("title", "查看要解读的数据");
			data.addProperty("url", StubServer.start() + "/share/" + c.param("dataId"));
			p.add("data", data);
		}
		return p;
	}

	private static synchronized JsonArray plans(int user, Object[] s) {
		JsonArray root = new JsonArray();
		if (s[10] == null)
			return root;
		Long end = members.getOrDefault(user, new HashMap<>()).get((Integer) s[0]);
		JsonObject plan = new JsonObject();
		boolean vip = end != null && end > System.currentTimeMillis();
		plan.addProperty("isvip", vip ? "Y" : "N");
		plan.addProperty("charge", (String) s[10]);
		plan.addProperty("name", s[1] + "会员");
		plan.addProperty("tip", "4周日常管理服务");
		plan.addProperty("content", "会员期内医生每周解读您的数据，限时问答不限次数。");
		if (vip)
			plan.addProperty("endtime", "有效期至" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end)));
		root.add(plan);
		return root;
	}

	/**
	 * Checks the price against the service's own; paytype 0 pays from the balance at once and carries
	 * the order out, Alipay (2) and WeChat (1) orders are kept unpaid and answered with what their
	 * payment needs.
	 */
	private static synchronized JsonElement openOrder(Call c) throws Failure {
		int user = c.userId();
		int type = c.intParam("type", 0);
		int payType = c.intParam("paytype", 0);
		double price = Double.parseDouble(c.param("price"));
		JsonObject data = c.param("data") == null ? new JsonObject() : JsonParser.parseString(c.param("data")).getAsJsonObject();
		Object[] s = type == TOP_UP ? null : service(data.has("serviceid") ? data.get("serviceid").getAsInt() : 0);
		double expected = type == TIME_LIMIT ? (int) s[7] : type == INSTANT ? (int) s[9]
				: type == MONTHLY && s[10] != null ? data.get("month").getAsInt() * Double.parseDouble((String) s[10]) : price;
		if (Math.abs(expected - price) > 0.005 || price < 0 || type == TOP_UP && price <= 0)
			throw new Failure(20106, "订单金额有误");
		String tradeId = Integer.toString(orders.size() + 1001);
		JsonObject order = new JsonObject();
		order.addProperty("tradeid", tradeId);
		orders.put(tradeId, order);
		if (payType != 0) {
			order.addProperty("sign_data", payType == 2 ? c.param("sign_data") + "&out_trade_no=" + tradeId : wechat(tradeId));
			return order;
		}
		if (type == TOP_UP)
			throw new Failure(20105, "余额不能用于充值");
		if (balance(user) < price)
			throw new Failure(20105, "余额不足，请先充值");
		balances.put(user, balance(user) - price);
		if (price > 0) {
			JsonObject bill = new JsonObject();
			bill.addProperty("type", "支付");
			bill.addProperty("price", -price);
			bill.addProperty("description", s[1] + " " + (type == MONTHLY ? "会员" : TYPE_NAMES[type == INSTANT ? 1 : 8]));
			bill.addProperty("date", now());
			bills.computeIfAbsent(user, k -> new ArrayList<>()).add(0, bill);
		}
		if (type == TIME_LIMIT || type == INSTANT) {
			JsonObject m = message(user, (int) s[0], type == INSTANT ? 1 : 8, data.has("content") ? data.get("content").getAsString() : "");
			m.addProperty("isread", "Y");
			m.addProperty("images", images(data.has("attachment") ? data.get("attachment").getAsString() : null));
			if (type == TIME_LIMIT)
				m.addProperty("end", System.currentTimeMillis() + 24 * 3600 * 1000L);
		} else if (type == MONTHLY) {
			Map<Integer, Long> mine = members.computeIfAbsent(user, k -> new HashMap<>());
			long from = Math.max(System.currentTimeMillis(), mine.getOrDefault((Integer) s[0], 0L));
			mine.put((Integer) s[0], from + data.get("month").getAsInt() * 4 * WEEK);
		}
		return order;
	}

	private static String wechat(String tradeId) {
		JsonObject sign = new JsonObject();
		sign.addProperty("appid", "wx-stand-in");
		sign.addProperty("partnerid", "stand-in");
		sign.addProperty("prepayid", "prepay" + tradeId);
		sign.addProperty("noncestr", tradeId);
		sign.addProperty("timestamp", System.currentTimeMillis() / 1000);
		sign.addProperty("package", "Sign=WXPay");
		sign.addProperty("sign", "unsigned");
		return sign.toString();
	}

	private static synchronized double balance(int user) {
		return balances.getOrDefault(user, 0.0);
	}

	private static synchronized JsonObject bill(int user) {
		JsonObject r = new JsonObject();
		r.addProperty("balance", String.format(Locale.US, "%.2f", balance(user)));
		JsonArray root = new JsonArray();
		for (JsonObject b : bills.getOrDefault(user, new ArrayList<>()))
			root.add(b);
		r.add("root", root);
		return r;
	}

	/** Every account is subscribed to the institutions until it unsubscribes. */
	private static synchronized JsonArray institutions(int user) {
		JsonArray root = new JsonArray();
		for (Object[] i : INSTITUTIONS) {
			if (dropped.getOrDefault(user, new LinkedHashSet<>()).contains((Integer) i[0]))
				continue;
			JsonObject s = new JsonObject();
			s.addProperty("id", (int) i[0]);
			s.addProperty("type", (int) i[1]);
			s.addProperty("name", (String) i[2]);
			s.addProperty("description", (String) i[3]);
			s.addProperty("imagefile", StubServer.start() + "/banner/" + i[0] + ".png");
			s.addProperty("webview", (String) i[4]);
			s.addProperty("verify", "Y".equals(i[4]) ? StubServer.start() + "/knowledge/daily.html" : "Y");
			s.addProperty("admin", "N");
			s.addProperty("unread", 0);
			root.add(s);
		}
		return root;
	}

	private static synchronized JsonElement unsubscribe(int user, int id) throws Failure {
		for (Object[] i : INSTITUTIONS)
			if ((int) i[0] == id) {
				dropped.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(id);
				return null;
			}
		throw new Failure(30404, "机构号不存在");
	}

	private static synchronized JsonElement comment(int user, int messageId, String comment) throws Failure {
		own(user, messageId);
		if (comment != null)
			comments.put(messageId, comment);
		JsonObject r = new JsonObject();
		r.addProperty("comment", comments.getOrDefault(messageId, ""));
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
