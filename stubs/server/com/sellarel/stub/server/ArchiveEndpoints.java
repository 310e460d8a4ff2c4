package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server (host side): today's tasks of each account (the plan below, made on its first
 * request, after a measuring task for each measuring module the account's configuration shows, the
 * blood-pressure one while it keeps none; a measuring task's progress is the number of its records
 * measured today, kept by RecordEndpoints), the questionnaires of the tasks ("_manage" chooses a
 * plan whose questionnaire becomes a new task; answers are kept per account and type; a saved
 * questionnaire finishes its task), the task pages /task/..., and the items of each check-list type.
 */
public final class ArchiveEndpoints {

	private static final Map<Integer, List<JsonObject>> tasks = new HashMap<>();
	private static final Map<String, JsonObject> answers = new HashMap<>();
	private static int nextTaskId;

	/** Every account's first tasks: name, type, subtype, tip, total. */
	private static final String[][] PLAN = {{"健康教育", "webview", "education", "了解慢病自我管理", "1"},
			{"选择管理方案", "ask", "_manage", "选一个适合你的健康管理方案", "1"},
			{"复诊提醒", "visit", "visit", "下周复诊，记得带上检查单", "1"}, {"服药打卡", "medicine", "dose", "按时服药", "1"},
			{"配药提醒", "medicine", "dispensing", "药快吃完了，记得去配药", "1"}};

	/** The measuring task of each measuring module: moduleID, name, subtype (the record type), tip, total. */
	private static final String[][] MEASURING = {{"BloodPressureID", "血压测量", "bp", "今天请测三次血压：晨起、午后、睡前", "3"},
			{"BloodOxygenID", "血氧测量", "oxy", "今天请测一次血氧", "1"}, {"BloodOxygenLongID", "血氧长期监测", "oxyl", "今晚请佩戴血氧仪监测", "1"},
			{"TemperatureID", "耳温测量", "et", "今天请测一次耳温", "1"}, {"BloodSugarID", "血糖测量", "bs", "今天请测空腹和餐后血糖", "2"},
			{"FetalHeartID", "胎心监测", "fh", "今天请听一次胎心", "1"}, {"FetalMovementID", "胎动计数", "fm", "今天请数一次胎动", "1"},
			{"ElectroCardioGramID", "动态心电监测", "ecg", "今天请做一次动态心电监测", "1"}, {"UrineAnalysisID", "尿检", "ua", "今天请做一次尿检", "1"},
			{"WeightID", "体重测量", "weight", "今天请称一次体重", "1"}, {"UrineProductionID", "尿量记录", "up", "请记录今天的尿量", "1"}};

	/** Questionnaires by type: key, showtype, title, validator, shown only if "key=value", choices "value:描述,...". */
	private static final Map<String, String[][]> QUESTIONS = new HashMap<>();
	private static final Map<String, String> NAMES = new HashMap<>();

	static {
		QUESTIONS.put("_manage", new String[][] {{"plan", "4100", "请选择健康管理方案", "", "", "_mbs:血糖管理,_mckd:慢性肾病管理"}});
		QUESTIONS.put("_mbs", new String[][] {{"diabetes", "4100", "糖尿病类型", "", "", "1:1型,2:2型,3:妊娠期"},
				{"insulin", "4101", "是否使用胰岛素", "", "", "Y:是,N:否"},
				{"insulin_dose", "4097", "每日胰岛素用量（单位）", "insulin_dose:1-200", "insulin=Y", ""},
				{"fasting_goal", "4098", "空腹血糖目标（mmol/L）", "fasting_goal:4-10", "", ""}, {"diagnosed", "4099", "确诊日期", "", "", ""},
				{"symptoms", "4103", "近期症状", "", "", "thirst:口渴,polyuria:多尿,weight_loss:体重下降"}, {"note", "4102", "其他说明", "", "", ""}});
		QUESTIONS.put("_mckd", new String[][] {{"stage", "4100", "慢性肾病分期", "", "", "1:1期,2:2期,3:3期,4:4期,5:5期"},
				{"dialysis", "4101", "是否透析", "", "", "Y:是,N:否"}});
		NAMES.put("_manage", "选择管理方案");
		NAMES.put("_mbs", "血糖管理问卷");
		NAMES.put("_mckd", "慢性肾病管理问卷");
	}

	/** Items of a check-list type: name and unit pairs; other types get the imaging report's two items. */
	private static final Map<String, String[]> ITEMS = new HashMap<>();

	static {
		ITEMS.put("RB", new String[] {"白细胞", "10^9/L", "红细胞", "10^12/L", "血红蛋白", "g/L", "血小板", "10^9/L"});
		ITEMS.put("RT", new String[] {"尿蛋白", "", "尿潜血", "", "尿比重", ""});
		ITEMS.put("RF", new String[] {"肌酐", "μmol/L", "尿素氮", "mmol/L", "尿酸", "μmol/L"});
		ITEMS.put("LF", new String[] {"谷丙转氨酶", "U/L", "谷草转氨酶", "U/L", "总胆红素", "μmol/L"});
		ITEMS.put("BL", new String[] {"总胆固醇", "mmol/L", "甘油三酯", "mmol/L"});
		ITEMS.put("FK", new String[] {"他克莫司谷浓度", "ng/ml"});
	}

	private static final String[] REPORT = {"检查所见", "", "诊断意见", ""};

	private ArchiveEndpoints() {
	}

	public static void register() {
		StubServer.on("requestTaskList", c -> {
			JsonArray root = new JsonArray();
			for (JsonObject task : tasks(c))
				root.add(refresh(c, task));
			return root;
		});
		StubServer.on("getOrUpdateTaskList", ArchiveEndpoints::task);
		StubServer.on("acquireCheckListItem", c -> {
			c.user();
			String[] items = ITEMS.getOrDefault(c.param("valueType"), REPORT);
			JsonArray root = new JsonArray();
			for (int i = 0; i < items.length; i += 2) {
				JsonObject item = new JsonObject();
				item.addProperty("cname", items[i]);
				item.addProperty("unit", items[i + 1]);
				item.addProperty("value", "");
				root.add(item);
			}
			return root;
		});
		StubServer.page("/task/", (path, c) -> ("<html><head><meta charset=\"utf-8\"><title>健康教育</title></head><body><h1>健康教育</h1>"
				+ "<p>按时测量、规律服药、定期复诊。</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static synchronized void reset() {
		tasks.clear();
		answers.clear();
		nextTaskId = 0;
	}

	/** The account's tasks, the plan's on its first call; the measuring ones as its module configuration shows now. */
	private static synchronized List<JsonObject> tasks(Call c) throws Failure {
		List<JsonObject> list = tasks.get(c.userId());
		if (list == null) {
			list = new ArrayList<>();
			tasks.put(c.userId(), list);
			for (String[] p : PLAN)
				list.add(newTask(p[0], p[1], p[2], p[3], Integer.parseInt(p[4])));
		}
		Map<String, String> p = new HashMap<>();
		p.put("access_token", c.param("access_token"));
		JsonElement kept = RecordEndpoints.modules(new Call("getAppModule", p));
		for (int i = 0; i < MEASURING.length; i++) {
			String[] m = MEASURING[i];
			JsonElement status = new JsonPrimitive(m[0].equals("BloodPressureID") ? "DISPLAY" : "HIDDEN");
			for (JsonElement e : kept == null ? new JsonArray() : kept.getAsJsonArray())
				if (e.getAsJsonObject().get("moduleID").getAsString().equals(m[0]))
					status = e.getAsJsonObject().get("moduleStatus");
			if (!new JsonPrimitive("DISPLAY").equals(status)) {
				list.removeIf(t -> t.get("subtype").getAsString().equals(m[2]));
			} else if (list.stream().noneMatch(t -> t.get("subtype").getAsString().equals(m[2]))) {
				JsonObject task = newTask(m[1], "record", m[2], m[3], Integer.parseInt(m[4]));
				// the measuring tasks first, in this order
				task.addProperty("degree", i - MEASURING.length);
				list.add(task);
			}
		}
		return list;
	}

	private static JsonObject newTask(String name, String type, String subtype, String tip, int total) {
		JsonObject t = new JsonObject();
		t.addProperty("taskid", ++nextTaskId);
		t.addProperty("name", name);
		t.addProperty("type", type);
		t.addProperty("subtype", subtype);
		t.addProperty("tip", tip);
		t.addProperty("total", total);
		t.addProperty("progress", 0);
		t.addProperty("finished", "N");
		t.addProperty("degree", nextTaskId);
		if (type.equals("webview"))
			t.addProperty("url", StubServer.start() + "/task/" + subtype + ".html");
		if (type.equals("ask"))
			t.addProperty("description", "您好！请花一分钟填写" + name + "，我们会据此为您安排管理计划。");
		if (type.equals("visit")) {
			t.addProperty("description", "[\"带上近期的检查单\",\"复诊前一天清淡饮食\"]");
			t.addProperty("doctordate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 7 * 86400000L)));
		}
		return t;
	}

	/**
	 * A copy of the task; a measuring task's progress counts the records of its type measured today, a
	 * medicine task carries the account's current medicines.
	 */
	private static JsonObject refresh(Call c, JsonObject task) throws Failure {
		if (task.get("type").getAsString().equals("record")) {
			Map<String, String> p = new HashMap<>();
			p.put("access_token", c.param("access_token"));
			p.put("type", task.get("subtype").getAsString());
			String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
			int done = 0;
			synchronized (RecordEndpoints.class) {
				for (JsonObject r : RecordEndpoints.list(new Call("syncRecord", p)))
					if (r.get("measuretime").getAsString().startsWith(today))
						done++;
			}
			int total = task.get("total").getAsInt();
			task.addProperty("progress", Math.min(done, total));
			task.addProperty("finished", done >= total ? "Y" : "N");
		}
		JsonObject copy = task.deepCopy();
		if (task.get("type").getAsString().equals("medicine"))
			copy.addProperty("medicine", MedicationEndpoints.list(c, false).toString());
		return copy;
	}

	/** One task; isOpen / isFinished ("true"/"false") update it first. */
	private static synchronized JsonElement task(Call c) throws Failure {
		for (JsonObject t : tasks(c)) {
			if (t.get("taskid").getAsInt() == c.intParam("taskId", 0)) {
				if (c.param("isOpen") != null)
					t.addProperty("open", Boolean.parseBoolean(c.param("isOpen")) ? "Y" : "N");
				if (c.param("isFinished") != null)
					t.addProperty("finished", Boolean.parseBoolean(c.param("isFinished")) ? "Y" : "N");
				return refresh(c, t);
			}
		}
		throw new Failure(40401, "任务不存在");
	}

	/** Whether type is a questionnaire of the tasks (else HomeEndpoints answers profileEx). */
	static boolean isQuestionnaire(String type) {
		return QUESTIONS.containsKey(type);
	}

	/**
	 * Without uploadData: the questions with the answers so far. With uploadData {key: value}: keeps
	 * the answers and finishes the questionnaire's task; "_manage" adds the chosen plan's
	 * questionnaire to the tasks.
	 */
	static synchronized JsonElement profile(Call c) throws Failure {
		String type = c.param("type");
		JsonObject kept = answers.computeIfAbsent(c.userId() + "/" + type, k -> new JsonObject());
		if (c.param("uploadData") != null) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.param("uploadData")).getAsJsonObject().entrySet())
				kept.add(e.getKey(), e.getValue());
			List<JsonObject> list = tasks(c);
			boolean planned = false;
			String plan = type.equals("_manage") && kept.has("plan") ? kept.get("plan").getAsString() : null;
			for (JsonObject t : list) {
				if (t.get("subtype").getAsString().equals(type)) {
					t.addProperty("progress", t.get("total").getAsInt());
					t.addProperty("finished", "Y");
				}
				planned |= t.get("subtype").getAsString().equals(plan);
			}
			if (plan != null && NAMES.containsKey(plan) && !planned)
				list.add(newTask(NAMES.get(plan), "ask", plan, "请填写" + NAMES.get(plan), 1));
			return null;
		}
		JsonArray root = new JsonArray();
		for (String[] q : QUESTIONS.get(type)) {
			JsonObject o = new JsonObject();
			o.addProperty("key", q[0]);
			o.addProperty("showtype", Integer.parseInt(q[1]));
			o.addProperty("title", q[2]);
			o.addProperty("validator", q[3]);
			o.add("value", kept.get(q[0]));
			JsonArray rules = new JsonArray();
			if (!q[4].isEmpty()) {
				JsonObject rule = new JsonObject();
				rule.addProperty("key", q[4].split("=")[0]);
				rule.addProperty("value", q[4].split("=")[1]);
				rules.add(rule);
			}
			o.add("rules", rules);
			JsonArray items = new JsonArray();
			for (String choice : q[5].isEmpty() ? new String[0] : q[5].split(",")) {
				JsonObject item = new JsonObject();
				item.addProperty("value", choice.split(":")[0]);
				item.addProperty("description", choice.split(":")[1]);
				items.add(item);
			}
			o.add("items", items);
			root.add(o);
		}
		return root;
	}
}
