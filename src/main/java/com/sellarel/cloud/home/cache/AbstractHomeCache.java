/*
 * Reads and writes cached rows of type T whose master_account_id column matches the attached
 * account's id. read returns all matching rows and fetch returns the first. updateRecord stamps
 * the account on the given object and copies fetch's id onto it before flushing. Every method does
 * nothing unless isValid() passes; read and fetch then return null, as they also do after a
 * printed SQLException.
 */
package com.sellarel.cloud.home.cache;

import com.j256.ormlite.stmt.QueryBuilder;
import com.sellarel.framework.data.bean.BaseIdDatabaseContent;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class AbstractHomeCache<T extends BaseIdDatabaseContent> extends AbstractBaseIdDBObjectListCache<T> {

	@Override
	public List<T> read() {
		List<T> list = null;
		if (isValid()) {
			try {
				QueryBuilder<T, Integer> queryBuilder = CloudDatabaseHelper
						.getInstance().getDao(parameterizedClazz)
						.queryBuilder();
				queryBuilder.where()
						.eq("master_account_id", getAccountAttached().getId());
				list = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 提取数据，但是它可能是null
	 */
	public T fetch() {
		T mHomeAdBanner = null;
		if (isValid()) {
			try {
				QueryBuilder<T, Integer> queryBuilder = CloudDatabaseHelper
						.getInstance().getDao(parameterizedClazz)
						.queryBuilder();
				queryBuilder.where()
						.eq("master_account_id", getAccountAttached().getId());
				mHomeAdBanner = queryBuilder.queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mHomeAdBanner;
	}

	public void updateRecord(T target) {
		if (isValid()) {
			T banner = fetch();
			target.setBelongAccount(getAccountAttached());
			if (banner != null) {
				// With no stored row, target keeps whatever id it already had when flushed.
				target.setId(banner.getId());
			}
			flush(target);
		}
	}
}
