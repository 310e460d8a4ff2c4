/*
 * Caches an account's NotifyMessage rows from the ORMLite table and serves them to the cloud
 * synchronisation interface. The queries run only when isValid() holds, filter by the attached
 * account's master_account_id, and list the highest messageId first. getSource narrows that same
 * query to the given actionFlag values. The static upgrade pair reads every row of the table and
 * writes an array of them back. SQL errors are printed and yield null or no change.
 */
package com.sellarel.cloud.contact.cache;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.cache.isynchro.ICloudSynchronize;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class NotifyMessageCache extends
		AbstractBaseIdDBObjectListCache<NotifyMessage> implements
		ICloudSynchronize<NotifyMessage> {

	@Override
	public List<NotifyMessage> read() {
		List<NotifyMessage> temp = null;
		if (isValid()) {
			try {
				Dao<NotifyMessage, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(NotifyMessage.class);
				QueryBuilder<NotifyMessage, Integer> queryBuilder = dao
						.queryBuilder();
				// Passing false makes the order descending, so the highest messageId comes first.
				queryBuilder.orderBy("messageId", false);
				queryBuilder.where().eq("master_account_id",
						getAccountAttached().getId());
				temp = dao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return temp;
	}

	/**
	 * Unlike ContactCache.deleteAll, this removes every message of the account with no further
	 * condition.
	 */
	public void deleteAll() {
		if (isValid()) {
			try {
				Dao<NotifyMessage, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(NotifyMessage.class);
				DeleteBuilder<NotifyMessage, Integer> deleteBuilder = dao
						.deleteBuilder();
				deleteBuilder.where().eq("master_account_id",
						getAccountAttached().getId());
				dao.delete(deleteBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getSourcePacked(int dataType) {
		// Returns null whatever dataType is passed.
		return null;
	}

	@Override
	public List<NotifyMessage> getSource(Integer... arrays) {
		List<NotifyMessage> temp = null;
		if (isValid()) {
			try {
				Dao<NotifyMessage, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(NotifyMessage.class);
				QueryBuilder<NotifyMessage, Integer> queryBuilder = dao
						.queryBuilder();
				queryBuilder.orderBy("messageId", false);
				// arrays lists the accepted actionFlag values; for example, getSource(1, 3)
				// returns only this account's messages whose actionFlag is 1 or 3, highest
				// messageId first.
				Where<NotifyMessage, Integer> where = queryBuilder.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				/**
				 * 获得后台关注的字段。IN:在里面
				 */
				where.in("actionFlag", arrays);
				temp = dao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	public static List<NotifyMessage> prepareUpgradeData() {
		List<NotifyMessage> companiesList = null;
		try {
			Dao<NotifyMessage, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(NotifyMessage.class);
			// Not limited to one account: every stored message is returned, or null if the query
			// throws.
			companiesList = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();

		}

		if (companiesList != null && companiesList.size() > 0) {
			Log.e("robert", "prepareUpgradeData:" + companiesList.size());
		} else {
			Log.e("robert", "prepareUpgradeData:" + 0);

		}
		return companiesList;
	}

	public static void runUpgradeDataTransfer(Object[] source,
			Integer midwares, Integer total) {
		// The first element's type decides whether the array belongs to this table; every element
		// is then cast to NotifyMessage.
		if (source != null && source.length > 0
				&& source[0] instanceof NotifyMessage) {
			try {
				Dao<NotifyMessage, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(NotifyMessage.class);

				for (Object obj : source) {
					// Each row has its own try, so the remaining messages are still written after
					// one createOrUpdate fails.
					try {
						dao.createOrUpdate((NotifyMessage) obj);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();

			}
		}
	}

}
