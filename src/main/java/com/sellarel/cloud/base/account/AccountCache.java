/*
 * Reads and writes Account rows through the ORMLite DAO that CloudDatabaseHelper supplies. The
 * instance read() serves the inherited list cache by loading the row whose id matches the attached
 * account. The static read overloads look up a single account, either by id or by phone or email
 * together with a password. prepareUpgradeData loads every row, and runUpgradeDataTransfer writes
 * an array of accounts back with createOrUpdate.
 */
package com.sellarel.cloud.base.account;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class AccountCache extends AbstractDBObjectListCache<Account> {

	@SuppressWarnings("unchecked")
	@Override
	public List<Account> read() {
		// Stays null when the cache is not valid or the query throws, so callers get null rather
		// than an empty list in those cases.
		List<Account> accounts = null;
		if (isValid()) {
			try {
				Dao<Account, String> dao = (Dao<Account, String>) CloudDatabaseHelper.getInstance().getDao(Account.class);
				QueryBuilder<Account, String> builder = dao.queryBuilder();
				// The limit of one means the list holds at most the single row whose id equals the
				// attached account's id.
				builder.limit(1L);
				builder.where().eq("id", getAccountAttached().getId());

				PreparedQuery<Account> pq = builder.prepare();
				accounts = dao.query(pq);

			} catch (SQLException e) {
			}
		}

		return accounts;
	}

	/**
	 * 根据帐号id读取帐号对象。
	 */
	public static Account read(int id) {

		Account account = null;

		try {

			@SuppressWarnings("unchecked")
			Dao<Account, String> dao = (Dao<Account, String>) CloudDatabaseHelper.getInstance().getDao(Account.class);
			QueryBuilder<Account, String> builder = dao.queryBuilder();
			builder.limit(1L);

			builder.where().eq("id", id);

			// queryForFirst yields null when no row matches, and a thrown SQLException also leaves
			// null after printing.
			account = dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return account;
	}

	public static Account read(String account, String pwd) {
		Account tempAccount = null;
		try {

			@SuppressWarnings("unchecked")
			Dao<Account, String> dao = (Dao<Account, String>) CloudDatabaseHelper.getInstance().getDao(Account.class);
			QueryBuilder<Account, String> builder = dao.queryBuilder();
			builder.limit(1L);

			// Each eq pushes a clause, and(a, b) combines the two, and or() joins the phone pair
			// with the email pair, so the same account string matches either column with the same
			// password.
			Where<Account, String> where = builder.where();
			/*
			 * 构造sql: select * from `account` where ((`phone` = 111 AND `password` =
			 * 222) OR (`email` = 111 AND `password` = 222))
			 */
			where.and(
					where.eq("phone", account),
					where.eq("password", pwd)
					);
			where.or();
			where.and(
					where.eq("email", account),
					where.eq("password", pwd)
					);

			tempAccount = dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return tempAccount;
	}

	@SuppressWarnings("unchecked")
	public static List<Account> prepareUpgradeData() {

		List<Account> accounts = null;

		try {
			Dao<Account, String> dao = (Dao<Account, String>) CloudDatabaseHelper.getInstance().getDao(Account.class);

			accounts = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (accounts != null && accounts.size() > 0)
			Log.e("trigger", "Account:prepareUpgradeData:" + accounts.size());
		else
			Log.e("trigger", "Account:prepareUpgradeData:0");

		return accounts;
	}

	@SuppressWarnings("unchecked")
	public static void runUpgradeDataTransfer(Object[] arrays, Integer oldVersion, Integer newVersion) {

		// Only the first element is type-checked; every element is then cast to Account in the
		// loop.
		if (arrays == null || arrays.length <= 0 || !(arrays[0] instanceof Account)) {
			return;
		}

		try {
			Dao<Account, String> dao = (Dao<Account, String>) CloudDatabaseHelper.getInstance().getDao(Account.class);

			for (Object entity : arrays) {
				Account data = (Account) entity;
				// createOrUpdate inserts the row when its id is absent and updates it otherwise.
				dao.createOrUpdate(data);

				Log.e("robert", "runUpgradeDataTransfer:" + data.getPhone());
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
