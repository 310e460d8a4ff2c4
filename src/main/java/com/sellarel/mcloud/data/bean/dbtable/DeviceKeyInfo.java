/*
 * Stores a device key and a device address as one ORMLite row; the key can only be written here,
 * while the address can be both set and read back.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * 心电记录仪的设备密钥与蓝牙地址。
 */
@DatabaseTable(tableName = "DeviceKeyInfo")
public class DeviceKeyInfo extends BaseIdDatabaseObject<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "devKey")
	private String devKey;
	@DatabaseField(columnName = "deviceAddr")
	private String deviceAddr;

	public void setDevKey(String devKey) {
		this.devKey = devKey;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}
}
