package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's server (host side): the open platform through which another app measures
 * with this one. The other app, a partner in PARTNERS (client_id and client_secret), opens an
 * "mCloud://action?client_id=..&client_secret=..&module=..&serial=..[&nickname=..&phone=..&gender=..&birthday=..]"
 * link, which the app sends whole as partnerData to openRequest; the optional fields are the
 * partner's user. With the access_token of a logged-in user the request is granted at once; without
 * it gets an open code, which openConnect binds to the account of a phone number proven by its
 * verification code, creating the account ("newuser" Y, password in "ftp") when there is none. A
 * grant answers the account's token and id, the request (module, serial) and the user's profile.
 * Also the service teams a user joins in the first-use guide (requestTeams).
 */
public final class BridgeEndpoints {

	/** client_id -> client_secret of the partner apps. */
	public static final Map<String, String> PARTNERS = new ConcurrentHashMap<>();

	static {
		PARTNERS.put("partner", "partner-secret");
	}

	/** Open code -> the request waiting to be bound. */
	private static final Map<String, JsonObject> OPENED = new ConcurrentHashMap<>();
	private static final AtomicInteger REQUESTS = new AtomicInteger();
	private static final Random RANDOM = new Random();
	/** The service teams of the guide: id, name, description. */
	private static final String[][] TEAMS = {{"1", "肾内科医护团队", "医生和护士为您解读数据、调整治疗"},
			{"2", "营养师团队", "低盐优质低蛋白的饮食指导"}, {"3", "透析护理团队", "透析前后的护理与随访"}};
	/** Account -> the teams it has joined. */
	private static final Map<Integer, Set<String>> JOINED = new ConcurrentHashMap<>();

	private BridgeEndpoints() {
	}

	public static void register() {
		StubServer.on("openRequest", c -> {
			JsonObject request = request(c.param("partnerData"));
			if (c.param("access_token") != null)
				return grant(c.user(), c.param("access_token"), request, false);
			String code = UUID.randomUUID().toString().replace("-", "");
			OPENED.put(code, request);
			JsonObject r = reply(request, request.getAsJsonObject("profile"));
			r.addProperty("open_code", code);
			return r;
		});
		StubServer.on("openConnect", c -> {
			JsonObject request = OPENED.get(String.valueOf(c.param("openCode")));
			if (request == null)
				throw new Failure(10004, "授权请求已失效");
			String phone = c.param("phone");
			String sent = AccountEndpoints.CODES.get(String.valueOf(phone));
			if (sent == null)
				throw new Failure(40106, "请先获取验证码");
			if (!sent.equals(c.param("phoneCode")))
				throw new Failure(40104, "验证码错误");
			AccountEndpoints.CODES.remove(phone);
			OPENED.remove(c.param("openCode"));
			JsonObject account = Store.findAccount("phone", phone);
			boolean created = account == null;
			if (created) {
				account = request.getAsJsonObject("profile").deepCopy();
				account.addProperty("phone", phone);
				account.addProperty("username", phone);
				if (!account.has("nickname"))
					account.addProperty("nickname", phone);
				String password = String.format("%08d", RANDOM.nextInt(100000000));
				account.addProperty("password", md5(password));
				JsonObject ftp = new JsonObject();
				ftp.addProperty("password", password);
				account.add("ftp", ftp);
				Store.addAccount(account);
			}
			return grant(account, Store.login(account.get("id").getAsInt()), request, created);
		});
		// join: none lists the teams, "true" joins teamId, "false" leaves it
		StubServer.on("requestTeams", c -> {
			Set<String> joined = JOINED.computeIfAbsent(c.userId(), k -> ConcurrentHashMap.newKeySet());
			if (c.param("join") != null) {
				if (Boolean.parseBoolean(c.param("join")))
					joined.add(c.param("teamId"));
				else
					joined.remove(c.param("teamId"));
				return null;
			}
			JsonArray root = new JsonArray();
			for (String[] team : TEAMS) {
				JsonObject o = new JsonObject();
				o.addProperty("id", team[0]);
				o.addProperty("name", team[1]);
				o.addProperty("description", team[2]);
				o.addProperty("joined", joined.contains(team[0]) ? "Y" : "N");
				root.add(o);
			}
			return root;
		});
	}

	static void reset() {
		OPENED.clear();
		JOINED.clear();
	}

	/** The link's request: its partner must be known with its secret. */
	private static JsonObject request(String partnerData) throws Failure {
		Map<String, String> q = new HashMap<>();
		int start = partnerData == null ? -1 : partnerData.indexOf('?');
		if (start >= 0) {
			for (String pair : partnerData.substring(start + 1).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(pair.substring(0, i), decode(pair.substring(i + 1)));
			}
		}
		String clientId = q.get("client_id");
		if (clientId == null || !PARTNERS.containsKey(clientId) || !PARTNERS.get(clientId).equals(q.get("client_secret")))
			throw new Failure(1008, "未登记的应用");
		JsonObject params = new JsonObject();
		JsonObject profile = new JsonObject();
		for (String k : new String[] {"module", "client_id", "serial", "signature"})
			params.addProperty(k, q.get(k));
		for (String k : new String[] {"nickname", "phone", "gender", "birthday"})
			if (q.containsKey(k))
				profile.addProperty(k, q.get(k));
		String action = partnerData.substring(partnerData.indexOf("://") + 3, start);
		JsonObject request = new JsonObject();
		request.addProperty("requestid", REQUESTS.incrementAndGet());
		request.addProperty("action", action);
		request.add("params", params);
		request.add("profile", profile);
		return request;
	}

	/** What every answer carries: the request, the user's profile and the grant asked for. */
	private static JsonObject reply(JsonObject request, JsonObject profile) {
		JsonObject r = new JsonObject();
		JsonObject data = request.deepCopy();
		data.remove("profile");
		r.add("data", data);
		r.add("serial", request.getAsJsonObject("params").get("serial"));
		r.add("profile", profile);
		JsonObject option = new JsonObject();
		option.addProperty("title", "读取本次测量的结果");
		option.addProperty("name", "measure");
		option.addProperty("value", "Y");
		JsonArray options = new JsonArray();
		options.add(option);
		r.add("options", options);
		return r;
	}

	private static JsonObject grant(JsonObject account, String token, JsonObject request, boolean created) {
		JsonObject profile = new JsonObject();
		for (String k : new String[] {"nickname", "phone", "gender", "birthday"}) {
			JsonElement e = account.get(k);
			if (e != null && !e.isJsonNull())
				profile.add(k, e);
		}
		JsonObject r = reply(request, profile);
		r.addProperty("access_token", token);
		r.add("syncid", account.get("id"));
		r.addProperty("newuser", created ? "Y" : "N");
		return r;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
