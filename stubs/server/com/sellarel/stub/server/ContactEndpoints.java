package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (host side): contacts between accounts. Each account keeps a link
 * to each of its contacts (remark, care, what it allows the contact, tags); a contact's reply also
 * carries what the contact allows back (the *_fm fields). Adding a registered account's phone sends
 * it a friend request (a notification), and the two become contacts when the other adds back;
 * adding an unregistered phone, or none, creates a member without a login that its creator manages.
 * Permission requests send the contact a notification with a check code that grants the permission.
 */
public final class ContactEndpoints {

	private static final String[] PERMS = {"allowedit", "allowtest", "allowchat", "allowpush", "allowview"};

	/** owner id -> contact id -> link {remark, iscare, allowedit, allowtest, allowchat, allowpush, allowview, substype, labels[]} */
	private static final Map<Integer, Map<Integer, JsonObject>> LINKS = new ConcurrentHashMap<>();
	/** Pending friend requests, "from>to". */
	private static final Set<String> REQUESTS = ConcurrentHashMap.newKeySet();
	/** The check code of each pending permission request, "from>to:perm"; it reaches the contact in a notification. */
	public static final Map<String, String> PERM_CODES = new ConcurrentHashMap<>();

	private static final Random RANDOM = new Random();

	private ContactEndpoints() {
	}

	public static void register() {
		StubServer.on("getAllContact", c -> {
			JsonArray list = new JsonArray();
			int owner = c.param("otherId") == null ? c.userId() : c.intParam("otherId", 0);
			for (Integer other : links(owner).keySet())
				list.add(contact(owner, other));
			return list;
		});
		StubServer.on("addContact", ContactEndpoints::addContact);
		StubServer.on("delContact", c -> {
			int owner = c.param("otherId") == null ? c.userId() : c.intParam("otherId", 0);
			int other = c.intParam("contactId", 0);
			if (links(owner).remove(other) == null)
				throw new Failure(41100, "联系人不存在");
			links(other).remove(owner);
			REQUESTS.remove(owner + ">" + other);
			REQUESTS.remove(other + ">" + owner);
			return null;
		});
		StubServer.on("editContact", c -> {
			int me = c.userId();
			JsonObject link = link(me, c.param("contactId"));
			for (String f : new String[] {"remark", "iscare", "allowedit", "allowtest", "allowchat", "allowpush", "allowview", "substype"})
				if (c.param(f) != null)
					link.addProperty(f, c.param(f));
			if (c.param("labels") != null)
				link.add("labels", labels(Arrays.asList(c.param("labels").split(","))));
			return contact(me, c.intParam("contactId", 0));
		});
		StubServer.on("applyPerm", c -> {
			JsonObject me = c.user();
			int from = me.get("id").getAsInt();
			int to = c.intParam("contactPersonId", 0);
			link(from, String.valueOf(to));
			String perm = c.param("perm");
			JsonObject back = links(to).get(from);
			String key = from + ">" + to + ":" + perm;
			JsonObject state = new JsonObject();
			if (back != null && "Y".equals(str(back, perm))) {
				state.addProperty("state", "finished");
			} else if (c.param("code") == null || c.param("code").isEmpty() || !PERM_CODES.containsKey(key)) {
				String code = String.format("%04d", RANDOM.nextInt(10000));
				PERM_CODES.put(key, code);
				ChatEndpoints.notify(to, 3, name(me) + "申请" + ("allowview".equals(perm) ? "查看您的数据" : "allowedit".equals(perm)
						? "修改您的资料" : "帮您测量") + "，同意请把验证码" + code + "告诉TA");
				state.addProperty("state", "pending");
			} else if (PERM_CODES.get(key).equals(c.param("code"))) {
				PERM_CODES.remove(key);
				if (back != null)
					back.addProperty(perm, "Y");
				state.addProperty("state", "finished");
			} else {
				state.addProperty("state", "pending");
			}
			return state;
		});
		// The tag newTag (renamed from oldTag) is held by exactly contactIds; newTag null deletes oldTag.
		StubServer.on("markContactTag", c -> {
			int me = c.userId();
			String newTag = c.param("newTag"), oldTag = c.param("oldTag");
			List<String> ids = c.param("contactIds") == null || c.param("contactIds").isEmpty() ? new ArrayList<>()
					: Arrays.asList(c.param("contactIds").split(","));
			for (Map.Entry<Integer, JsonObject> e : links(me).entrySet()) {
				List<String> tags = tags(e.getValue());
				tags.remove(oldTag);
				tags.remove(newTag);
				if (newTag != null && ids.contains(String.valueOf(e.getKey())))
					tags.add(newTag);
				e.getValue().add("labels", labels(tags));
			}
			return null;
		});
		StubServer.on("vertyContactsIfRegister", c -> {
			int me = c.userId();
			JsonObject states = new JsonObject();
			for (String phone : c.param("phones").split(",")) {
				JsonObject a = Store.findAccount("username", phone);
				states.addProperty(phone, a == null ? 0 : links(me).containsKey(a.get("id").getAsInt()) ? 2 : 1);
			}
			return states;
		});
	}

	static void reset() {
		LINKS.clear();
		REQUESTS.clear();
		PERM_CODES.clear();
	}

	/**
	 * A registered phone: a friend request ("ok"), or, when that account asked first, both become
	 * contacts. Any other phone (or none) makes a member without a login. With otherId the contact
	 * goes to that member's list and the answer is "ok".
	 */
	private static JsonElement addContact(Call c) throws Failure {
		JsonObject me = c.user();
		int owner = c.param("otherId") == null ? me.get("id").getAsInt() : c.intParam("otherId", 0);
		String phone = c.param("phone") == null || c.param("phone").isEmpty() ? null : c.param("phone");
		JsonObject registered = phone == null ? null : Store.findAccount("username", phone);
		if (registered != null && c.param("otherId") == null) {
			int other = registered.get("id").getAsInt();
			if (other == owner)
				throw new Failure(41000, "不能添加自己");
			if (links(owner).containsKey(other))
				throw new Failure(41002, "已经是联系人");
			if (!REQUESTS.remove(other + ">" + owner)) {
				REQUESTS.add(owner + ">" + other);
				ChatEndpoints.notify(other, 1, name(me) + "（" + str(me, "phone") + "）请求添加您为联系人，在添加联系人中输入TA的手机号即可同意");
				throw new Ok();
			}
			newLink(owner, other, c.param("remark"), false);
			newLink(other, owner, null, false);
			ChatEndpoints.notify(other, 2, name(me) + "已同意添加您为联系人");
			return contact(owner, other);
		}
		for (Integer other : links(owner).keySet())
			if (phone != null && phone.equals(str(Store.account(other), "phone")))
				throw new Failure(41002, "已经是联系人");
		JsonObject member = new JsonObject();
		member.addProperty("nickname", c.param("remark"));
		member.addProperty("managed", true);
		for (String[] f : new String[][] {{"phone", "phone"}, {"idcode", "idcard"}, {"location", "location"}, {"imagefile", "headPortraits"},
				{"gender", "gender"}})
			if (c.param(f[1]) != null && !c.param(f[1]).isEmpty())
				member.addProperty(f[0], c.param(f[1]));
		int id = Store.addAccount(member).get("id").getAsInt();
		newLink(owner, id, c.param("remark"), false);
		newLink(id, owner, null, true);
		if (c.param("otherId") != null)
			throw new Ok();
		return contact(owner, id);
	}

	/** Answered code 0 with message "ok" and no contact: a request was sent, nothing to keep. */
	private static final class Ok extends Failure {
		Ok() {
			super(0, "ok");
		}
	}

	/** A friend may chat and nothing else; a member without a login lets its creator edit, measure and view it. */
	private static void newLink(int owner, int other, String remark, boolean member) {
		JsonObject link = new JsonObject();
		link.addProperty("remark", remark);
		link.addProperty("iscare", "N");
		for (String p : PERMS)
			link.addProperty(p, member && !p.equals("allowchat") && !p.equals("allowpush") ? "Y" : "N");
		link.addProperty("allowchat", member ? "N" : "Y");
		link.addProperty("substype", 0);
		link.add("labels", new JsonArray());
		links(owner).put(other, link);
	}

	static Map<Integer, JsonObject> links(int owner) {
		return LINKS.computeIfAbsent(owner, k -> new LinkedHashMap<>());
	}

	/** owner's link to the contact, else Failure 41200 (no such contact). */
	static JsonObject link(int owner, String contactId) throws Failure {
		JsonObject link = contactId == null || !contactId.matches("\\d+") ? null : links(owner).get(Integer.parseInt(contactId));
		if (link == null)
			throw new Failure(41200, "联系人不存在");
		return link;
	}

	/** Whether other's link to owner allows perm ("allowchat", ...). */
	static boolean allows(int other, int owner, String perm) {
		JsonObject back = links(other).get(owner);
		return back != null && "Y".equals(str(back, perm));
	}

	static String name(JsonObject account) {
		return str(account, "nickname") != null ? str(account, "nickname") : str(account, "phone");
	}

	private static String str(JsonObject o, String key) {
		return o == null || o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	private static List<String> tags(JsonObject link) {
		List<String> tags = new ArrayList<>();
		for (JsonElement e : link.getAsJsonArray("labels"))
			tags.add(e.getAsString());
		return tags;
	}

	private static JsonArray labels(List<String> tags) {
		JsonArray array = new JsonArray();
		for (String t : tags)
			if (!t.isEmpty() && !array.contains(new com.google.gson.JsonPrimitive(t)))
				array.add(t);
		return array;
	}

	/** The contact as the app reads it: the other's account, owner's link, and the link back as *_fm. */
	static JsonObject contact(int owner, int other) {
		JsonObject a = Store.account(other);
		JsonObject j = new JsonObject();
		j.addProperty("syncid", other);
		for (String f : new String[] {"username", "nickname", "phone", "email", "idcode", "location", "imagefile", "gender", "tall", "weight",
				"birthday", "athletetype"})
			if (str(a, f) != null)
				j.addProperty(f, str(a, f));
		if (str(a, "birthday") != null)
			j.addProperty("age", Period.between(LocalDate.parse(str(a, "birthday")), LocalDate.now()).getYears());
		j.addProperty("active", "Y");
		JsonObject link = links(owner).get(other);
		for (Map.Entry<String, JsonElement> e : link.entrySet())
			if (!e.getKey().equals("labels"))
				j.add(e.getKey(), e.getValue());
		j.addProperty("labels", String.join(",", tags(link)));
		JsonObject back = links(other).get(owner);
		for (String p : PERMS)
			j.addProperty(p + "_fm", back == null ? "N" : str(back, p));
		j.addProperty("pushtype_fm", back == null ? 0 : back.get("substype").getAsInt());
		return j;
	}
}
