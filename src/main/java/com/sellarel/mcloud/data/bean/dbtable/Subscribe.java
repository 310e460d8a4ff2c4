/*
 * Stores a subscribed service account and builds the list of them from server JSON. It implements
 * IChat, so a chat session can use it as the other party, with its server id as the chat target
 * id. Built objects are bound to the account and get state flag 2, action flag 1000, and the
 * unread count in a serialized settings object. The head portrait drawable is a cache that callers
 * fill.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.mcloud.data.bean.IChat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅的服务号，id为服务器上的服务号ID。type为内置入口（4097闹钟、4100健康评估……）或服务号类型；内容为网页的服务号，
 * verify为其网址。
 */
@DatabaseTable(tableName = "Subscribe")
public class Subscribe extends BaseIdSyncDatabaseObject<Object> implements Parcelable, IChat {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<Subscribe> CREATOR = new SerialCreator<Subscribe>(Subscribe.class);

	/** 服务号的设置，如未读消息数 */
	public static class SubscribeSetting implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled from unread, which becomes 0 when missing.
		 */
		public Integer settingUnRead;
	}

	@DatabaseField
	private int type;
	@DatabaseField
	private String subscribeName;
	@DatabaseField
	private String subscribeDescription;
	@DatabaseField
	private String headPortrait;
	@DatabaseField
	private String verify;
	@DatabaseField
	private boolean admin;
	@DatabaseField
	private boolean contentWebView;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private SubscribeSetting subscribeSetting;

	/**
	 * transient, so Java serialization skips it; it is also not a table column.
	 */
	private transient Drawable headPortraitDrawable;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubscribeName() {
		return subscribeName;
	}

	public void setSubscribeName(String subscribeName) {
		this.subscribeName = subscribeName;
	}

	public String getSubscribeDescription() {
		return subscribeDescription;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public Drawable getHeadPortraitDrawable() {
		return headPortraitDrawable;
	}

	public void setHeadPortraitDrawable(Drawable headPortraitDrawable) {
		this.headPortraitDrawable = headPortraitDrawable;
	}

	public String getVerify() {
		return verify;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isContentWebView() {
		return contentWebView;
	}

	public SubscribeSetting getSubscribeSetting() {
		return subscribeSetting;
	}

	public boolean isSameRecord(Subscribe other) {
		// A subscribe whose id is null matches nothing.
		return other != null && getId() != null && getId().equals(other.getId());
	}

	@Override
	public String getIChatInterlocutorIdServer() {
		// For example id 12 gives "12", the same text MessageSession stores as foreignServerId for
		// a service account session.
		return String.valueOf(getId());
	}

	/**
	 * 读取result.root[]，每项{id, type, name, description, imagefile, verify, admin, webview（"Y"/"N"）, unread}。
	 */
	public static List<Subscribe> createOrUpdateSubscribeList(NetworkClientResult result, Account account) {
		List<Subscribe> list = new ArrayList<Subscribe>();
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			Subscribe subscribe = new Subscribe();
			// A missing id gives 0.
			subscribe.setId(jo.optInt("id"));
			subscribe.setBelongAccount(account);
			subscribe.type = jo.optInt("type");
			subscribe.subscribeName = jo.optString("name");
			subscribe.subscribeDescription = jo.optString("description");
			subscribe.headPortrait = jo.isNull("imagefile") ? null : jo.optString("imagefile");
			subscribe.verify = jo.isNull("verify") ? null : jo.optString("verify");
			// Only the exact text "Y" counts as true; "y", "N" or a missing key give false.
			subscribe.admin = "Y".equals(jo.optString("admin"));
			subscribe.contentWebView = "Y".equals(jo.optString("webview"));
			subscribe.subscribeSetting = new SubscribeSetting();
			// A fresh settings object is created for each entry, so unread counts are not shared
			// between subscribes.
			subscribe.subscribeSetting.settingUnRead = jo.optInt("unread");
			subscribe.setStateFlag(2);
			subscribe.setActionFlag(1000);
			list.add(subscribe);
		}
		return list;
	}
}
