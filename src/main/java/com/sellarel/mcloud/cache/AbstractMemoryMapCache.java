/*
 * Keyed counterpart of the list cache, writing the same way to an ORMLite table. It uses the list
 * cache's shared executor, so keyed and list writes queue in one order.
 */
package com.sellarel.mcloud.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.model.AbstractMapCache;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 按键分组的内存缓存，以 ORMLite 表为后备存储；内存数据属于所关联的账号。
 *
 * @param <T> 表对象类型，由子类的第二个泛型参数得出（{@link #itemClass}）
 */
public abstract class AbstractMemoryMapCache<K, T> extends AbstractMapCache<K, T> {

	/**
	 * The second type argument is used because the first is the key. For C extends
	 * AbstractPagingMapCache<String, Foo, Bar>, this is Foo.
	 */
	protected Class<T> itemClass;

	private Account accountAttached;

	public AbstractMemoryMapCache() {
		// This is set in the super constructor, before any subclass field initializer runs, so
		// subclass fields can already read it.
		itemClass = AbstractDBObjectListCache.typeArgument(getClass(), 1);
	}

	public Account getAccountAttached() {
		return accountAttached;
	}

	public void setAccountAttached(Account account) {
		accountAttached = account;
	}

	public boolean isValid() {
		// An attached account is the only check, and none of the writes below consult it.
		return accountAttached != null;
	}

	Dao<T, Object> dao() throws SQLException {
		return CloudDatabaseHelper.getInstance().getDao(itemClass);
	}

	@Override
	public void flush() {
		// Writes a snapshot, so the map may change while rows are written.
		flush(snapshot());
	}

	@Override
	public void flush(T item) {
		try {
			dao().createOrUpdate(item);
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "flush: " + e);
		}
	}

	@Override
	public void flush(List<T> items) {
		for (T item : items)
			flush(item);
	}

	@Override
	public void asyncFlush() {
		// snapshot() is evaluated here on the caller's thread, before queuing, so later changes
		// are not written.
		asyncFlush(snapshot());
	}

	@Override
	public void asyncFlush(final T item) {
		// Runs after every write already queued by any list or map cache.
		AbstractDBObjectListCache.DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				flush(item);
			}
		});
	}

	@Override
	public void asyncFlush(final List<T> items) {
		AbstractDBObjectListCache.DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				flush(items);
			}
		});
	}

	@Override
	public int delete(long id) {
		try {
			DeleteBuilder<T, Object> builder = dao().deleteBuilder();
			// Deletes rows whose "id" column equals id. It returns the count, or 0 on a miss or an
			// SQLException.
			builder.where().eq("id", id);
			return builder.delete();
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "delete: " + e);
			return 0;
		}
	}

	@Override
	public int delete(T item) {
		try {
			return dao().delete(item);
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "delete: " + e);
			return 0;
		}
	}

	@Override
	public void asyncDelete(final long id) {
		AbstractDBObjectListCache.DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				delete(id);
			}
		});
	}

	@Override
	public void asyncDelete(final T item) {
		AbstractDBObjectListCache.DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				delete(item);
			}
		});
	}

	public void asyncDelete(final List<T> items) {
		AbstractDBObjectListCache.DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Each item is deleted separately, so one failure only logs and the rest still go.
				for (T item : items)
					delete(item);
			}
		});
	}

	@Override
	public int update(T item) {
		try {
			// Updates only an existing row and returns 0 when none matches. It never inserts.
			return dao().update(item);
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "update: " + e);
			return 0;
		}
	}
}
