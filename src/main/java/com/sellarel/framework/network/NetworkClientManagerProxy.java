/*
 * Stores the server base address in memory and in the private preferences file, and sends
 * form-encoded POST requests. call URL-encodes the NetworkParams fields, posts them, parses the
 * JSON reply into a NetworkClientResult, and maps every failure to an error code instead of
 * throwing. init must run before the address can be persisted or read back after restart.
 */
package com.sellarel.framework.network;

import android.content.Context;

import com.sellarel.framework.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 服务器地址的设置（内存和应用配置 "network" 的 "base_uri"），以及表单 POST 请求。
 */
public class NetworkClientManagerProxy {

	/**
	 * Preferences file name and key under which the base address is persisted.
	 */
	private static final String PREFERENCE = "network";

	private static final String KEY_BASE_URI = "base_uri";

	private static Context context;

	/**
	 * In-memory copy; filled from preferences on first read once init has run.
	 */
	private static String baseUri;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void setBaseUri(String uri) {
		// The memory copy is updated even before init, but then nothing is persisted.
		baseUri = uri;
		if (context != null)
			context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URI, uri).apply();
	}

	/**
	 * @return 服务器地址，如 http://host:port；未设置时为 null
	 */
	public static String getBaseUri() {
		// Reads preferences only while the cached value is null, so a later setBaseUri wins over
		// the stored one.
		if (baseUri == null && context != null)
			baseUri = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_BASE_URI, null);
		return baseUri;
	}

	/**
	 * 网站页面的完整地址。
	 */
	public static String getWebSitePath(String path) {
		return getBaseUri() + path;
	}

	/**
	 * 以表单 POST 请求 url。连不上时返回码 10001，超时 10006，服务器出错 10005。
	 */
	public static NetworkClientResult call(String url, NetworkParams.Builder params) {
		try {
			// Fields are joined in insertion order, e.g. a=1 and b="x y" become "a=1&b=x+y", since
			// URLEncoder encodes spaces as plus signs.
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.fields.entrySet())
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s per read; either timeout ends in SocketTimeoutException and
			// code 10006.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// Any status other than 200 counts as a server error, e.g. a 404 gives code 10005 and
			// message "HTTP 404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				int status = conn.getResponseCode();
				conn.disconnect();
				return new NetworkClientResult(10005, "HTTP " + status, null);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					body.write(buf, 0, n);
			}
			// The reply must be a JSON object with an integer "code"; otherwise JSONException
			// leads to 10005, while message and result are optional.
			JSONObject reply = new JSONObject(body.toString("UTF-8"));
			return new NetworkClientResult(reply.getInt("code"), reply.optString("message"), reply.optJSONObject("result"));
		} catch (SocketTimeoutException e) {
			return new NetworkClientResult(10006, e.toString(), null);
		} catch (IOException e) {
			// Other I/O failures, such as an unknown host or refused connection, give 10001.
			Log.w(Log.CORE_FRAMEWORK, url + ": " + e);
			return new NetworkClientResult(10001, e.toString(), null);
		} catch (Exception e) {
			Log.w(Log.CORE_FRAMEWORK, url + ": " + e);
			return new NetworkClientResult(10005, e.toString(), null);
		}
	}
}
