package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (host side): each account's medicines and a small drug list to search. A medicine
 * is {id, name, unit, starttime, stoptime ("0000-00-00" = none), frequency, setting (the plan:
 * [{time, week, everywhat, showwhat, num}]), drugid, description, url, isclock "Y"/"N"}; it is
 * current until its stop date has come, then it is history. A drug is {drugid, name, unit,
 * specification, factory, url}; its page /medicine/<drugid>.html tells what it is for.
 */
public final class MedicationEndpoints {

	/** The drug list: name, unit, specification, factory, what it is for. */
	private static final String[][] DRUGS = {{"硝苯地平缓释片", "片", "10mg×30片", "康元制药", "用于高血压、心绞痛。"},
			{"苯磺酸氨氯地平片", "片", "5mg×7片", "华和药业", "用于高血压、稳定型心绞痛。"},
			{"盐酸二甲双胍片", "片", "0.5g×20片", "惠民药业", "用于2型糖尿病，控制血糖。"},
			{"阿司匹林肠溶片", "片", "100mg×30片", "康元制药", "抑制血小板聚集，预防血栓。"},
			{"叶酸片", "片", "0.4mg×31片", "华和药业", "孕前及孕早期补充叶酸，预防胎儿神经管畸形。"},
			{"碳酸钙D3片", "片", "600mg×60片", "惠民药业", "补充钙和维生素D。"},
			{"骨化三醇软胶囊", "粒", "0.25μg×10粒", "华和药业", "用于慢性肾病的钙磷代谢紊乱。"},
			{"复方α-酮酸片", "片", "0.63g×100片", "康元制药", "配合低蛋白饮食，用于慢性肾功能不全。"},
			{"胰岛素注射液", "单位", "3ml:300单位", "惠民药业", "用于糖尿病，降低血糖。"}};

	private static final Map<Integer, List<JsonObject>> medicines = new HashMap<>();
	private static int nextId;

	private MedicationEndpoints() {
	}

	public static void register() {
		StubServer.on("searchMedicines", c -> {
			c.user();
			String key = c.param("key") == null ? "" : c.param("key").trim().toLowerCase(Locale.ROOT);
			JsonArray root = new JsonArray();
			for (int i = 0; i < DRUGS.length; i++)
				if (DRUGS[i][0].toLowerCase(Locale.ROOT).contains(key))
					root.add(drug(i + 1));
			return root;
		});
		StubServer.on("getMedicineList", c -> {
			if (c.param("medicineId") != null)
				return find(c, c.param("medicineId")).deepCopy();
			return list(c, "Y".equalsIgnoreCase(c.param("isHistory")));
		});
		StubServer.on("addMedicine", c -> {
			JsonObject m = new JsonObject();
			synchronized (MedicationEndpoints.class) {
				m.addProperty("id", ++nextId);
				m.addProperty("stoptime", "0000-00-00");
				write(c, m);
				medicines.computeIfAbsent(c.userId(), k -> new ArrayList<>()).add(m);
			}
			JsonObject up = new JsonObject();
			up.addProperty("id", m.get("id").getAsInt());
			JsonObject result = new JsonObject();
			result.add("up", up);
			return result;
		});
		StubServer.on("updateMedicine", c -> {
			JsonObject m = find(c, c.param("medicineId"));
			synchronized (MedicationEndpoints.class) {
				if (Boolean.parseBoolean(c.param("isDelete")))
					medicines.get(c.userId()).remove(m);
				else
					write(c, m);
			}
			return m.deepCopy();
		});
		StubServer.on("delMedicine", c -> {
			JsonObject m = find(c, c.param("id"));
			synchronized (MedicationEndpoints.class) {
				medicines.get(c.userId()).remove(m);
			}
			return null;
		});
		StubServer.on("stopMedicine", c -> {
			JsonObject m = find(c, c.param("id"));
			synchronized (MedicationEndpoints.class) {
				m.addProperty("stoptime", c.param("stopDate") == null ? today() : c.param("stopDate"));
			}
			return null;
		});
		StubServer.page("/medicine/", (path, c) -> {
			int i = Integer.parseInt(path.replaceAll("\\D", "")) - 1;
			if (i < 0 || i >= DRUGS.length)
				throw new Failure(404, path);
			return ("<html><head><meta charset=\"utf-8\"><title>" + DRUGS[i][0] + "</title></head><body><h1>" + DRUGS[i][0] + "</h1><p>规格："
					+ DRUGS[i][2] + "</p><p>厂家：" + DRUGS[i][3] + "</p><p>" + DRUGS[i][4] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		});
	}

	static synchronized void reset() {
		medicines.clear();
		nextId = 0;
	}

	/** The current medicines of the caller (stopped = false) or the stopped ones (true). */
	static synchronized JsonArray list(Call c, boolean stopped) throws Failure {
		JsonArray root = new JsonArray();
		String today = today();
		for (JsonObject m : medicines.getOrDefault(c.userId(), new ArrayList<>())) {
			String stop = m.get("stoptime").getAsString();
			if (stopped == (!stop.equals("0000-00-00") && stop.compareTo(today) <= 0))
				root.add(m.deepCopy());
		}
		return root;
	}

	private static JsonObject drug(int drugId) {
		String[] d = DRUGS[drugId - 1];
		JsonObject o = new JsonObject();
		o.addProperty("drugid", drugId);
		o.addProperty("name", d[0]);
		o.addProperty("unit", d[1]);
		o.addProperty("specification", d[2]);
		o.addProperty("factory", d[3]);
		o.addProperty("url", StubServer.start() + "/medicine/" + drugId + ".html");
		return o;
	}

	private static synchronized JsonObject find(Call c, String id) throws Failure {
		for (JsonObject m : medicines.getOrDefault(c.userId(), new ArrayList<>()))
			if (m.get("id").getAsString().equals(id))
				return m;
		throw new Failure(40401, "用药不存在");
	}

	/** Keeps the fields the call sends; the drug gives the description and the page. */
	private static void write(Call c, JsonObject m) {
		String[][] fields = {{"medicineName", "name"}, {"unit", "unit"}, {"startTime", "starttime"}, {"stopTime", "stoptime"}};
		for (String[] f : fields)
			if (c.param(f[0]) != null)
				m.addProperty(f[1], c.param(f[0]));
		if (c.param("frequency") != null)
			m.addProperty("frequency", c.intParam("frequency", 0));
		if (c.param("drugId") != null)
			m.addProperty("drugid", c.intParam("drugId", 0));
		if (c.param("setting") != null)
			m.add("setting", JsonParser.parseString(c.param("setting")));
		if (c.param("isClock") != null)
			m.addProperty("isclock", Boolean.parseBoolean(c.param("isClock")) ? "Y" : "N");
		int drugId = c.intParam("drugId", 0);
		if (drugId > 0 && drugId <= DRUGS.length) {
			m.addProperty("description", DRUGS[drugId - 1][4]);
			m.addProperty("url", drug(drugId).get("url").getAsString());
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
