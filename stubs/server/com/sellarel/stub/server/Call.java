package com.sellarel.stub.server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in server (host side): one request, its form fields named as NetworkClient's parameters.
 */
public class Call {

	public final String method;
	private final Map<String, String> params;

	Call(String method, Map<String, String> params) {
		this.method = method;
		this.params = params;
	}

	/** The field, or null when the app left it out. */
	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}

	/** The account whose access_token came with the call; Failure 40001 (or 40002 if kicked) else. */
	public JsonObject user() throws Failure {
		return Store.byToken(param("access_token"));
	}

	public int userId() throws Failure {
		return user().get("id").getAsInt();
	}
}
