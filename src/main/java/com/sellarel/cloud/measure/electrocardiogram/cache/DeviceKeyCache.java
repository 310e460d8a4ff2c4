/*
 * Reads and writes DeviceKeyInfo rows through the shared database helper's DAO. Each method
 * catches SQLException, prints it and returns null or false instead of throwing.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sellarel.mcloud.data.bean.dbtable.DeviceKeyInfo;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceKeyCache {
	public List<DeviceKeyInfo> read() {
		List<DeviceKeyInfo> list = null;
		try {
			Dao<DeviceKeyInfo, Long> dao = CloudDatabaseHelper.getInstance().getDao(DeviceKeyInfo.class);

			QueryBuilder<DeviceKeyInfo, Long> builder = dao.queryBuilder();
			// Caps the result at 100 rows; no order is set, so the database decides which rows
			// come back.
			builder.limit(100L);
			PreparedQuery<DeviceKeyInfo> prepare = builder.prepare();
			list = dao.query(prepare);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static String getAddress(String devKey) {
		String address = null;
		try {
			Dao<DeviceKeyInfo, Long> dao = CloudDatabaseHelper.getInstance().getDao(DeviceKeyInfo.class);
			Map<String, Object> queryAttributes = new HashMap<String, Object>();
			queryAttributes.put("devKey", devKey);
			// Matches rows whose devKey column equals the given key; the first match's address is
			// returned, and null when nothing matches or the query fails.
			List<DeviceKeyInfo> result = dao.queryForFieldValues(queryAttributes);
			if (result != null && result.size() > 0) {
				DeviceKeyInfo deskeyInfo = result.get(0);
				return deskeyInfo.getDeviceAddr();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return address;
	}
	
	public static boolean flush(DeviceKeyInfo bean) {
		boolean flag = false;
		try {
			CloudDatabaseHelper.getInstance().getDao(DeviceKeyInfo.class).create(bean);
			// Reached only when create did not throw, so true means the insert went through.
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
