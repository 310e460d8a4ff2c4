/*
 * List cache whose items are written to an ORMLite table chosen by the subclass's type argument.
 * The sync methods write on the caller's thread. The async ones queue the same calls on one
 * executor that the map caches share, so queued writes of every cache run in submission order.
 * awaitQueuedWrites blocks until that queue has drained.
 */
package com.sellarel.mcloud.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.model.AbstractListCache;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 以 ORMLite 表为后备存储的列表缓存：内存列表属于所关联的账号，flush/delete/update 写数据库，async* 在
 * 后台线程写。
 *
 * @param <T> 表对象类型，由子类的泛型参数得出（{@link #parameterizedClazz}）
 */
public abstract class AbstractDBObjectListCache<T> extends AbstractListCache<T> {

	/**
	 * 数据库写操作的后台线程，所有缓存共用，保证先后顺序。
	 */
	static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Stays null when no superclass names a concrete class; subclasses may overwrite it, as the
	 * map cache does for its inner list.
	 */
	protected Class<T> parameterizedClazz;

	private Account accountAttached;

	public AbstractDBObjectListCache() {
		// getClass() is the runtime subclass. For class A extends
		// AbstractBaseIdDBObjectListCache<Foo>, this yields Foo.
		parameterizedClazz = typeArgument(getClass(), 0);
	}

	/**
	 * 沿父类链找到第一个把类型实参写成具体类的泛型父类，取其第 index 个实参。
	 */
	@SuppressWarnings("unchecked")
	static <C> Class<C> typeArgument(Class<?> clazz, int index) {
		// Example: for A extends B<Foo>, the first type is B<Foo>, and args[0] is the class Foo,
		// so Foo is returned.
		for (Type type = clazz.getGenericSuperclass(); type != null; ) {
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				if (args.length > index && args[index] instanceof Class)
					return (Class<C>) args[index];
				// The argument is a type variable or a parameterized type, so the search goes on
				// from the raw type's superclass; bindings from lower levels are not carried up.
				type = ((Class<?>) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
			} else {
				// Object's generic superclass is null, which ends the loop.
				type = type instanceof Class ? ((Class<?>) type).getGenericSuperclass() : null;
			}
		}
		return null;
	}

	public Account getAccountAttached() {
		return accountAttached;
	}

	public void setAccountAttached(Account account) {
		accountAttached = account;
	}

	/**
	 * 已关联账号时缓存才可读写数据库。
	 */
	public boolean isValid() {
		// The shown read and write methods do not check this themselves, so callers must.
		return accountAttached != null;
	}

	Dao<T, Object> dao() throws SQLException {
		// The DAO is looked up on every call from the shared helper, keyed by parameterizedClazz.
		return CloudDatabaseHelper.getInstance().getDao(parameterizedClazz);
	}

	/**
	 * 等后台线程写完调用前已排队的写操作（不可在该线程上调用），之后的直接写入才不会被排队中的旧对象盖掉。
	 */
	public static void awaitQueuedWrites() {
		// The empty task queues behind every write already submitted to the single thread, and
		// get() returns only once it has run, so all those writes are done.
		try {
			DB_EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (InterruptedException e) {
			// This restores the interrupt flag and returns without waiting, and the caller gets no
			// other sign of it.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void addOrUpdate(T item) {
		// Matching goes by indexOf; a found item is replaced at the same position. Only memory
		// changes; the database does not.
		int index = indexOf(item);
		if (index < 0)
			add(item);
		else
			set(index, item);
	}

	/**
	 * 内存中数据库主键为 id 的元素。
	 */
	@Override
	public T hitMemoryId(int id) {
		try {
			Dao<T, Object> dao = dao();
			for (T item : snapshot()) {
				// The key comes from the DAO's id field, so items with non-numeric keys never
				// match, and intValue truncates long keys.
				Object key = dao.extractId(item);
				if (key instanceof Number && ((Number) key).intValue() == id)
					return item;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void flush() {
		// Writing a snapshot leaves the live list free to change while the writes run.
		flush(snapshot());
	}

	@Override
	public void flush(T item) {
		try {
			// This inserts a new row or updates the existing one by id. A failure is logged, and
			// list flushes go on with the next item.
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
		// The snapshot is taken now, on the caller's thread, so the write sees the list as it was
		// at this call.
		final List<T> items = snapshot();
		asyncFlush(items);
	}

	@Override
	public void asyncFlush(final T item) {
		DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				flush(item);
			}
		});
	}

	@Override
	public void asyncFlush(final List<T> items) {
		DB_EXECUTOR.execute(new Runnable() {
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
			// Matches the column named "id". A table without that column raises SQLException,
			// which is logged and returns 0.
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
		DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				delete(id);
			}
		});
	}

	@Override
	public void asyncDelete(final T item) {
		DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				delete(item);
			}
		});
	}

	public void asyncDelete(final List<T> items) {
		DB_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Items are deleted one at a time, and a failure on one is logged without stopping
				// the rest.
				for (T item : items)
					delete(item);
			}
		});
	}

	@Override
	public int update(T item) {
		try {
			// Returns the number of rows updated, which is 0 for an item with no row. Unlike
			// flush, it does not insert.
			return dao().update(item);
		} catch (SQLException e) {
			Log.e(getClass().getSimpleName(), "update: " + e);
			return 0;
		}
	}
}
