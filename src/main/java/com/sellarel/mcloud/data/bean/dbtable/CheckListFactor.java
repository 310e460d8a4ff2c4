/*
 * Models a medical check sheet: type, date, hospital, uploaded image and a list of check items
 * kept as JSON text in a byte-array column. Items go in through parseCheckList2Json or the server
 * parser and come out through getCheckItemList, both ends using the platform default charset for
 * the bytes. Type names come from a static map filled once from CheckType, and obtainKey returns
 * the type.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检查单：类型value_type（见{@link CheckType}），检查日期value_date（"yyyyMMddHHmmss"），医院value_origin，图片upload_file，
 * 各检查项以JSON数组[{cname, unit, value}]存入列valueJson。按类型分组缓存。
 */
@DatabaseTable(tableName = "CheckListFactor")
public class CheckListFactor extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	/** 检查类型与名称 */
	public static Map<String, String> mapCheckListType = CheckType.getCheckMapType();

	/** 检查单中的一项 */
	public static class CheckFactor implements Serializable {
		private static final long serialVersionUID = 1L;
		public String cname;
		public String unit;
		public String value;

		/** 读取[{cname, unit, value}] */
		public static List<CheckFactor> convertJsonArray(JSONArray array) {
			List<CheckFactor> list = new ArrayList<CheckFactor>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				CheckFactor factor = new CheckFactor();
				factor.cname = jo.optString("cname");
				factor.unit = jo.optString("unit");
				factor.value = jo.optString("value");
				list.add(factor);
			}
			return list;
		}
	}

	@DatabaseField(columnName = "value_type")
	private String valueType;
	@DatabaseField(columnName = "value_date")
	private String valueDate;
	@DatabaseField(columnName = "value_origin")
	private String valueOrigin;
	@DatabaseField(columnName = "upload_file")
	private String uploadFile;
	@DatabaseField(columnName = "valueJson", dataType = DataType.BYTE_ARRAY)
	private byte[] valueJson;

	@Override
	public String obtainKey() {
		return valueType;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getTypeName() {
		return mapCheckListType.get(valueType);
	}

	public String getValueDate() {
		return valueDate;
	}

	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}

	public String getValueOrigin() {
		return valueOrigin;
	}

	public void setValueOrigin(String valueOrigin) {
		this.valueOrigin = valueOrigin;
	}

	public String getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	/** 检查项的JSON文本 */
	public String getValueJson() {
		// Decodes with the platform default charset, matching getBytes() on the writing side.
		return valueJson == null ? null : new String(valueJson);
	}

	public void setValueJson(byte[] valueJson) {
		this.valueJson = valueJson;
	}

	public List<CheckFactor> getCheckItemList() {
		try {
			// Any failure, including a missing or malformed text, ends in the catch and yields an
			// empty list instead of an exception.
			return CheckFactor.convertJsonArray(new JSONArray(getValueJson()));
		} catch (Exception e) {
			return new ArrayList<CheckFactor>();
		}
	}

	public static void parseCheckList2Json(CheckListFactor factor, List<CheckFactor> checkFactors) {
		JSONArray array = new JSONArray();
		try {
			// A null list writes "[]".
			for (int i = 0; checkFactors != null && i < checkFactors.size(); i++) {
				CheckFactor cf = checkFactors.get(i);
				array.put(new JSONObject().put("cname", cf.cname).put("unit", cf.unit).put("value", cf.value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Overwrites the stored text, so factor must not be null.
		factor.valueJson = array.toString().getBytes();
	}

	/**
	 * 解析服务器下发的检查单：value_type、value_date、value_origin、upload_file、values（检查项JSON数组或其文本）。
	 */
	public static List<CheckListFactor> createCheckListFactorList(JSONArray array, Account account) {
		List<CheckListFactor> list = new ArrayList<CheckListFactor>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			CheckListFactor factor = new CheckListFactor();
			factor.parseCommon(jo, account);
			// JSON null and a missing key both leave the field null rather than the text "null".
			factor.valueType = jo.isNull("value_type") ? null : jo.optString("value_type");
			factor.valueDate = jo.isNull("value_date") ? null : jo.optString("value_date");
			factor.valueOrigin = jo.isNull("value_origin") ? null : jo.optString("value_origin");
			factor.uploadFile = jo.isNull("upload_file") ? null : jo.optString("upload_file");
			// values may be an array or its text; toString yields JSON text either way, which
			// getCheckItemList later parses.
			factor.valueJson = jo.isNull("values") ? null : jo.opt("values").toString().getBytes();
			list.add(factor);
		}
		return list;
	}
}
