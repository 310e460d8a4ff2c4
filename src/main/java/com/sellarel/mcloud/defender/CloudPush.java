/*
 * Wraps the extras Bundle of a push broadcast and reads its fields by the EXTRA_ keys; the three
 * id getters share id(), so an id stored under any type comes back as a Long.
 */
package com.sellarel.mcloud.defender;

import android.os.Bundle;

/**
 * 推送广播所带的内容（广播的 extras）。
 */
public class CloudPush {

	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_OTHER_ID = "other_id";
	public static final String EXTRA_RESPONSE = "response";
	public static final String EXTRA_GROUP_ID = "group_id";
	public static final String EXTRA_SEND_ID = "send_id";

	private final Bundle extras;

	public CloudPush(Bundle extras) {
		// A null Bundle is replaced by an empty one, so every getter returns null instead of
		// throwing.
		this.extras = extras == null ? new Bundle() : extras;
	}

	public String getExtraMsgId() {
		return extras.getString(EXTRA_MSG_ID);
	}

	public String getExtraType() {
		return extras.getString(EXTRA_TYPE);
	}

	public String getPushContent() {
		return extras.getString(EXTRA_CONTENT);
	}

	/**
	 * 关联请求的回复："Y" 为同意。
	 */
	public String getExtraResponse() {
		return extras.getString(EXTRA_RESPONSE);
	}

	public Long getExtraOtherId() {
		return id(EXTRA_OTHER_ID);
	}

	public Long getExtraGroupId() {
		return id(EXTRA_GROUP_ID);
	}

	public Long getExtraSendId() {
		return id(EXTRA_SEND_ID);
	}

	private Long id(String key) {
		// String.valueOf accepts a value stored as Long, Integer or String alike: an Integer 42
		// becomes "42" and then 42L, and an absent key gives null; a non-numeric string makes
		// Long.valueOf throw NumberFormatException.
		String value = extras.containsKey(key) ? String.valueOf(extras.get(key)) : null;
		return value == null ? null : Long.valueOf(value);
	}
}
