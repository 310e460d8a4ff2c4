/*
 * Reads and writes Clock rows through the ORMLite Dao from CloudDatabaseHelper. The instance
 * queries and deleteAll filter by the attached account's id, return null (or -1 for deleteAll)
 * when isValid() fails or the database call throws, and sort lists ascending by the timemillis
 * column. The two static helpers work on the whole table as a pair: prepareUpgradeData reads every
 * row before a schema change, and runUpgradeDataTransfer writes them back with createOrUpdate.
 */
package com.sellarel.cloud.clock.cache;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.Config;
import com.sellarel.framework.util.Args;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class ClockCache extends AbstractBaseIdDBObjectListCache<Clock> {

	/*
	 * clock 专门对我们数据库的操作进行第2次的统一封装
	 */

	@Override
	public List<Clock> read() {
		List<Clock> lists = null;

		// isValid comes from the base class; when it fails, null is returned rather than an empty
		// list, so callers must null-check.
		if (!isValid()) {
			return lists;
		}

		try {
			Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = dao.queryBuilder();
			// ClockController stores the default clocks' time as HHmm digits in timemillis, e.g.
			// 16:30 becomes 1630, so this orders those alarms by time of day.
			queryBuilder.orderBy("timemillis", true);
			Where<Clock, Integer> where = queryBuilder.where();
			where.eq("accountID", getAccountAttached().getId());
			// 查询数据库
			lists = dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			// Any failure, including a missing attached account, is swallowed and null is
			// returned.
			e.printStackTrace();
		}

		return lists;
	}

	/**
	 * 根据Switchstate 开关去查询对应的数据集合
	 * 
	 * @param switchState
	 * @return
	 */
	public List<Clock> readBySwitchState(boolean switchState) {

		List<Clock> lists = null;

		if (!isValid()) {
			return lists;
		}

		try {
			Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("timemillis", true);
			// Builds WHERE accountID = ? AND switchState = ?; the and() call joins the two eq
			// clauses.
			Where<Clock, Integer> where = queryBuilder.where();
			where.eq("accountID", getAccountAttached().getId()).and();
			where.eq("switchState", switchState);
			// 查询数据库
			lists = dao.query(queryBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lists;

	}

	@Deprecated
	@Override
	public void addOrUpdate(Clock item) {
		// The base-class call runs first; the same item then goes to the database with
		// createOrUpdate, which inserts or updates by id.
		super.addOrUpdate(item);

		// Args.check is given false, so it fires whenever developer mode is on.
		if (Config.isDeveloperMode) {
			Args.check(false,
					"不推荐重写addOrUpdate方法将内存与DB操作并行；");
		}
		try {
			CloudDatabaseHelper.getInstance().getDao(Clock.class)
					.createOrUpdate(item);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据主键id去获取对应的对象
	 * 
	 * @param PrimaryId
	 * @return
	 */
	public Clock readPrimaryId(int PrimaryId) {
		Clock info = null;

		if (!isValid()) {
			return info;
		}

		try {
			Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("timemillis", true);
			Where<Clock, Integer> where = queryBuilder.where();
			where.eq("accountID", getAccountAttached().getId()).and();
			where.eq("id", PrimaryId);

			// queryForFirst returns the first match or null; because of the account filter, an id
			// owned by another account also gives null.
			info = dao.queryForFirst(queryBuilder.prepare());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;

	}

	@Deprecated
	public int getSize() {
		Args.check(Boolean.FALSE, "getSize() 方法已经被废弃");
		return read() != null ? read().size() : 0;
	}

	/**
	 * 因为只有账户本人才可以进行删除，因此不能全表删除
	 */
	public int deleteAll() {

		// -1 means the delete never ran (invalid account or exception); otherwise this is the
		// number of rows removed, which may be 0.
		int numbers = -1;

		if (isValid()) {
			try {
				Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
						.getDao(Clock.class);
				DeleteBuilder<Clock, Integer> deleteBuilder = dao
						.deleteBuilder();
				Where<Clock, Integer> where = deleteBuilder.where();
				where.eq("accountID", getAccountAttached().getId());
				numbers = dao.delete(deleteBuilder.prepare());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return numbers;

	}
	
	/**
	 * 准备版本升级表结构修改以后的升级信息
	 * @return
	 */
	public static List<Clock> prepareUpgradeData() {
		List<Clock> clocks = null;

		try {
			Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Clock.class);
			// No account filter here: every account's clocks are captured.
			clocks = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (clocks != null && clocks.size() > 0) {
			Log.e("devuser", "prepareUpgradeData:" + clocks.size());
		} else {
			Log.e("devuser", "prepareUpgradeData:" + 0);
		}
		return clocks;

	}

	/**
	 * 将查询到的版本升级数据重新录入数据库
	 * @param clocks
	 * @param fromVer
	 * @param toVer
	 */
	public static void runUpgradeDataTransfer(Object[] clocks, Integer fromVer,
			Integer toVer) {
		// The first element's type decides whether anything is written; a null or empty array
		// writes nothing.
		if (clocks != null && clocks.length > 0 && clocks[0] instanceof Clock) {

			try {
				Dao<Clock, Integer> dao = CloudDatabaseHelper.getInstance()
						.getDao(Clock.class);
				// An exception ends the loop, leaving earlier rows written and later ones not.
				for (Object clock : clocks) {
					dao.createOrUpdate((Clock) clock);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

}
