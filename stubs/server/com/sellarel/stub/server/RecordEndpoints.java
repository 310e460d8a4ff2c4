package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (host side): the measuring records every module keeps, per account, per contact
 * (syncId, none = the account itself) and per record type ("bp", "bs", "ecg", ...), as the JSON
 * the app sends plus "recordid", "uptime" (server serial) and "measuretime" (yyyyMMddHHmmss, taken
 * from the measureuid's leading digits); module configurations; result labels; share links and
 * recommended reading.
 */
public final class RecordEndpoints {

	private static final Map<String, List<JsonObject>> records = new HashMap<>();
	private static final Map<String, JsonArray> modules = new HashMap<>();
	private static final Map<String, JsonObject> shares = new LinkedHashMap<>();
	private static int nextRecordId;
	private static long nextUptime;

	/** The labels the server offers per record type, and their version. */
	private static final String LABEL_VERSION = "1";
	private static final Map<String, List<String>> LABELS = new HashMap<>();

	static {
		LABELS.put("et", Arrays.asList("发热", "感冒", "服药后", "运动后"));
		LABELS.put("fm", Arrays.asList("晨起", "饭后", "睡前"));
		LABELS.put("fh", Arrays.asList("平卧", "侧卧", "坐位"));
		LABELS.put("weight", Arrays.asList("晨起", "饭后", "运动后"));
		LABELS.put("bs", Arrays.asList("服药后", "运动后", "加餐后"));
		LABELS.put("ua", Arrays.asList("晨尿", "随机尿"));
		LABELS.put("up", Arrays.asList("日间", "夜间"));
	}

	private RecordEndpoints() {
	}

	public static void register() {
		StubServer.on("uploadRecord", c -> {
			JsonArray up = new JsonArray();
			for (JsonElement e : array(c.param("data")))
				up.add(save(list(c), e.getAsJsonObject(), c.intParam("update", 0) == 1));
			return object("up", up);
		});
		StubServer.on("syncRecord", RecordEndpoints::sync);
		StubServer.on("getRecord", RecordEndpoints::query);
		StubServer.on("delRecord", c -> {
			delete(list(c), c.param("ids"));
			return null;
		});
		StubServer.on("getAppModule", RecordEndpoints::modules);
		StubServer.on("getVersion", c -> object("tagversion", LABEL_VERSION));
		StubServer.on("obtainLabels", RecordEndpoints::labels);
		StubServer.on("shareUrlRecord", RecordEndpoints::share);
		StubServer.on("obtainCommonResultRecoArticles", RecordEndpoints::reading);
	}

	static synchronized void reset() {
		records.clear();
		modules.clear();
		shares.clear();
		nextRecordId = 0;
		nextUptime = 0;
	}

	/** The records of the caller (or of the contact syncId) of the call's type. */
	static List<JsonObject> list(Call c) throws Failure {
		String key = c.userId() + "/" + (c.param("syncId") == null ? c.userId() : c.param("syncId")) + "/" + c.param("type");
		synchronized (RecordEndpoints.class) {
			return records.computeIfAbsent(key, k -> new ArrayList<>());
		}
	}

	/** Keeps a record by its measureuid: a new one gets a recordid; a known one is merged only on update. */
	static synchronized JsonObject save(List<JsonObject> list, JsonObject record, boolean update) {
		String uid = record.has("measureuid") ? record.get("measureuid").getAsString() : null;
		for (JsonObject old : list) {
			if (uid != null && old.has("measureuid") && uid.equals(old.get("measureuid").getAsString())) {
				if (update) {
					for (Map.Entry<String, JsonElement> e : record.entrySet())
						if (!e.getKey().equals("recordid"))
							old.add(e.getKey(), e.getValue());
					old.addProperty("uptime", ++nextUptime);
				}
				return old;
			}
		}
		JsonObject stored = record.deepCopy();
		stored.addProperty("recordid", ++nextRecordId);
		stored.addProperty("uptime", ++nextUptime);
		stored.addProperty("measuretime", uid != null && uid.matches("\\d{14}.*") ? uid.substring(0, 14)
				: new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
		list.add(stored);
		return stored;
	}

	/** Deletes the records whose recordid is in the comma-separated ids; returns the ids deleted. */
	private static synchronized JsonArray delete(List<JsonObject> list, String ids) {
		JsonArray deleted = new JsonArray();
		if (ids != null)
			for (String id : ids.split(","))
				if (!id.trim().isEmpty() && list.removeIf(r -> r.get("recordid").getAsString().equals(id.trim())))
					deleted.add(Integer.parseInt(id.trim()));
		return deleted;
	}

	private static JsonElement sync(Call c) throws Failure {
		List<JsonObject> list = list(c);
		JsonObject reply = new JsonObject();
		reply.add("del", delete(list, c.param("del")));
		JsonArray up = new JsonArray();
		for (JsonElement e : array(c.param("add")))
			up.add(save(list, e.getAsJsonObject(), true));
		reply.add("up", up);
		long serial = c.param("serial") == null ? 0 : Long.parseLong(c.param("serial"));
		int limit = c.intParam("limit", Integer.MAX_VALUE);
		JsonArray down = new JsonArray();
		synchronized (RecordEndpoints.class) {
			list.sort((a, b) -> Long.compare(a.get("uptime").getAsLong(), b.get("uptime").getAsLong()));
			for (JsonObject r : list) {
				if (r.get("uptime").getAsLong() > serial && down.size() < limit) {
					down.add(r.deepCopy());
					serial = r.get("uptime").getAsLong();
				}
			}
		}
		reply.add("down", down);
		reply.addProperty("serial", serial);
		return reply;
	}

	/** begin is "from-to" in yyyyMMddHHmmss (either end may be empty), measured in [from, to). */
	private static JsonElement query(Call c) throws Failure {
		String[] range = (c.param("begin") == null ? "-" : c.param("begin")).split("-", -1);
		String from = range[0].trim(), to = range.length > 1 ? range[1].trim() : "";
		if (c.param("end") != null)
			to = c.param("end");
		List<String> ids = c.param("ids") == null ? null : Arrays.asList(c.param("ids").split(","));
		List<JsonObject> hits = new ArrayList<>();
		synchronized (RecordEndpoints.class) {
			for (JsonObject r : list(c)) {
				String t = r.get("measuretime").getAsString();
				if ((from.isEmpty() || t.compareTo(from) >= 0) && (to.isEmpty() || t.compareTo(to) < 0)
						&& (ids == null || ids.contains(r.get("recordid").getAsString())))
					hits.add(r.deepCopy());
			}
		}
		hits.sort((a, b) -> a.get("measuretime").getAsString().compareTo(b.get("measuretime").getAsString()));
		if ("desc".equalsIgnoreCase(String.valueOf(c.param("order")).trim()))
			java.util.Collections.reverse(hits);
		JsonArray down = new JsonArray();
		int offset = c.intParam("offset", 0), limit = c.intParam("limit", Integer.MAX_VALUE);
		for (int i = offset; i < hits.size() && down.size() < limit; i++)
			down.add(hits.get(i));
		return object("down", down);
	}

	/** Uploaded configurations replace those with the same moduleID; the whole stored list is answered, none while none was sent. */
	static synchronized JsonElement modules(Call c) throws Failure {
		String key = c.userId() + "/" + (c.param("syncId") == null ? c.userId() : c.param("syncId"));
		JsonArray stored = modules.computeIfAbsent(key, k -> new JsonArray());
		for (JsonElement e : array(c.param("modules"))) {
			String id = e.getAsJsonObject().get("moduleID").getAsString();
			for (int i = stored.size() - 1; i >= 0; i--)
				if (stored.get(i).getAsJsonObject().get("moduleID").getAsString().equals(id))
					stored.remove(i);
			stored.add(e);
		}
		return stored.size() == 0 ? null : stored.deepCopy();
	}

	private static JsonElement labels(Call c) throws Failure {
		c.user();
		JsonArray root = new JsonArray();
		int id = 0;
		for (Map.Entry<String, List<String>> e : LABELS.entrySet()) {
			for (String text : e.getValue()) {
				JsonObject label = new JsonObject();
				label.addProperty("id", ++id);
				label.addProperty("type", e.getKey());
				label.addProperty("text", text);
				if (c.param("type") == null || c.param("type").equals(e.getKey()))
					root.add(label);
			}
		}
		return root;
	}

	/** Keeps what is shared and answers the link to its page and its id (dataid). */
	private static synchronized JsonElement share(Call c) throws Failure {
		JsonObject share = new JsonObject();
		share.addProperty("user", c.userId());
		for (String p : new String[]{"type", "subType", "hover", "from", "syncId", "groupId", "recordId", "recent", "segmentId",
				"month", "period", "itemType"})
			if (c.param(p) != null)
				share.addProperty(p, c.param(p));
		String id = Integer.toString(shares.size() + 1);
		shares.put(id, share);
		JsonObject reply = object("url", StubServer.start() + "/share/" + id);
		reply.addProperty("dataid", id);
		return reply;
	}

	/** The sharer's record that a share (by its id) is of, with the share's type; null for a share of no single record. */
	static synchronized JsonObject sharedRecord(String id) {
		JsonObject share = shares.get(id);
		if (share == null || !share.has("recordId"))
			return null;
		String type = share.get("type").getAsString();
		for (Map.Entry<String, List<JsonObject>> e : records.entrySet())
			for (JsonObject r : e.getValue())
				if (e.getKey().startsWith(share.get("user").getAsString() + "/") && e.getKey().endsWith("/" + type)
						&& r.get("recordid").getAsString().equals(share.get("recordId").getAsString())) {
					JsonObject record = r.deepCopy();
					record.addProperty("type", type);
					return record;
				}
		return null;
	}

	/** Reading for a result: the knowledge page of its measure type. */
	private static JsonElement reading(Call c) throws Failure {
		c.user();
		String type = c.param("measureType");
		JsonObject article = new JsonObject();
		article.addProperty("title", type + " 知识");
		article.addProperty("note", "record " + c.param("recordId"));
		article.addProperty("url", StubServer.start() + "/knowledge/" + type + ".html");
		article.addProperty("img_url", "");
		JsonArray articles = new JsonArray();
		articles.add(article);
		JsonObject reply = object("articles", articles);
		reply.addProperty("title", "相关阅读");
		reply.addProperty("more_url", StubServer.start() + "/knowledge/");
		return reply;
	}

	private static JsonArray array(String json) {
		return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
	}

	private static JsonObject object(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}

	private static JsonObject object(String name, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(name, value);
		return o;
	}
}
