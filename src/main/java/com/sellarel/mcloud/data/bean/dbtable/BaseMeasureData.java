/*
 * Holds the fields that every kind of measurement record shares, and derives the record's time
 * from the measurement UID. A subclass fills its own values and calls parseCommon, which reads the
 * shared keys, sets the account and the flags, and ends with invalidate. That last call makes
 * measureTime and measureTimeHelp follow the UID just read. isHealthState combines the stored
 * state with the subclass's normalState.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BasePagingContent;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 测量数据的基类。measureUID为"yyyyMMddHHmmss"加6位数字，invalidate()由它算出measureTime（秒）与
 * measureTimeHelp（"yyyyMMddHHmmss"）。abnormal为异常状态，0为未判定，正常值见{@link #normalState()}。
 */
public abstract class BaseMeasureData extends BasePagingContent<String> {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite stores only the contact person's id in master_contact_person_id.
	 */
	@DatabaseField(foreign = true, columnName = "master_contact_person_id")
	private ContactPerson belongContactPerson;
	@DatabaseField(columnName = "measureUID", index = true)
	private String measureUID;
	@DatabaseField(columnName = "measureTime")
	private Long measureTime;
	@DatabaseField(columnName = "measureTimeHelp")
	private String measureTimeHelp;
	@DatabaseField(columnName = "recordID")
	private Integer recordID;
	@DatabaseField(columnName = "dataCreateID")
	private Integer dataCreateID;
	/**
	 * isTestCreateData treats a null here as false.
	 */
	@DatabaseField(columnName = "isTestCreateData")
	private Boolean testCreateData = false;
	@DatabaseField(columnName = "abnormal")
	private Integer abnormal;
	@DatabaseField(columnName = "readme")
	private String readme;
	@DatabaseField(columnName = "source")
	private String source;
	@DatabaseField
	private String x;
	@DatabaseField
	private String y;
	@DatabaseField
	private String z;

	@Override
	public void invalidate() {
		// A null UID, or one shorter than 14 characters, leaves both time fields unchanged.
		if (measureUID != null && measureUID.length() >= 14) {
			measureTimeHelp = measureUID.substring(0, 14);
			try {
				// Parsed in the device's default time zone and divided by 1000, so measureTime is
				// in seconds. On a parse error, measureTimeHelp is already set while measureTime
				// keeps its old value.
				measureTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(measureTimeHelp).getTime() / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/** 未判定（null、0）或为本类数据的正常状态 */
	public boolean isHealthState() {
		// With the default normalState of 0, only null and 0 count as healthy; a subclass
		// returning 2 makes 2 healthy as well.
		return abnormal == null || abnormal == 0 || abnormal == normalState();
	}

	/** 正常时的异常状态值，0表示只有0为正常 */
	protected int normalState() {
		return 0;
	}

	public ContactPerson getBelongContactPerson() {
		return belongContactPerson;
	}

	public void setBelongContactPerson(ContactPerson belongContactPerson) {
		this.belongContactPerson = belongContactPerson;
	}

	public String getMeasureUID() {
		return measureUID;
	}

	public void setMeasureUID(String measureUID) {
		this.measureUID = measureUID;
	}

	public Long getMeasureTime() {
		return measureTime;
	}

	protected void setMeasureTime(Long measureTime) {
		this.measureTime = measureTime;
	}

	public String getMeasureTimeHelp() {
		return measureTimeHelp;
	}

	public Integer getRecordID() {
		return recordID;
	}

	public void setRecordID(Integer recordID) {
		this.recordID = recordID;
	}

	public Integer getDataCreateID() {
		return dataCreateID;
	}

	public void setDataCreateID(Integer dataCreateID) {
		this.dataCreateID = dataCreateID;
	}

	public boolean isTestCreateData() {
		return testCreateData != null && testCreateData;
	}

	public void setTestCreateData(boolean testCreateData) {
		this.testCreateData = testCreateData;
	}

	public Integer getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(Integer abnormal) {
		this.abnormal = abnormal;
	}

	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getZ() {
		return z;
	}

	/** 位置为"x,y,z"（经度,纬度,海拔），缺少的部分为null */
	public void setLocation(String location) {
		// split drops trailing empty parts, so "1,2," gives z null while "1,,3" gives y as an
		// empty string.
		String[] parts = location == null ? new String[0] : location.split(",");
		x = parts.length > 0 ? parts[0] : null;
		y = parts.length > 1 ? parts[1] : null;
		z = parts.length > 2 ? parts[2] : null;
	}

	/**
	 * 读取服务器记录中各测量数据共有的字段：measureuid、recordid、uptime、source、readme、x、y、z、state（异常状态）。
	 * 记录标为已同步（stateFlag 2，actionFlag 1000）。
	 */
	protected void parseCommon(JSONObject jo, com.sellarel.framework.data.bean.Account account) {
		setBelongAccount(account);
		// A missing measureuid gives null.
		measureUID = jo.optString("measureuid", null);
		recordID = optInt(jo, "recordid");
		setUptime(jo.isNull("uptime") ? null : jo.optLong("uptime"));
		source = jo.isNull("source") ? null : jo.optString("source");
		readme = jo.isNull("readme") ? null : jo.optString("readme");
		x = jo.isNull("x") ? null : jo.optString("x");
		y = jo.isNull("y") ? null : jo.optString("y");
		z = jo.isNull("z") ? null : jo.optString("z");
		// The server's state is kept as abnormal; a missing or null state stays null, which
		// isHealthState counts as healthy.
		abnormal = optInt(jo, "state");
		setStateFlag(2);
		setActionFlag(1000);
		// Runs last so that the time fields come from the measureUID read above.
		invalidate();
	}

	/**
	 * Unlike plain optInt, a missing key or a JSON null gives null instead of 0.
	 */
	protected static Integer optInt(JSONObject jo, String key) {
		return jo.isNull(key) ? null : jo.optInt(key);
	}

	protected static Float optFloat(JSONObject jo, String key) {
		// The double is narrowed to float, so very precise values lose digits.
		return jo.isNull(key) ? null : (float) jo.optDouble(key);
	}
}
