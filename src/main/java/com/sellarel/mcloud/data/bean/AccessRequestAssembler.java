/*
 * Turns a subclass's @RestParam fields into a request parameter map and fills those fields back
 * from a JSON response, both by reflection. pack and unPack share the field list from restFields
 * and the key names from nameOf, so a field sent under one key is read back from the same key.
 */
package com.sellarel.mcloud.data.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 带授权码的请求。子类用{@link RestParam}标记的字段，由{@link #pack()}组装为请求参数，由{@link #unPack(JSONObject)}从响应中取回。
 */
public class AccessRequestAssembler implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accessToken;

	public AccessRequestAssembler setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * 请求参数：access_token与各{@link RestParam}字段，值为空的非必填字段不发送。
	 */
	public Map<String, String> pack() {
		// A LinkedHashMap keeps access_token ahead of the fields, in the order they were added.
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (accessToken != null) {
			params.put("access_token", accessToken);
		}
		for (Field field : restFields()) {
			try {
				Object value = field.get(this);
				// A null optional field is left out, while a null required one is sent as an empty
				// string.
				if (value != null || field.getAnnotation(RestParam.class).required()) {
					params.put(nameOf(field), value == null ? "" : String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return params;
	}

	/**
	 * 用响应中同名的值填充{@link RestParam}字段，响应中没有的字段保持不变。
	 */
	public void unPack(JSONObject json) {
		for (Field field : restFields()) {
			String name = nameOf(field);
			// A missing key or a JSON null leaves the field as it was.
			if (!json.has(name) || json.isNull(name)) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(this, json.optInt(name));
				} else if (type == float.class || type == Float.class) {
					field.set(this, (float) json.optDouble(name));
				} else if (type == long.class || type == Long.class) {
					field.set(this, json.optLong(name));
				} else {
					// Any other field type gets optString's text, so such a field has to be a
					// String.
					field.set(this, json.optString(name));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private java.util.List<Field> restFields() {
		java.util.List<Field> fields = new java.util.ArrayList<Field>();
		// Walks from the runtime class up to, but not including, this class, so its own fields
		// never count; setAccessible lets private fields be read and written.
		for (Class<?> c = getClass(); c != AccessRequestAssembler.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(RestParam.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String nameOf(Field field) {
		String name = field.getAnnotation(RestParam.class).field_name();
		return name.length() == 0 ? field.getName() : name;
	}
}
