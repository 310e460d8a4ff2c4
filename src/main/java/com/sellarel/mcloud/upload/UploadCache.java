/*
 * Reads and writes attachment upload rows through the ORMLite DAO from CloudDatabaseHelper.
 * flush() writes one entity, and the static lookups filter rows by owning account and state, and
 * optionally by type or by a missing declareClazz. SQL errors are printed and swallowed, so list
 * lookups return null and existence checks return false instead of throwing. A null account gives
 * null or false without touching the database.
 */
package com.sellarel.mcloud.upload;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 上传表：每个待上传或已上传的附件一行。状态：-1 待上传，1 上传中，2 已上传，3 失败。
 */
public class UploadCache {

	@SuppressWarnings("unchecked")
	private static Dao<UploadEntity, Integer> dao() throws SQLException {
		return CloudDatabaseHelper.getInstance().getDao(UploadEntity.class);
	}

	/**
	 * 新建或更新一行
	 */
	public void flush(UploadEntity entity) {
		try {
			// createOrUpdate inserts when the entity's id is not yet in the table and otherwise
			// updates that row, so the same entity can be flushed again at each state change.
			dao().createOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 账号的某状态的附件，出错时为null
	 */
	public static List<UploadEntity> retrieveAttachment(Account account, int state) {
		return query(account, null, state, null);
	}

	/**
	 * @param pathOnly 只要没有所属数据（declareClazz）、只有文件地址的附件
	 */
	public static List<UploadEntity> retrieveAttachment(Account account, int state, boolean pathOnly) {
		return query(account, null, state, pathOnly);
	}

	/**
	 * 账号的某类型、某状态的附件
	 */
	public static List<UploadEntity> retrieveAttachment(Account account, int type, int state) {
		return query(account, type, state, null);
	}

	/**
	 * 某类型、某本地记录的附件是否已有上传记录
	 */
	public static boolean isExist(Account account, int type, long localRecordId) {
		try {
			// The null check short-circuits before any database access, and the query counts
			// matching rows rather than loading them.
			return account != null && dao().queryBuilder().where().eq("master_account_id", account.getId()).and().eq("type", type).and()
					.eq("localRecordId", localRecordId).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 同名、同一文件的附件是否已有上传记录
	 */
	public static boolean isExist(Account account, String fileName, String localFilePath) {
		try {
			return account != null && dao().queryBuilder().where().eq("master_account_id", account.getId()).and().eq("fileName", fileName).and()
					.eq("localFilePath", localFilePath).countOf() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shared by the retrieveAttachment overloads. A null type skips the type filter, and the
	 * declareClazz IS NULL condition is added only when pathOnly is TRUE, so false and null give
	 * the same rows.
	 */
	private static List<UploadEntity> query(Account account, Integer type, int state, Boolean pathOnly) {
		if (account == null) {
			return null;
		}
		try {
			Where<UploadEntity, Integer> where = dao().queryBuilder().where().eq("master_account_id", account.getId()).and().eq("state", state);
			if (type != null) {
				where.and().eq("type", type);
			}
			if (Boolean.TRUE.equals(pathOnly)) {
				where.and().isNull("declareClazz");
			}
			// ORMLite returns an empty list when no row matches; null from this method means the
			// account was missing or the query failed.
			return where.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
