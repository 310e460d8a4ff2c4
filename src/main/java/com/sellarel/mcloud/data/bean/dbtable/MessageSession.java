/*
 * Stores one chat conversation and builds conversations from the server's unread-session list. For
 * each entry, getMessageListByResult decides from syncid whether the other party is a service
 * account or a contact, creates the matching IChat object, and derives sessionType and
 * foreignServerId from the same groupid and syncid pair. The iChatObject field is not a table
 * column, so only sessions built here or given one through setiChatObject carry it.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.mcloud.data.bean.IChat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天会话。sessionType 4096与联系人、4097与服务号、4098与服务号中的成员；foreignServerId为对方的聊天对象ID
 * （见{@link IChat}），foreignLocalId为对方在本地的"服务号ID,联系人ID"。actionFlag 1001为已隐藏。
 */
@DatabaseTable(tableName = "MessageSession")
public class MessageSession extends BaseIdSyncDatabaseObject<Object> implements Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * Parcelable support is delegated to SerialCreator for this class.
	 */
	public static final Parcelable.Creator<MessageSession> CREATOR = new SerialCreator<MessageSession>(MessageSession.class);

	@DatabaseField
	private String foreignLocalId;
	@DatabaseField
	private String foreignServerId;
	@DatabaseField
	private int sessionType;
	@DatabaseField
	private String sessionLogo;
	@DatabaseField
	private String sessionTitle;
	@DatabaseField
	private Long sessionLastMsgTime;
	@DatabaseField
	private String sessionLastMsgContent;
	@DatabaseField
	private int newMsgCount;

	/**
	 * Not annotated as a database field, so a session loaded from the table has this null until
	 * setiChatObject is called.
	 */
	private IChat iChatObject;

	public String getForeignLocalId() {
		return foreignLocalId;
	}

	public void setForeignLocalId(String foreignLocalId) {
		this.foreignLocalId = foreignLocalId;
	}

	public String getForeignServerId() {
		return foreignServerId;
	}

	public void setForeignServerId(String foreignServerId) {
		this.foreignServerId = foreignServerId;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public String getSessionLogo() {
		return sessionLogo;
	}

	public void setSessionLogo(String sessionLogo) {
		this.sessionLogo = sessionLogo;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public void setSessionTitle(String sessionTitle) {
		this.sessionTitle = sessionTitle;
	}

	/** 毫秒 */
	public Long getSessionLastMsgTime() {
		return sessionLastMsgTime;
	}

	public void setSessionLastMsgTime(Long sessionLastMsgTime) {
		this.sessionLastMsgTime = sessionLastMsgTime;
	}

	public String getSessionLastMsgContent() {
		return sessionLastMsgContent;
	}

	public void setSessionLastMsgContent(String sessionLastMsgContent) {
		this.sessionLastMsgContent = sessionLastMsgContent;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	/** 对方：ContactPerson或Subscribe */
	public IChat getiChatObject() {
		return iChatObject;
	}

	public void setiChatObject(IChat iChatObject) {
		this.iChatObject = iChatObject;
	}

	/**
	 * 读取未读会话result.root[]，每项{groupid, syncid, name, imagefile, count, content, time（毫秒）}：有syncid时对方为联系人，
	 * 否则为服务号groupid。
	 */
	public static List<MessageSession> getMessageListByResult(NetworkClientResult result, Account account) {
		List<MessageSession> list = new ArrayList<MessageSession>();
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			MessageSession session = new MessageSession();
			session.setBelongAccount(account);
			// A missing name gives an empty title, which is also copied into the Subscribe or
			// ContactPerson below.
			session.sessionTitle = jo.optString("name");
			session.sessionLogo = jo.isNull("imagefile") ? null : jo.optString("imagefile");
			session.newMsgCount = jo.optInt("count");
			session.sessionLastMsgContent = jo.optString("content");
			// Null when time is missing or JSON null.
			session.sessionLastMsgTime = jo.isNull("time") ? null : jo.optLong("time");
			// A missing or null groupid becomes "", and that empty string is what selects type
			// 4096 for contacts below.
			String groupId = jo.isNull("groupid") ? "" : jo.optString("groupid");
			// No syncid means the other party is a service account; its id comes from groupid,
			// which optInt turns into 0 when missing.
			if (jo.isNull("syncid")) {
				Subscribe subscribe = new Subscribe();
				subscribe.setId(jo.optInt("groupid"));
				subscribe.setSubscribeName(session.sessionTitle);
				session.iChatObject = subscribe;
				session.sessionType = 4097;
			} else {
				ContactPerson person = new ContactPerson();
				person.setContactPersonID(jo.optInt("syncid"));
				person.setNickname(session.sessionTitle);
				person.setHeadPortraits(session.sessionLogo);
				session.iChatObject = person;
				// A contact outside any group gets 4096, while a member reached through a service
				// account gets 4098.
				session.sessionType = groupId.length() == 0 ? 4096 : 4098;
			}
			// For a service account this is the groupid, e.g. "12"; for a contact it is groupid, a
			// comma and syncid, e.g. "12,34", or ",34" when there is no group.
			session.foreignServerId = session.iChatObject instanceof Subscribe ? groupId : groupId + "," + jo.optString("syncid");
			// Sessions built from the server get state flag 2, as the other server list builders
			// here do.
			session.setStateFlag(2);
			list.add(session);
		}
		return list;
	}
}
