package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in server (host side): ecgDataSync, the ECG recorder's extra data. "append" sets value1
 * (heart rates) and value2 (events) of the caller's "ecg" record measureUid (kept by
 * RecordEndpoints); "put-segment" keeps the 30-s strips {"segments":[{segmentid, event, wave, note}]}
 * of a record; "get-segment" answers {"root": [...]} with the strip segmentId of measureUid, or all
 * of its strips.
 */
public final class EcgEndpoints {

	private static final Map<String, Map<Integer, JsonObject>> segments = new HashMap<>();

	private EcgEndpoints() {
	}

	public static void register() {
		StubServer.on("ecgDataSync", EcgEndpoints::sync);
	}

	static synchronized void reset() {
		segments.clear();
	}

	private static JsonElement sync(Call c) throws Failure {
		c.userId();
		String op = c.param("op"), uid = c.param("measureUid");
		if (uid == null) {
			throw new Failure(10005, "measureUid missing");
		}
		switch (String.valueOf(op)) {
		case "append": {
			Map<String, String> ecg = new HashMap<>();
			ecg.put("access_token", c.param("access_token"));
			ecg.put("type", "ecg");
			JsonObject record = JsonParser.parseString(c.param("data")).getAsJsonObject();
			record.addProperty("measureuid", uid);
			return RecordEndpoints.save(RecordEndpoints.list(new Call("uploadRecord", ecg)), record, true);
		}
		case "put-segment":
			synchronized (EcgEndpoints.class) {
				Map<Integer, JsonObject> kept = segments.computeIfAbsent(uid, k -> new TreeMap<>());
				for (JsonElement e : JsonParser.parseString(c.param("data")).getAsJsonObject().getAsJsonArray("segments")) {
					kept.put(e.getAsJsonObject().get("segmentid").getAsInt(), e.getAsJsonObject());
				}
			}
			return null;
		case "get-segment": {
			JsonArray root = new JsonArray();
			String id = c.param("segmentId");
			synchronized (EcgEndpoints.class) {
				for (JsonObject s : segments.getOrDefault(uid, new TreeMap<>()).values()) {
					if (id == null || id.equals(s.get("segmentid").getAsString())) {
						root.add(s.deepCopy());
					}
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("root", root);
			return reply;
		}
		default:
			throw new Failure(10005, "unknown op " + op);
		}
	}
}
