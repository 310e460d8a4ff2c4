/*
 * Implements Map<String, String> by forwarding every call to a private HashMap, so subclasses keep
 * their fields through get and put. Subclasses supply getParams, whose insertion order
 * getUriDataString follows when building a query string, and toJson.
 */
package com.sellarel.cloud.bridge.event;

import android.net.Uri;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 事件传递参数
 */
abstract class EventArgs implements Serializable, Map<String, String> {

	private static final long serialVersionUID = -3633982993474303565L;
	/**
	 * A HashMap does not keep insertion order, so toString and entrySet show entries in hash
	 * order.
	 */
	private HashMap<String, String> eventArgs = new HashMap<String, String>();

	public EventArgs() {
	}

	/**
	 * putAll copies the entries at construction; later changes to the passed map are not seen
	 * here.
	 */
	public EventArgs(Map<String, String> params) {
		eventArgs.putAll(params);
	}

	@Override
	public void clear() {
		eventArgs.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return eventArgs.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return eventArgs.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<String, String>> entrySet() {
		return eventArgs.entrySet();
	}

	@Override
	public String get(Object key) {
		return eventArgs.get(key);
	}

	@Override
	public boolean isEmpty() {
		return eventArgs.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return eventArgs.keySet();
	}

	@Override
	public String put(String key, String value) {
		return eventArgs.put(key, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		eventArgs.putAll(map);
	}

	@Override
	public String remove(Object key) {
		return eventArgs.remove(key);
	}

	@Override
	public int size() {
		return eventArgs.size();
	}

	@Override
	public Collection<String> values() {
		return eventArgs.values();
	}

	/**
	 * A key that is present with a null value returns null, not the default; the cast is
	 * unchecked, so the result is only checked against T where the caller uses it.
	 */
	public <T> T getValue(String key, T defaultValue) {
		return containsKey(key) ? (T) get(key) : defaultValue;
	}

	/** 请求的参数 */
	public abstract LinkedHashMap<String, String> getParams();

	public abstract JSONObject toJson();

	@Override
	public String toString() {
		return eventArgs.toString();
	}

	/**
	 * 请求的参数
	 * 
	 * @param scheme
	 * @param authority
	 * @return
	 */
	public String getUriDataString(String scheme, String authority) {
		// Scheme and authority are joined directly, so any separator such as :// must already be
		// part of one of them.
		StringBuffer sb = new StringBuffer(scheme + authority + "?");
		LinkedHashMap<String, String> protocolParams = getParams();
		if (protocolParams == null) {
			return sb.toString();
		}
		for (Entry<String, String> entry : protocolParams.entrySet()) {
			// Keys and values are appended as they are, with a null value written as the text
			// null.
			sb.append(entry.getKey() + "=" + entry.getValue()+ "&");
		}
		if (sb.charAt(sb.length() - 1) == '&') {
			sb.replace(sb.length() - 1, sb.length(), "");
		}

		return sb.toString();
	}

	public Uri getUri(String scheme, String authority) {
		return Uri.parse(getUriDataString(scheme, authority));
	}

}
