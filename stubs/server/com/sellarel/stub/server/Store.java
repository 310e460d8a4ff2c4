package com.sellarel.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server (host side): the accounts and their access tokens, shared by every endpoints
 * class. A new login of an account kicks its older tokens out (answered 40002); an unknown or
 * logged-out token is answered 40001.
 */
public final class Store {

	private static final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
	private static final Map<String, Integer> tokens = new HashMap<>();
	private static final Map<String, Integer> kicked = new HashMap<>();

	private Store() {
	}

	/** Keeps a new account and gives it the next "id". */
	public static synchronized JsonObject addAccount(JsonObject account) {
		account.addProperty("id", accounts.size() + 1);
		accounts.put(accounts.size() + 1, account);
		return account;
	}

	public static synchronized JsonObject account(int id) {
		return accounts.get(id);
	}

	/** The first account whose field equals value, or null. */
	public static synchronized JsonObject findAccount(String field, String value) {
		for (JsonObject a : accounts.values()) {
			JsonElement e = a.get(field);
			if (e != null && !e.isJsonNull() && e.getAsString().equals(value))
				return a;
		}
		return null;
	}

	/** A new token for the account; its earlier tokens are kicked. */
	public static synchronized String login(int id) {
		for (Map.Entry<String, Integer> e : tokens.entrySet())
			if (e.getValue() == id)
				kicked.put(e.getKey(), id);
		tokens.values().removeIf(v -> v == id);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, id);
		return token;
	}

	/** Ends the token: later calls with it are answered 40001. */
	public static synchronized void logout(String token) {
		tokens.remove(token);
		kicked.remove(token);
	}

	public static synchronized JsonObject byToken(String token) throws Failure {
		if (token != null && kicked.containsKey(token))
			throw new Failure(40002, "account logged in elsewhere");
		Integer id = token == null ? null : tokens.get(token);
		if (id == null)
			throw new Failure(40001, "invalid access_token");
		return accounts.get(id);
	}

	static synchronized void clear() {
		accounts.clear();
		tokens.clear();
		kicked.clear();
	}
}
