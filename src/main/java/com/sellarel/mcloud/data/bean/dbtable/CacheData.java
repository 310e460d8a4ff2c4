/*
 * ORMLite entity for a cached record, keyed by the base class id, that stores a sync id, a type
 * and subtype, one extra string value and a byte array payload. The column name constants let
 * queries refer to the same columns that the annotations declare. The TYPE_ constants are values
 * for the type column, one for each kind of cached content.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

public class CacheData extends BaseIdDatabaseObject{

	/**
	 * Column names are public so DAO queries can filter on them without repeating the strings.
	 */
	public static final String NAME_FIELD_SYNC_ID = "cache_sync_id";
	public static final String NAME_FIELD_TYPE = "cache_type";
	public static final String NAME_FIELD_SUB_TYPE = "cache_sub_type";
	public static final String NAME_FIELD_VALUE1 = "cache_value1";
	public static final String NAME_FIELD_JSON = "cache_json";
	
	/**
	 * Values meant for the type column, for cached service lists, homepage module responses and
	 * hemodialysis recipes.
	 */
	public static final String TYPE_SERVICE_LIST = "service_list";
	public static final String TYPE_HOMEPAGE_MODULE_RESPONSE = "homepage_module_response";
	public static final String TYPE_HEMODIALYSIS_RECIPE = "hemodialysis_recipe";
	
	@DatabaseField(columnName = NAME_FIELD_SYNC_ID,dataType = DataType.INTEGER)
	private int syncId;
	
	@DatabaseField(columnName = NAME_FIELD_TYPE,dataType = DataType.STRING)
	private String type;
	
	@DatabaseField(columnName = NAME_FIELD_SUB_TYPE,dataType = DataType.STRING)
	private String subType;
	
	@DatabaseField(columnName = NAME_FIELD_VALUE1,dataType = DataType.STRING)
	private String value1;
	
	/**
	 * The payload is stored as raw bytes in a BYTE_ARRAY column, so callers encode and decode any
	 * JSON text themselves.
	 */
	@DatabaseField(columnName = NAME_FIELD_JSON,dataType = DataType.BYTE_ARRAY)
	private byte[] json;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public CacheData() {
		
	}
	
	/**
	 * Fills every column except the id, which comes from the base class.
	 */
	public CacheData(int syncId, String type, String subType, String value1,
			byte[] json) {
		this.syncId = syncId;
		this.type = type;
		this.subType = subType;
		this.value1 = value1;
		this.json = json;
	}

	public int getSyncId() {
		return syncId;
	}

	public void setSyncId(int syncId) {
		this.syncId = syncId;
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

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public byte[] getJson() {
		// Returns the stored array itself, so changes to it also change this record.
		return json;
	}

	public void setJson(byte[] json) {
		this.json = json;
	}
	
}
