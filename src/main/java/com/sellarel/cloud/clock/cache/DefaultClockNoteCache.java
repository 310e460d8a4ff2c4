/*
 * Manages DefAlarmConfiguration rows, which record that the default clocks of a given version were
 * created for an account. ClockController calls isDefaultClockExist and, when it returns false,
 * calls deleteDefClockByAccount before writing new records. read() returns null, so the list-cache
 * read path gives nothing for this type.
 */
package com.sellarel.cloud.clock.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 管理默认闹钟表的操作。
 */
public class DefaultClockNoteCache extends
		AbstractDBObjectListCache<DefAlarmConfiguration> {

	@Override
	public List<DefAlarmConfiguration> read() {
		return null;
	}

	/**
	 * 根据Account 来删除信息
	 * 
	 * @param account
	 * @return
	 */
	public int deleteDefClockByAccount(Account account) {
		// 清空表格里面的信息
		int result = -1;
		try {
			DeleteBuilder<DefAlarmConfiguration, Integer> deleteBuilder = CloudDatabaseHelper
					.getInstance()
					.getDao(DefAlarmConfiguration.class).deleteBuilder();
			Where<DefAlarmConfiguration, Integer> where = deleteBuilder
					.where();
			where.eq("foreign_account_id", account.getId());
			// The where clause built from this same builder is set on it again before deleting.
			deleteBuilder.setWhere(where);
			// Returns the number of rows deleted; the result stays -1 only when a SQLException
			// occurs.
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 判定数据库中是否已经存在对应的默认的几个数据，总会存在对应的关联数据，但不一定是具体对应的闹铃表格信息
	 */
	
	public boolean isDefaultClockExist(Account account, int version) {

		// A query error falls through to false, which makes ClockController recreate the defaults.
		try {
			Dao<DefAlarmConfiguration, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(DefAlarmConfiguration.class);
			QueryBuilder<DefAlarmConfiguration, Integer> queryBuilder = dao
					.queryBuilder();
			Where<DefAlarmConfiguration, Integer> where = queryBuilder.where();
			where.eq("foreign_account_id", account.getId()).and();
			where.eq("version", version);

			List<DefAlarmConfiguration> list = dao.query(queryBuilder
					.prepare());
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

}
