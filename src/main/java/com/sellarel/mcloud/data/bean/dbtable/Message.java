/*
 * Holds one stored chat message and turns its data text into one of four payload holders, chosen
 * by the caller from msgType. createMessageList builds messages from a server page and binds each
 * to the given account and session. The parseChat* methods decode data on each call, so data stays
 * as raw text in the table. Plain text messages are returned unparsed; the other three types read
 * data as a JSON object.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息。msgType：0文字（data为文字），1通知{name, type: join|quit|kicked}或分享的数据报告{title, url, time, description,
 * report_type}，2分享的测量记录{type, value1, value2,
 * value3, time（秒）, state, url, unit, value_period, value_duration, value1_avg}，3链接{title, url, params}；后三者data为JSON。
 * senderID为空或0为系统消息。
 */
@DatabaseTable(tableName = "Message")
public class Message extends BasePagingContent<Object> {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_NOTIFY = 1;
	public static final int TYPE_RECORD = 2;
	public static final int TYPE_LINK = 3;

	public static class ChatNormal {
		public String message;
	}

	public static class ChatNotify {
		public String notifiedName;
		public String notifiedType;
	}

	public static class ChatLink {
		public String linkTitle;
		public String linkURL;
		public String linkParams;
		public String linkDescription;
	}

	public static class ChatRecord {
		public String recordType;
		public String recordValue1;
		public String recordValue2;
		public String recordValue3;
		/** 毫秒 */
		public long recordTime;
		/** '1'为kPa */
		public char recordUnit;
		public int recordState;
		public String recordURL;
		/**
		 * Null when value_period is missing or JSON null, so 0 still means a real value.
		 */
		public Integer recordMeasureState;
		/** 秒 */
		public Long valueDuration;
		public String valueAvg;
	}

	@DatabaseField(columnName = "messageID")
	private long messageID;
	@DatabaseField(foreign = true, columnName = "session_id")
	private MessageSession session;
	@DatabaseField
	private int msgType;
	@DatabaseField
	private String data;
	@DatabaseField
	private long postTime;
	@DatabaseField
	private Integer senderID;
	@DatabaseField
	private String senderNickname;
	@DatabaseField
	private String senderIconUrl;

	public long getMessageID() {
		return messageID;
	}

	public void setSession(MessageSession session) {
		this.session = session;
	}

	public int getMsgType() {
		return msgType;
	}

	/** 毫秒 */
	public long getPostTime() {
		return postTime;
	}

	public Integer getSenderID() {
		return senderID;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public String getSenderIconUrl() {
		return senderIconUrl;
	}

	/**
	 * Any failure, including null or non-object data, gives an empty object, so the parsers return
	 * holders with null or default fields instead of throwing.
	 */
	private JSONObject json() {
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * isNull is true for a missing key or JSON null, so both cases become null instead of the text
	 * optString would return.
	 */
	private static String opt(JSONObject jo, String key) {
		return jo.isNull(key) ? null : jo.optString(key);
	}

	public ChatNormal parseChatNormal() {
		ChatNormal normal = new ChatNormal();
		// Type 0 carries plain text, not JSON, so data is passed through unchanged.
		normal.message = data;
		return normal;
	}

	public ChatNotify parseChatNotify() {
		JSONObject jo = json();
		ChatNotify notify = new ChatNotify();
		notify.notifiedName = opt(jo, "name");
		notify.notifiedType = opt(jo, "type");
		return notify;
	}

	public ChatLink parseChatLink() {
		JSONObject jo = json();
		ChatLink link = new ChatLink();
		link.linkTitle = opt(jo, "title");
		link.linkURL = opt(jo, "url");
		link.linkParams = opt(jo, "params");
		link.linkDescription = opt(jo, "description");
		return link;
	}

	public ChatRecord parseChatRecord() {
		JSONObject jo = json();
		ChatRecord record = new ChatRecord();
		record.recordType = opt(jo, "type");
		record.recordValue1 = opt(jo, "value1");
		record.recordValue2 = opt(jo, "value2");
		record.recordValue3 = opt(jo, "value3");
		// The payload time is in seconds; for example 1500 becomes 1500000 ms.
		record.recordTime = jo.optLong("time") * 1000L;
		String unit = jo.optString("unit");
		record.recordUnit = unit.length() == 0 ? '0' : unit.charAt(0);
		// A missing state gives 0.
		record.recordState = jo.optInt("state");
		record.recordURL = opt(jo, "url");
		record.recordMeasureState = jo.isNull("value_period") ? null : jo.optInt("value_period");
		record.valueDuration = jo.isNull("value_duration") ? null : jo.optLong("value_duration");
		record.valueAvg = opt(jo, "value1_avg");
		return record;
	}

	/**
	 * 读取result.root[]，每项{messageid, type, data, time（毫秒）, senderid, nickname, imagefile}。
	 */
	public static List<Message> createMessageList(NetworkClientResult result, Account account, MessageSession session) {
		List<Message> list = new ArrayList<Message>();
		// A null result, a null response or a missing root array all give an empty list.
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			Message message = new Message();
			message.setBelongAccount(account);
			message.session = session;
			message.messageID = jo.optLong("messageid");
			message.msgType = jo.optInt("type");
			message.data = opt(jo, "data");
			// Unlike the shared record payload, this time is already in milliseconds and is stored
			// unconverted.
			message.postTime = jo.optLong("time");
			// Null when senderid is missing or JSON null, which the class comment treats as a
			// system message.
			message.senderID = jo.isNull("senderid") ? null : jo.optInt("senderid");
			message.senderNickname = opt(jo, "nickname");
			message.senderIconUrl = opt(jo, "imagefile");
			// Every message built from the server gets state flag 2, the same value the other
			// server list builders in this package set.
			message.setStateFlag(2);
			list.add(message);
		}
		return list;
	}
}
