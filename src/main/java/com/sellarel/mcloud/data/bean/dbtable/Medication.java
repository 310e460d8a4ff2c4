/*
 * Holds one medication entry that moves between server JSON, Android Bundle arguments and grouped
 * history lists. The three parse overloads differ by argument order: the JSON and Bundle forms
 * fill and return the Medication passed in, and the (Medication, Bundle) form writes the fields
 * out. The dosing plan is kept as JSON text and converted through MedicationAddPlanItem each time
 * it is read or set. History parsing groups entries by medicine name in order of first appearance,
 * and convertMedicationHistory takes one representative from each group.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Bundle;
import android.os.Parcelable;

import com.sellarel.framework.data.bean.BasePagingContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药：药名、单位、起止日期（"yyyy-MM-dd"，停药日期"0000-00-00"为未停）、频次frequency、用药计划（strSetting为其JSON，
 * 见{@link MedicationAddPlanItem#parse(List)}）、是否提醒。medicineID为服务器上的用药ID，drugId为药品库中的ID。
 */
public class Medication extends BasePagingContent<Object> implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<Medication> CREATOR = new SerialCreator<Medication>(Medication.class);

	private int medicineID;
	private String medicineName;
	private String startTime;
	private String stopTime;
	private String unit;
	private int frequency;
	/**
	 * Plan as JSON text; a list returned by getSetting is a fresh copy, so edits take effect only
	 * through setSetting.
	 */
	private String strSetting;
	private int drugId;
	private String description;
	private String url;
	private boolean clock;

	public int getMedicineID() {
		return medicineID;
	}

	public void setMedicineID(int medicineID) {
		this.medicineID = medicineID;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getUnit() {
		return unit;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getStrSetting() {
		return strSetting;
	}

	public void setStrSetting(String strSetting) {
		this.strSetting = strSetting;
	}

	/**
	 * Parses on every call; null or malformed text gives an empty list.
	 */
	public List<MedicationAddPlanItem> getSetting() {
		return MedicationAddPlanItem.parse(strSetting);
	}

	public void setSetting(List<MedicationAddPlanItem> setting) {
		// A null list is stored as "[]".
		strSetting = MedicationAddPlanItem.parse(setting).toString();
	}

	public int getDrugId() {
		return drugId;
	}

	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isClock() {
		return clock;
	}

	public void setIsClock(boolean clock) {
		this.clock = clock;
	}

	/**
	 * 读取用药{id, name, unit, starttime, stoptime, frequency, setting（计划JSON数组或其文本）, drugid, description, url,
	 * isclock（"Y"/"N"）}。
	 */
	public static Medication parse(JSONObject jo, Medication medication) {
		if (jo == null) {
			// A null object leaves the given medication unchanged.
			return medication;
		}
		medication.medicineID = jo.optInt("id");
		medication.medicineName = jo.optString("name");
		medication.unit = jo.optString("unit");
		medication.startTime = jo.optString("starttime");
		// An absent or JSON-null stoptime becomes "0000-00-00", the not-stopped marker.
		medication.stopTime = jo.isNull("stoptime") ? "0000-00-00" : jo.optString("stoptime");
		medication.frequency = jo.optInt("frequency");
		// opt(...).toString() accepts either form: a JSON array is serialized to text and a string
		// is kept as is.
		medication.strSetting = jo.isNull("setting") ? null : jo.opt("setting").toString();
		medication.drugId = jo.optInt("drugid");
		// Unlike name and unit, which become empty strings when absent, these two stay null.
		medication.description = jo.isNull("description") ? null : jo.optString("description");
		medication.url = jo.isNull("url") ? null : jo.optString("url");
		// Only the exact string "Y" enables the reminder; anything else, including a missing key,
		// means off.
		medication.clock = "Y".equals(jo.optString("isclock"));
		return medication;
	}

	/** 从界面参数（medicine_id、medicine_name……）读取 */
	public static Medication parse(Bundle bundle, Medication medication) {
		// Missing int and boolean keys read as 0 and false, and missing strings as null. The stop
		// date is the exception: a missing or null value becomes "0000-00-00".
		medication.medicineID = bundle.getInt("medicine_id");
		medication.medicineName = bundle.getString("medicine_name");
		medication.startTime = bundle.getString("medicine_start_date");
		medication.stopTime = bundle.getString("medicine_stop_date", "0000-00-00");
		medication.description = bundle.getString("medicine_3rd_part_desc");
		medication.drugId = bundle.getInt("medicine_drug_id");
		medication.clock = bundle.getBoolean("medicine_alarm");
		medication.frequency = bundle.getInt("medicine_freq");
		medication.strSetting = bundle.getString("medicine_setting");
		medication.unit = bundle.getString("medicine_dose_unit");
		medication.url = bundle.getString("medicine_url");
		return medication;
	}

	/** 写为界面参数，bundle为null时新建 */
	public static Bundle parse(Medication medication, Bundle bundle) {
		// A given bundle is reused, so any existing keys with these names are overwritten.
		Bundle args = bundle == null ? new Bundle() : bundle;
		args.putInt("medicine_id", medication.medicineID);
		args.putString("medicine_name", medication.medicineName);
		args.putString("medicine_start_date", medication.startTime);
		args.putString("medicine_stop_date", medication.stopTime);
		args.putString("medicine_3rd_part_desc", medication.description);
		args.putInt("medicine_drug_id", medication.drugId);
		args.putBoolean("medicine_alarm", medication.clock);
		args.putInt("medicine_freq", medication.frequency);
		args.putString("medicine_setting", medication.strSetting);
		args.putString("medicine_dose_unit", medication.unit);
		args.putString("medicine_url", medication.url);
		return args;
	}

	/** 历史用药result.root[]按药名分组 */
	public static ArrayList<ArrayList<Medication>> convertMedicationHistoryJSONObject(JSONObject result) {
		ArrayList<ArrayList<Medication>> groups = new ArrayList<ArrayList<Medication>>();
		JSONArray root = result == null ? null : result.optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			// For a missing name optString gives "", so such entries share one group. A null array
			// item leaves the name null, and such entries never match and each form their own
			// group.
			Medication medication = parse(root.optJSONObject(i), new Medication());
			// An empty result marks a new name; the group is added before the item so later
			// entries with the same name find it. Names A, B, A give [[A, A], [B]].
			ArrayList<Medication> group = convertMedicationSubHistory(medication.medicineName, groups);
			if (group.isEmpty()) {
				groups.add(group);
			}
			group.add(medication);
		}
		return groups;
	}

	/** 每组取第一条 */
	public static ArrayList<Medication> convertMedicationHistory(ArrayList<ArrayList<Medication>> groups) {
		ArrayList<Medication> list = new ArrayList<Medication>();
		for (int i = 0; groups != null && i < groups.size(); i++) {
			// Skips empty groups; otherwise the first entry represents the group.
			if (!groups.get(i).isEmpty()) {
				list.add(groups.get(i).get(0));
			}
		}
		return list;
	}

	/** 药名为name的一组，没有时为空列表 */
	public static ArrayList<Medication> convertMedicationSubHistory(String name, ArrayList<ArrayList<Medication>> groups) {
		for (int i = 0; groups != null && i < groups.size(); i++) {
			// Matches on each group's first entry only; a null name matches nothing.
			if (!groups.get(i).isEmpty() && groups.get(i).get(0).medicineName != null && groups.get(i).get(0).medicineName.equals(name)) {
				return groups.get(i);
			}
		}
		return new ArrayList<Medication>();
	}
}
