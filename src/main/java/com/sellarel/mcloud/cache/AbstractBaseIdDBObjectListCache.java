/*
 * Per-account lookup and delete helpers for cached database rows, built on ORMLite. Each query
 * method first checks isValid(), gets a DAO for parameterizedClazz from the CloudDatabaseHelper
 * singleton, and adds a master_account_id filter taken from getAccountAttached(), so each lookup
 * and the delete only match rows of that account. SQLExceptions are printed and turned into a
 * fallback return value rather than thrown. A proxy contact person and an integer data type are
 * kept alongside as plain settable state.
 */
package com.sellarel.mcloud.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.util.Args;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public abstract class AbstractBaseIdDBObjectListCache<T extends BaseIdDatabaseObject>
		extends AbstractDBObjectListCache<T> {

	/***
	 * 代理人
	 */
	private ContactPerson proxyPerson;

	/**
	 * The contact is checked with Args.notNull under the label proxyPerson before it replaces any
	 * earlier value.
	 */
	public void setProxyPerson(ContactPerson contactPerson) {
		Args.notNull(contactPerson, "proxyPerson");
		this.proxyPerson = contactPerson;
	}

	public ContactPerson getProxyPerson() {
		return proxyPerson;
	}

	/***
	 * 初始化数据的Type
	 */
	protected int dataType;

	public void setDataType(int type) {
		this.dataType = type;
	}

	/***
	 * 返回当前初始化类型
	 */
	public int getDataType() {
		return dataType;
	}

	/***
	 * 根据主键获取数据或者数据集
	 * 
	 * @param id
	 */
	public T queryForPrimaryId(long id) {

		// An invalid cache returns null before any database access, so callers cannot tell this
		// apart from a missing row.
		if (!isValid()) {
			return null;
		}

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			// 准备条件构建器
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
			// The two conditions are chained with and(), so a matching id under another account
			// yields no row.
			Where<T, Integer> where = queryBuilder.where();

			where.eq("id", id);
			where.and();
			where.eq("master_account_id",
					getAccountAttached().getId());

			PreparedQuery<T> preparedQuery = queryBuilder.prepare();

			// 执行查询方法
			List<T> result = dao.query(preparedQuery);
			// Only the first row is returned; an empty or null list, like a SQLException, falls
			// through to the null at the end.
			if (result != null && result.size() > 0) {
				return result.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据MeasureUID主键获取数据。并返回实例。查询出错时返回传入的实例。
	 * 
	 * @param item
	 */
	public T queryForMeasureUID(T item) {

		if (!isValid()) {
			return null;
		}

		// Only measure-data beans carry a measureUID, so any other type is rejected with an
		// unchecked exception instead of a null.
		if (!(item instanceof BaseMeasureData)) {
			throw new RuntimeException("该方法只允许测量数据相关的控制器调用!");
		}

		BaseMeasureData data = (BaseMeasureData) item;

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			// 准备条件构建器
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
			Where<T, Integer> where = queryBuilder.where();

			where.eq("measureUID", data.getMeasureUID());
			where.and();
			where.eq("master_account_id",
					getAccountAttached().getId());

			// queryForFirst yields null when no row matches; the passed item is returned only when
			// the query throws.
			return dao.queryForFirst(queryBuilder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/***
	 * 根据传入的MeasureUID,返回数据实例。
	 * 
	 * @param measureUID
	 * 
	 * @return 返回一个Bean对象
	 */
	public T queryForMeasureUID(String measureUID) {

		if (!isValid()) {
			return null;
		}

		T item = null;

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			// 准备条件构建器
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

			// Same lookup as the bean overload, but chained fluently and also skipping rows whose
			// actionFlag equals 1201; on error this returns null, not an input.
			Where<T, Integer> where = queryBuilder.where();

			where.eq("measureUID", measureUID)
					.and()
					.eq("master_account_id",
							getAccountAttached().getId()).and()
					.ne("actionFlag", 1201);

			item = dao.queryForFirst(queryBuilder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/***
	 * 根据传的递的measureRID，返回数据实例。
	 * 
	 * @param measureRID
	 */
	public T queryForMeasureRID(String measureRID) {

		if (!isValid()) {
			return null;
		}

		T item = null;

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			// 准备条件构建器
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

			// where.and(a, b) joins the two clauses just added by the eq calls; the recordID
			// column is matched against the measureRID argument.
			Where<T, Integer> where = queryBuilder.where();

			where.and(where.eq("recordID", measureRID),
					where.eq("master_account_id",
							getAccountAttached().getId()));

			item = dao.queryForFirst(queryBuilder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 根据MeasureUID来进行删除某一条当前所属用户的数据库记录。
	 * 
	 * @param measureUID
	 * @return 返回修改的行数
	 */
	public int deleteForMeasureUID(String measureUID) {

		// -1 marks an invalid cache, 0 means either no matching row or a SQLException, and a
		// positive value is the number of rows removed.
		if (!isValid()) {
			return -1;
		}

		int row = 0;

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();

			Where<T, Integer> where = deleteBuilder.where();
			where.and(
					where.eq("measureUID", measureUID),
					where.eq("master_account_id",
							getAccountAttached().getId()));

			// The clause built from deleteBuilder.where() is attached explicitly before delete()
			// runs it.
			deleteBuilder.setWhere(where);
			row = deleteBuilder.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * 本地数据库滤通帐户的最大UpTime。
	 */
	public long getDownSeries() {

		if (!isValid()) {
			return 0;
		}

		try {

			Dao<T, Integer> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.where().eq("master_account_id",
					getAccountAttached().getId());
			// Sorting uptime descending makes the first row the account's latest; for example,
			// uptimes 100 and 250 return 250.
			queryBuilder.orderBy("uptime",
					false);

			// 获取UpTime最大的一条记录
			BaseIdDatabaseObject data = dao.queryForFirst(queryBuilder
					.prepare());

			// A missing row, a type without an uptime, or a null uptime all yield 0, the same as
			// an invalid cache or a query error.
			if (data != null && data instanceof BaseIdSyncDatabaseObject) {
				return ((BaseIdSyncDatabaseObject) data).getUptime() == null ? 0
						: ((BaseIdSyncDatabaseObject) data).getUptime();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
