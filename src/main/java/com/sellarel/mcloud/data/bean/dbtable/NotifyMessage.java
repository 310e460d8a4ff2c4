/*
 * Stores server notification messages such as friend requests and builds them from a server list.
 * Each built message is bound to the given account and receives state flag 2 and action flag 1000.
 * isSameRecord compares two messages by their server messageId only.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息（加好友、群组邀请等），messageId为服务器上的消息ID。
 */
@DatabaseTable(tableName = "NotifyMessage")
public class NotifyMessage extends BaseIdSyncDatabaseObject<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "messageId")
	private Integer messageId;
	@DatabaseField
	private int type;
	@DatabaseField
	private String content;
	@DatabaseField
	private Long postTime;

	public Integer getMessageId() {
		return messageId;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	/** 毫秒 */
	public Long getPostTime() {
		return postTime;
	}

	public boolean isSameRecord(NotifyMessage other) {
		// A message whose messageId is null matches nothing, not even itself.
		return other != null && messageId != null && messageId.equals(other.messageId);
	}

	/** 读取result.root[]，每项{messageid, type, content, time（毫秒）} */
	public static List<NotifyMessage> getMessageListByResult(NetworkClientResult result, Account account) {
		List<NotifyMessage> list = new ArrayList<NotifyMessage>();
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			NotifyMessage message = new NotifyMessage();
			message.setBelongAccount(account);
			// optInt gives 0 when messageid is missing, so all such entries share ID 0 and
			// isSameRecord treats them as the same.
			message.messageId = jo.optInt("messageid");
			message.type = jo.optInt("type");
			message.content = jo.optString("content");
			// Null when time is missing or JSON null.
			message.postTime = jo.isNull("time") ? null : jo.optLong("time");
			message.setStateFlag(2);
			// Action flag 1000, the same value the Subscribe list builder sets on server rows.
			message.setActionFlag(1000);
			list.add(message);
		}
		return list;
	}
}
