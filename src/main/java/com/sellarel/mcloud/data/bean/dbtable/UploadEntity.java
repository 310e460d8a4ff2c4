/*
 * Stores one pending attachment upload: the local file, its upload name, the owning record given
 * as a class name plus a local id, and a state. It has only plain getters and setters, so callers
 * set every field and drive each state change.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseContent;

/**
 * 待上传的附件：本地文件、上传名、所属数据（declareClazz提供queryForId(long)，localRecordId为其本地ID，-1为无）与状态（-1待上传）。
 */
@DatabaseTable(tableName = "UploadEntity")
public class UploadEntity extends BaseIdDatabaseContent<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "localFilePath")
	private String localFilePath;
	/**
	 * The field default is 0, not the -1 meaning "none", so callers must set -1 explicitly when
	 * there is no owning record.
	 */
	@DatabaseField(columnName = "localRecordId")
	private long localRecordId;
	@DatabaseField(columnName = "declareClazz")
	private String declareClazz;
	@DatabaseField(columnName = "fileName")
	private String fileName;
	/**
	 * A new instance starts at 0, not the -1 pending value, so callers must call setState(-1) to
	 * mark an upload as pending.
	 */
	@DatabaseField(columnName = "state")
	private int state;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public long getLocalRecordId() {
		return localRecordId;
	}

	public void setLocalRecordId(long localRecordId) {
		this.localRecordId = localRecordId;
	}

	public String getDeclareClazz() {
		return declareClazz;
	}

	public void setDeclareClazz(String declareClazz) {
		this.declareClazz = declareClazz;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
