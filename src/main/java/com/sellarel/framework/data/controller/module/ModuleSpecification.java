/*
 * Module configuration bean that Gson maps to and from JSON by field name.
 * createModuleSpecificationList reads the root array of a server result into a list, and toString
 * writes one object back as JSON. clone returns a copy with its own extras map, so extra
 * attributes can be changed on either copy without affecting the other.
 */
package com.sellarel.framework.data.controller.module;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;

/**
 * 一个功能模块的配置：顺序、类别、类名、设置、显示状态和附加属性。与服务器和本地文件之间以同名字段的
 * JSON 交换。
 */
public class ModuleSpecification implements Cloneable {

	private int order;
	private String moduleID;
	private int category;
	private String downLoadLink;
	private String className;
	private String setting;
	private ModuleStatus moduleStatus;
	private String packageName;
	/**
	 * Initialized here so the map exists even when the JSON has no extras key, because Gson builds
	 * the object with the no-argument constructor.
	 */
	private HashMap<String, String> extras = new HashMap<>();

	/**
	 * 解析服务器返回的 {"root": [模块配置...]}；格式不符时为 null。
	 */
	public static List<ModuleSpecification> createModuleSpecificationList(NetworkClientResult result) {
		// A result without response JSON, or without a root array, gives null rather than an empty
		// list; an empty array gives an empty list.
		JSONArray root = result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		try {
			// The TypeToken keeps the element type, so Gson builds ModuleSpecification objects
			// rather than generic maps.
			return root == null ? null : new Gson().<List<ModuleSpecification>>fromJson(root.toString(),
					new TypeToken<List<ModuleSpecification>>() {
					}.getType());
		} catch (JsonParseException e) {
			// A malformed entry makes the whole result null rather than a partial list.
			return null;
		}
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getModuleID() {
		return moduleID;
	}

	public void setModuleID(String moduleID) {
		this.moduleID = moduleID;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDownLoadLink(String downLoadLink) {
		this.downLoadLink = downLoadLink;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public ModuleStatus getModuleStatus() {
		return moduleStatus;
	}

	public void setModuleStatus(ModuleStatus moduleStatus) {
		this.moduleStatus = moduleStatus;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void putExtraAttribute(String key, String value) {
		extras.put(key, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ModuleSpecification clone() {
		try {
			ModuleSpecification copy = (ModuleSpecification) super.clone();
			// super.clone copies fields shallowly, so extras is cloned to give the copy its own
			// map. The String keys and values stay shared, which is harmless because strings are
			// immutable.
			copy.extras = (HashMap<String, String>) extras.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		// Writes the fields under the same names used when parsing, so the output can be read
		// back.
		return new Gson().toJson(this);
	}
}
