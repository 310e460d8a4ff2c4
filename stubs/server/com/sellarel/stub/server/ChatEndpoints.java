package com.sellarel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's server (host side): chat messages between contacts (and in a group, keyed by
 * group id), what each account has read of each conversation, and each account's notifications
 * (friend and permission requests). Reading a conversation's messages marks them read.
 */
public final class ChatEndpoints {

	private static final List<JsonObject> MESSAGES = new ArrayList<>();
	/** account -> conversation -> last message id read */
	private static final Map<Integer, Map<String, Integer>> READ = new ConcurrentHashMap<>();
	/** account -> its notifications, by message id */
	private static final Map<Integer, Map<Integer, JsonObject>> NOTES = new ConcurrentHashMap<>();
	private static final AtomicInteger IDS = new AtomicInteger();

	private ChatEndpoints() {
	}

	public static void register() {
		StubServer.on("postChatMessage", c -> {
			JsonObject me = c.user();
			int id = me.get("id").getAsInt();
			Integer other = c.param("syncId") == null ? null : c.intParam("syncId", 0);
			if (c.param("groupId") == null && (other == null || !ContactEndpoints.allows(other, id, "allowchat")))
				throw new Failure(41300, "对方不接受您的消息");
			JsonObject m = new JsonObject();
			m.addProperty("key", key(c.param("groupId"), id, other));
			m.addProperty("type", c.intParam("type", 0));
			m.addProperty("data", c.param("data"));
			m.addProperty("time", System.currentTimeMillis());
			m.addProperty("senderid", id);
			m.addProperty("nickname", ContactEndpoints.name(me));
			if (me.has("imagefile"))
				m.add("imagefile", me.get("imagefile"));
			synchronized (MESSAGES) {
				m.addProperty("messageid", IDS.incrementAndGet());
				MESSAGES.add(m);
			}
			if (other != null)
				SettingsEndpoints.push(other, c.param("data"), c.param("groupId") == null ? "contact_chat" : "subscribe_chat", "send_id", id,
						"group_id", c.param("groupId") == null ? 0 : c.param("groupId"));
			return null;
		});
		// fromId = group (null with a contact), toId = the contact; beginId/endId exclusive bounds.
		StubServer.on("getChatMessagesList", c -> {
			int me = c.userId();
			String key = key(c.param("fromId"), me, c.param("toId") == null ? null : c.intParam("toId", 0));
			int begin = c.intParam("beginId", 0), end = c.intParam("endId", Integer.MAX_VALUE), limit = c.intParam("limit", 20);
			List<JsonObject> page = new ArrayList<>();
			synchronized (MESSAGES) {
				for (JsonObject m : MESSAGES)
					if (m.get("key").getAsString().equals(key) && id(m) > begin && id(m) < end)
						page.add(m);
			}
			// Just above beginId when only it is given, else the newest before endId.
			page = c.param("beginId") != null && c.param("endId") == null ? page.subList(0, Math.min(limit, page.size()))
					: page.subList(Math.max(0, page.size() - limit), page.size());
			JsonArray list = new JsonArray();
			for (JsonObject m : page) {
				list.add(m);
				READ.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).merge(key, id(m), Math::max);
			}
			return list;
		});
		// Conversations with messages unread by the caller: with contacts (syncId given, groupId null) or
		// with contacts inside group groupId.
		StubServer.on("getChatMessagesCount", c -> {
			int me = c.userId();
			Map<String, JsonObject> sessions = new LinkedHashMap<>();
			String prefix = c.param("groupId") == null ? "u:" : "g" + c.param("groupId") + ":";
			synchronized (MESSAGES) {
				for (JsonObject m : MESSAGES) {
					String key = m.get("key").getAsString();
					int sender = m.get("senderid").getAsInt();
					if (c.param("syncId") == null || !unread(m, prefix, me))
						continue;
					JsonObject s = sessions.computeIfAbsent(key, k -> new JsonObject());
					s.addProperty("syncid", sender);
					if (c.param("groupId") != null)
						s.addProperty("groupid", c.param("groupId"));
					s.add("name", m.get("nickname"));
					if (m.has("imagefile"))
						s.add("imagefile", m.get("imagefile"));
					s.addProperty("count", s.has("count") ? s.get("count").getAsInt() + 1 : 1);
					s.addProperty("content", m.get("type").getAsInt() == 0 ? m.get("data").getAsString() : "");
					s.add("time", m.get("time"));
				}
			}
			JsonArray list = new JsonArray();
			sessions.values().forEach(list::add);
			return list;
		});
		StubServer.on("getGroupMessageList", c -> {
			List<JsonObject> notes = new ArrayList<>(notes(c.userId()).values());
			JsonArray list = new JsonArray();
			for (int i = notes.size() - 1; i >= 0 && list.size() < c.intParam("limit", 20); i--)
				list.add(notes.get(i));
			return list;
		});
		// action "D" deletes notification messageId; processed marks them all (of type) processed.
		StubServer.on("markMessageReaded", c -> {
			Map<Integer, JsonObject> notes = notes(c.userId());
			if ("D".equals(c.param("action"))) {
				if (notes.remove(c.intParam("messageId", 0)) == null)
					throw new Failure(41700, "消息不存在");
			} else {
				for (JsonObject n : notes.values())
					if (c.param("type") == null || n.get("type").getAsString().equals(c.param("type")))
						n.addProperty("processed", "Y");
			}
			return null;
		});
	}

	static void reset() {
		synchronized (MESSAGES) {
			MESSAGES.clear();
		}
		READ.clear();
		NOTES.clear();
	}

	/** Adds a notification to the account (1 friend request, 2 request accepted, 3 permission request). */
	static void notify(int account, int type, String content) {
		JsonObject n = new JsonObject();
		int id = IDS.incrementAndGet();
		n.addProperty("messageid", id);
		n.addProperty("type", type);
		n.addProperty("content", content);
		n.addProperty("time", System.currentTimeMillis());
		n.addProperty("processed", "N");
		notes(account).put(id, n);
		SettingsEndpoints.push(account, content, new String[] {"contact_invite", "contact_response", "perm_apply"}[type - 1], "msg_id", id,
				"response", "Y");
	}

	/** Notifications not yet processed plus chat messages from contacts not yet read, for the account. */
	public static int unread(int account) {
		int count = 0;
		for (JsonObject n : notes(account).values())
			if ("N".equals(n.get("processed").getAsString()))
				count++;
		synchronized (MESSAGES) {
			for (JsonObject m : MESSAGES) {
				if (unread(m, "u:", account))
					count++;
			}
		}
		return count;
	}

	/** m is in a conversation "prefix a-b" of the account, sent by the other one, and not read yet. */
	private static boolean unread(JsonObject m, String prefix, int account) {
		String key = m.get("key").getAsString();
		return key.startsWith(prefix) && Arrays.asList(key.substring(prefix.length()).split("-")).contains(String.valueOf(account))
				&& m.get("senderid").getAsInt() != account && id(m) > READ.getOrDefault(account, new ConcurrentHashMap<>()).getOrDefault(key, 0);
	}

	private static Map<Integer, JsonObject> notes(int account) {
		return NOTES.computeIfAbsent(account, k -> new LinkedHashMap<>());
	}

	private static int id(JsonObject m) {
		return m.get("messageid").getAsInt();
	}

	/** "u:a-b" between two accounts (a < b), "g<group>:a-b" between two inside a group, "g<group>" the group's own. */
	private static String key(String group, int me, Integer other) {
		String pair = other == null ? "" : Math.min(me, other) + "-" + Math.max(me, other);
		return group == null ? "u:" + pair : "g" + group + (other == null ? "" : ":" + pair);
	}
}
