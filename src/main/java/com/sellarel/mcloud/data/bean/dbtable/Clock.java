/*
 * Persists a reminder alarm for an account: on/off state, display time, a numeric time key, label
 * and a repetition bit mask, with the id from the base class. It has only plain accessors, and
 * accountID and timemillis can be written but not read through this class.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * 提醒闹钟：时间clockTime（"HH:mm"）与排序用的timemillis（HHmm），重复repetition（按位表示周一至周日，127为每天）。
 */
@DatabaseTable(tableName = "Clock")
public class Clock extends BaseIdDatabaseObject<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "accountID")
	private int accountID;
	@DatabaseField(columnName = "switchState")
	private boolean switchState;
	@DatabaseField(columnName = "timemillis")
	private int timemillis;
	@DatabaseField(columnName = "clockTime")
	private String clockTime;
	@DatabaseField(columnName = "label")
	private String label;
	@DatabaseField(columnName = "repetition")
	private int repetition;

	public int getClockID() {
		// Returns 0 while the base id is null, so callers always get a plain int.
		return getId() == null ? 0 : getId();
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public boolean isSwitchState() {
		return switchState;
	}

	public void setSwitchState(boolean switchState) {
		this.switchState = switchState;
	}

	public void setTimemillis(int timemillis) {
		this.timemillis = timemillis;
	}

	public String getClockTime() {
		return clockTime;
	}

	public void setClockTime(String clockTime) {
		this.clockTime = clockTime;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getRepetition() {
		return repetition;
	}

	/**
	 * Per the class comment, 127 sets all seven day bits, meaning every day.
	 */
	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}
}
