/*
 * Reads and writes Subscribe rows through ORMLite DAOs obtained from CloudDatabaseHelper. read and
 * deleteAll act only on rows whose master_account_id equals the attached account's id, and only
 * while isValid holds. The static helpers look up or delete a single row for an explicitly given
 * account. prepareUpgradeData reads every row and runUpgradeDataTransfer writes such rows back for
 * a migration. Each SQLException is printed and swallowed, so callers see null or an unchanged
 * table instead of an error.
 */
package com.sellarel.cloud.subscribe.cache;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Subscribe的缓存
 * 
 */
public class SubscribeCache extends AbstractDBObjectListCache<Subscribe> {

	/**
	 * Returns null when the cache is invalid or the query fails. Otherwise it returns a possibly
	 * empty list holding only the attached account's rows.
	 */
	@Override
	public List<Subscribe> read() {

		if (!isValid()) {
			return null;
		}

		List<Subscribe> list = null;
		try {
			// ORMLite实现了构建QueryBuilder，完成Dao查询的查询器模式.
			Dao<Subscribe, Object> Dao = CloudDatabaseHelper.getInstance()
					.getDao(Subscribe.class);
			QueryBuilder<Subscribe, Object> qb = Dao.queryBuilder();
			Where<Subscribe, Object> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			list = Dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除全部机构号
	 */
	public void deleteAll() {
		// 只删除被绑定账户的所有机构号
		if (isValid()) {
			// Removes every row of the attached account and leaves other accounts' rows in place.
			// A failure partway leaves the table as the database left it.
			try {
				Dao<Subscribe, Object> dao = CloudDatabaseHelper.getInstance()
						.getDao(parameterizedClazz);
				DeleteBuilder<Subscribe, Object> qb = dao.deleteBuilder();
				Where<Subscribe, Object> where = qb.where();
				where.eq("master_account_id", getAccountAttached()
						.getId());
				qb.setWhere(where);// Set the where clause for the statement.
				qb.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询Subscribe记录
	 */
	public static Subscribe querySubscribeForId(Account account, long subId) {
		// Matches on both id and account, so an id that belongs to another account yields null,
		// just as no match or a failed query does.
		Dao<Subscribe, Object> dao;
		Subscribe subscribe = null;
		List<Subscribe> list = null;
		try {
			dao = CloudDatabaseHelper.getInstance().getDao(Subscribe.class);
			QueryBuilder<Subscribe, Object> qb = dao.queryBuilder();
			Where<Subscribe, Object> where = qb.where();
			where.eq("id", subId);
			where.and();
			where.eq("master_account_id", account.getId());
			list = dao.query(qb.prepare());
			if (list != null && list.size() > 0) {
				subscribe = list.get(0);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return subscribe;
	}

	/**
	 * 删除Subscribe记录
	 * 
	 * @param account
	 *            待删除的Subscribe所属的账户
	 * @param subscribe
	 *            待删除的Subscribe
	 */
	public static void deleteSubscribe(Account account, Subscribe subscribe) {
		if (account == null) {
			return;
		}
		if (subscribe == null) {
			return;
		}

		// The linked message session is removed before the row. It therefore goes even if the
		// database delete below then fails.
		MessageSessionCache.deleteSessionIfExist(account, subscribe);

		Dao<Subscribe, Object> dao = null;
		try {
			dao = CloudDatabaseHelper.getInstance().getDao(Subscribe.class);
			DeleteBuilder<Subscribe, Object> qb = dao.deleteBuilder();
			Where<Subscribe, Object> where = qb.where();
			where.eq("id", subscribe.getId());
			where.and();
			where.eq("master_account_id", account.getId());
			qb.setWhere(where);// Set the where clause for the statement.
			qb.delete();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 数据迁移
	 * 准备数据
	 */
	public static List<Subscribe> prepareUpgradeData(){
		// Unlike read, this is not filtered by account and ignores isValid. It returns every
		// stored row, or null on failure.
		CloudDatabaseHelper helper = CloudDatabaseHelper.getInstance();
		Dao<Subscribe, Object> dao = null;
		List<Subscribe> list = null;
		try {
			dao = helper.getDao(Subscribe.class);
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list!=null&&list.size()>0){
			Log.e("robert", "prepareUpgradeData:"+list.size());
		}else{
			Log.e("robert", "prepareUpgradeData:"+0);
		}
		return list;
	}
	
	/**
	 * 数据迁移
	 * 处理数据
	 */
	public static void runUpgradeDataTransfer(Object[] preparedData,Integer progress,Integer max){
		// Only the first element's type is checked. Each element is then cast and passed to
		// createOrUpdate, which inserts or updates by id. An SQLException ends the loop, and rows
		// already written stay.
		if(preparedData!=null&&preparedData.length>0&&preparedData[0] instanceof Subscribe){
			CloudDatabaseHelper helper = CloudDatabaseHelper.getInstance();
			Dao<Subscribe, Object> dao = null;
			try {
				dao = helper.getDao(Subscribe.class);
				for(Object obj:preparedData){
					dao.createOrUpdate((Subscribe)obj);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
