/*
 * Stores one urinalysis result as a JSON array of eleven {name, value, state} items in the
 * valueJson byte column. It also copies the LEU, NIT and BLD levels into value1..value3 so they
 * are plain columns. Both setValueJson and the server parser end in setValue. Reads parse the
 * bytes again on each call, order the items by refShow and turn levels into display text through
 * the static tables. Those tables are filled once in the static block and shared by all instances.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 尿检：11项指标以JSON数组[{name, value, state}]（设备顺序LEU、NIT、UBG、PRO、PH、BLD、SG、KET、BIL、GLU、VC）存入列valueJson，
 * 即上传的values。value为试纸的等级，state 1正常、2异常。
 */
@DatabaseTable(tableName = "Urinalysis")
public class Urinalysis extends BaseMeasureData implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<Urinalysis> CREATOR = new SerialCreator<Urinalysis>(Urinalysis.class);

	/** 设备给出各项的顺序 */
	private static final String[] DEVICE_ORDER = {"LEU", "NIT", "UBG", "PRO", "PH", "BLD", "SG", "KET", "BIL", "GLU", "VC"};

	/** 展示各项的顺序 */
	public static final String[] refShow = {"PRO", "GLU", "KET", "SG", "LEU", "BLD", "BIL", "UBG", "PH", "VC", "NIT"};

	/**
	 * Item code to its Chinese name, copied into FactorItem.cname.
	 */
	public static final Map<String, String> refMappingName = new HashMap<String, String>();
	/**
	 * Item code to its reference text: "-" for the level items and a numeric range for SG and PH.
	 */
	public static final Map<String, String> refMappingValue = new HashMap<String, String>();

	/** 各项等级的显示文字，下标为等级；PH与SG按公式计算 */
	private static final Map<String, String[]> DISPLAY = new HashMap<String, String[]>();

	static {
		// Each row is code, name and reference text. A new item also has to appear in refShow to
		// be shown and in DEVICE_ORDER to be written.
		String[][] table = {
				{"PRO", "蛋白质", "-"}, {"GLU", "葡萄糖", "-"}, {"KET", "酮体", "-"}, {"SG", "比重", "1.005-1.025"},
				{"LEU", "白细胞", "-"}, {"BLD", "潜血", "-"}, {"BIL", "胆红素", "-"}, {"UBG", "尿胆原", "-"},
				{"PH", "酸碱度", "5.0-8.0"}, {"VC", "维生素C", "-"}, {"NIT", "亚硝酸盐", "-"}};
		for (String[] row : table) {
			refMappingName.put(row[0], row[1]);
			refMappingValue.put(row[0], row[2]);
		}
		// Items on the same scale share one array, indexed by strip level; level 2 on a six-step
		// item shows "+". PH and SG have no entry because display() computes them.
		String[] five = {"-", "+-", "+", "++", "+++"};
		String[] six = {"-", "+-", "+", "++", "+++", "++++"};
		String[] four = {"-", "+", "++", "+++"};
		DISPLAY.put("LEU", five);
		DISPLAY.put("BLD", five);
		DISPLAY.put("VC", five);
		DISPLAY.put("PRO", six);
		DISPLAY.put("KET", six);
		DISPLAY.put("GLU", six);
		DISPLAY.put("UBG", four);
		DISPLAY.put("BIL", four);
		DISPLAY.put("NIT", new String[]{"-", "+"});
	}

	public static class FactorItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String cname;
		public String display;
		public int state;
		public int value;
	}

	@DatabaseField(columnName = "valueJson", dataType = DataType.BYTE_ARRAY)
	private byte[] valueJson;

	/** 白细胞（LEU）、亚硝酸盐（NIT）、潜血（BLD）的等级（分享卡片的三项），由valueJson填写，缓存按这三列找最大、最小的记录 */
	@DatabaseField(columnName = "value1")
	private Integer value1;
	@DatabaseField(columnName = "value2")
	private Integer value2;
	@DatabaseField(columnName = "value3")
	private Integer value3;

	@Override
	protected int normalState() {
		// 1 is the same code the item states use for normal.
		return 1;
	}

	/**
	 * Stores the bytes and refreshes value1..value3 from them; names other than LEU, NIT and BLD
	 * are ignored. Null or unparsable bytes read as an empty array, and a column whose item is
	 * absent keeps its previous value. A missing value field reads as 0 through optInt.
	 */
	public void setValue(byte[] valueJson) {
		this.valueJson = valueJson;
		JSONArray array = getValueJSONArray();
		for (int i = 0; i < array.length(); i++) {
			String name = array.optJSONObject(i).optString("name");
			int value = array.optJSONObject(i).optInt("value");
			if ("LEU".equals(name)) {
				value1 = value;
			} else if ("NIT".equals(name)) {
				value2 = value;
			} else if ("BLD".equals(name)) {
				value3 = value;
			}
		}
	}

	/**
	 * 按设备顺序设置11项的等级与状态。
	 */
	public void setValueJson(int[] values, int[] states) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < DEVICE_ORDER.length; i++) {
				// values and states each need at least eleven entries. A shorter array throws
				// ArrayIndexOutOfBoundsException, which the JSONException catch does not take.
				array.put(new JSONObject().put("name", DEVICE_ORDER[i]).put("value", values[i]).put("state", states[i]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Encoded with the platform default charset, the same one getValueJSONArray decodes with.
		setValue(array.toString().getBytes());
	}

	public JSONArray getValueJSONArray() {
		try {
			// Null or unparsable bytes give an empty array instead of an exception, so callers see
			// zero items.
			return valueJson == null ? new JSONArray() : new JSONArray(new String(valueJson));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** 按{@link #refShow}的顺序给出11项，每次新建列表 */
	public List<FactorItem> getShowItemList() {
		JSONArray array = getValueJSONArray();
		List<FactorItem> list = new ArrayList<FactorItem>();
		// The outer loop over refShow fixes the output order. Codes not in refShow are dropped,
		// missing ones are skipped, and a code stored twice yields two entries.
		for (String name : refShow) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				if (name.equals(jo.optString("name"))) {
					FactorItem item = new FactorItem();
					item.name = name;
					item.cname = refMappingName.get(name);
					item.value = jo.optInt("value");
					item.state = jo.optInt("state");
					item.display = display(name, item.value);
					list.add(item);
				}
			}
		}
		return list;
	}

	/** 异常的项在前，其余按展示顺序 */
	public List<FactorItem> getShowAbnormalList() {
		List<FactorItem> abnormal = new ArrayList<FactorItem>();
		List<FactorItem> normal = new ArrayList<FactorItem>();
		// Stable split that keeps the refShow order within each group. Only state 2 counts as
		// abnormal; any other state goes to the normal group.
		for (FactorItem item : getShowItemList()) {
			(item.state == 2 ? abnormal : normal).add(item);
		}
		abnormal.addAll(normal);
		return abnormal;
	}

	/**
	 * PH and SG map the level linearly: PH level 3 gives 5.0 + 1.5 = "6.5", and SG level 4 gives
	 * 1.0 + 0.020 = "1.020". Other codes look up their level table. A level out of range, or a
	 * code with no table, falls back to the number itself, so NIT level 5 gives "5".
	 */
	private static String display(String name, int value) {
		if ("PH".equals(name)) {
			return String.format(Locale.CHINA, "%.1f", 5.0F + 0.5F * value);
		}
		if ("SG".equals(name)) {
			return String.format(Locale.CHINA, "%.3f", 1.0F + 0.005F * value);
		}
		String[] texts = DISPLAY.get(name);
		return texts != null && value >= 0 && value < texts.length ? texts[value] : String.valueOf(value);
	}

	/**
	 * 解析服务器下发的尿检记录：values为11项的JSON数组（或其文本）。
	 */
	public static List<Urinalysis> createUrinalysisList(JSONArray array, Account account) {
		List<Urinalysis> list = new ArrayList<Urinalysis>();
		// A null input array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			Urinalysis ua = new Urinalysis();
			ua.parseCommon(jo, account);
			// values may arrive as a JSON array or as its text, and toString yields JSON text in
			// both cases. A missing or null key passes null, which setValue stores and which later
			// reads as an empty array.
			ua.setValue(jo.isNull("values") ? null : jo.opt("values").toString().getBytes());
			list.add(ua);
		}
		return list;
	}
}
