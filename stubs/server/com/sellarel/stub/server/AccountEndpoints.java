package com.sellarel.stub.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (host side): the account calls. The verification code it "sends"
 * is printed and kept in CODES, as the text message or mail would carry it; register by phone or
 * e-mail, login, logout, password reset, and the details of one's own and of other accounts.
 */
public final class AccountEndpoints {

	/** The last verification code sent to each phone number or e-mail address. */
	public static final Map<String, String> CODES = new ConcurrentHashMap<>();

	/** The code sent last, which the start's steps write as {code}. */
	public static volatile String lastCode;

	/** Each account's access token. */
	private static final Map<Integer, String> SESSIONS = new ConcurrentHashMap<>();

	private static final Random RANDOM = new Random();

	private AccountEndpoints() {
	}

	public static void register() {
		StubServer.on("verifyAccount", c -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(c.param("auth"), code);
			lastCode = code;
			System.out.println("[server] verification code for " + c.param("auth") + ": " + code);
			return null;
		});
		StubServer.on("doRegisterByPhone", c -> register(c, "phone"));
		StubServer.on("doRegisterByEmail", c -> register(c, "email"));
		StubServer.on("doLogin", c -> {
			JsonObject a = c.param("phone") != null ? Store.findAccount("phone", c.param("phone")) : Store.findAccount("email", c.param("email"));
			if (a == null)
				throw new Failure(40100, "账号不存在");
			if (!a.get("password").getAsString().equals(c.param("password")))
				throw new Failure(40101, "账号或密码错误");
			// Logging in again while the session lives keeps it: the stand-in serves one device.
			int id = a.get("id").getAsInt();
			String token = SESSIONS.get(id);
			try {
				Store.byToken(token);
			} catch (Failure f) {
				token = Store.login(id);
				SESSIONS.put(id, token);
			}
			SettingsEndpoints.login(c.param("pushid"), id, token);
			return reply(a, token);
		});
		StubServer.on("doLogout", c -> {
			Store.logout(c.param("access_token"));
			return null;
		});
		StubServer.on("resetPwd", c -> {
			String target = c.param("target");
			JsonObject a = Store.findAccount("username", target);
			if (a == null)
				throw new Failure(40100, "账号不存在");
			useCode(target, c.param("checkCode"));
			a.addProperty("password", c.param("newPassword"));
			return null;
		});
		StubServer.on("getAccount", c -> {
			JsonObject me = c.user();
			int other = c.intParam("otherId", 0);
			return reply(other == 0 ? me : Store.account(other), null);
		});
		// otherId: the phone or e-mail address of the user looked for.
		StubServer.on("getOtherAccount", c -> {
			c.user();
			JsonObject a = Store.findAccount("username", c.param("otherId"));
			if (a == null)
				throw new Failure(41800, "用户不存在");
			return reply(a, null);
		});
		// relationType: the id of the member whose details are edited; none for one's own.
		StubServer.on("editAccount", c -> {
			JsonObject a = c.user();
			if (c.param("relationType") != null)
				a = Store.account(c.intParam("relationType", 0));
			if (a == null)
				throw new Failure(40100, "账号不存在");
			for (String f : new String[] {"nickname", "phone", "email", "gender", "birthday", "tall", "weight", "location", "idcode",
					"realname", "athletetype", "prebornday", "phone2", "email2"})
				if (c.param(f) != null)
					a.addProperty(f, c.param(f));
			return reply(a, null);
		});
	}

	static void reset() {
		CODES.clear();
		SESSIONS.clear();
	}

	private static JsonObject register(Call c, String field) throws Failure {
		String name = c.param(field);
		if (Store.findAccount(field, name) != null)
			throw field.equals("phone") ? new Failure(40102, "该手机号已注册") : new Failure(40103, "该邮箱已注册");
		useCode(name, c.param("checkCode"));
		JsonObject a = new JsonObject();
		a.addProperty(field, name);
		a.addProperty("username", name);
		a.addProperty("password", c.param("password"));
		a.addProperty("nickname", c.param("nickname"));
		for (String f : new String[] {"gender", "birthday", "location"})
			a.addProperty(f, c.param(f));
		Store.addAccount(a);
		return null;
	}

	/** The code must be the last one sent to target; it serves once. */
	private static void useCode(String target, String code) throws Failure {
		String sent = CODES.get(target);
		if (sent == null)
			throw new Failure(40106, "请先获取验证码");
		if (!sent.equals(code))
			throw new Failure(40104, "验证码错误");
		CODES.remove(target);
	}

	/** The account as the app reads it: its id as "syncid", no password. */
	private static JsonObject reply(JsonObject a, String token) throws Failure {
		if (a == null)
			throw new Failure(40100, "账号不存在");
		JsonObject r = a.deepCopy();
		r.remove("password");
		r.add("syncid", r.get("id"));
		if (token != null)
			r.addProperty("access_token", token);
		return r;
	}
}
