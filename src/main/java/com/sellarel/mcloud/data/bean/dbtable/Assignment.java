/*
 * A task kept in the local ORMLite table Assignment and passed between Android components as a
 * Parcelable. The list parse builds a fresh object for each element of root and hands it to the
 * single parse. The single parse copies only the keys that are present, so it can also refresh an
 * existing object. getIconResourceId maps the subtype to a drawable by its name.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.content.Context;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseContent;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日任务。type如"record"（测量，subType为设备标签）、"webview"、"open"、"ask"；按优先级degree排序。
 */
@DatabaseTable(tableName = "Assignment")
public class Assignment extends BaseIdDatabaseContent<Object> implements Parcelable {

	private static final long serialVersionUID = 1L;

	/**
	 * Android looks up this static CREATOR field to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<Assignment> CREATOR = new SerialCreator<Assignment>(Assignment.class);

	/**
	 * Filled from the JSON key taskid.
	 */
	@DatabaseField
	private int taskId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String type;
	@DatabaseField
	private String subType;
	@DatabaseField
	private String tip;
	@DatabaseField
	private String snstip;
	@DatabaseField
	private String url;
	@DatabaseField
	private String description;
	@DatabaseField
	private String tag;
	@DatabaseField
	private int progress;
	/**
	 * Filled from the JSON key total.
	 */
	@DatabaseField
	private int progressTotal;
	/**
	 * Stored as a boolean from the server's "Y"/"N" text.
	 */
	@DatabaseField
	private boolean finished;
	@DatabaseField
	private boolean open;
	/**
	 * The column keeps the JSON name degree, while the field is called prior.
	 */
	@DatabaseField(columnName = "degree")
	private int prior;
	@DatabaseField
	private String doctorDate;
	@DatabaseField
	private String medicine;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getSnstip() {
		return snstip;
	}

	public void setSnstip(String snstip) {
		this.snstip = snstip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgressTotal() {
		return progressTotal;
	}

	public void setProgressTotal(int progressTotal) {
		this.progressTotal = progressTotal;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getPrior() {
		return prior;
	}

	/** 复诊日期"yyyy-MM-dd" */
	public String getDoctorDate() {
		return doctorDate;
	}

	/** 服药任务的药品（见MedicineItem.parseAssignmentMedicineItem） */
	public String getMedicine() {
		return medicine;
	}

	/** 图标：名为task_ic_子类型的图片，没有时为默认图标 */
	public int getIconResourceId(Context context) {
		// getIdentifier returns 0 when no drawable has that name, and then the default icon is
		// used; subtype "bp" looks up task_ic_bp, and a null subtype looks up task_ic_null.
		int id = context.getResources().getIdentifier("task_ic_" + subType, "drawable", context.getPackageName());
		return id == 0 ? R.drawable.task_ic_default : id;
	}

	/** 读取result.root[]中的任务 */
	public static List<Assignment> parse(JSONObject result) {
		List<Assignment> list = new ArrayList<Assignment>();
		JSONArray root = result == null ? null : result.optJSONArray("root");
		// A null result or a missing root gives an empty list.
		for (int i = 0; root != null && i < root.length(); i++) {
			list.add(parse(new Assignment(), root.optJSONObject(i)));
		}
		return list;
	}

	/**
	 * 用任务JSON更新assignment，只更新存在的键：taskid、name、type、subtype、tip、snstip、url、description、progress、total、
	 * finished（"Y"/"N"）、degree、doctordate、medicine。
	 */
	public static Assignment parse(Assignment assignment, JSONObject jo) {
		// isNull is true both for a missing key and for JSON null, so either one leaves the field
		// unchanged.
		if (!jo.isNull("taskid")) assignment.taskId = jo.optInt("taskid");
		if (!jo.isNull("name")) assignment.name = jo.optString("name");
		if (!jo.isNull("type")) assignment.type = jo.optString("type");
		if (!jo.isNull("subtype")) assignment.subType = jo.optString("subtype");
		if (!jo.isNull("tip")) assignment.tip = jo.optString("tip");
		if (!jo.isNull("snstip")) assignment.snstip = jo.optString("snstip");
		if (!jo.isNull("url")) assignment.url = jo.optString("url");
		if (!jo.isNull("description")) assignment.description = jo.optString("description");
		// optInt gives 0 for a value that is not a number.
		if (!jo.isNull("progress")) assignment.progress = jo.optInt("progress");
		if (!jo.isNull("total")) assignment.progressTotal = jo.optInt("total");
		// Only the exact text "Y" sets finished; "N", "y" or any other value clears it.
		if (!jo.isNull("finished")) assignment.finished = "Y".equals(jo.optString("finished"));
		if (!jo.isNull("degree")) assignment.prior = jo.optInt("degree");
		if (!jo.isNull("doctordate")) assignment.doctorDate = jo.optString("doctordate");
		if (!jo.isNull("medicine")) assignment.medicine = jo.optString("medicine");
		return assignment;
	}
}
