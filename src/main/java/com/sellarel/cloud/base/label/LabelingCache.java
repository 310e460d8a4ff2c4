/*
 * Reads and replaces the Labeling rows that belong to the account attached to this cache. Both
 * read overloads filter on master_account_id, and one also filters on label_type. Both return null
 * when the cache is not valid or the query throws. updateRecords swaps the account's whole label
 * set on a background AsyncTask inside a single database transaction. It then notifies its
 * callback on the main thread.
 */
package com.sellarel.cloud.base.label;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class LabelingCache extends AbstractBaseIdDBObjectListCache<Labeling>
{

	/**
	 * Returns every label row of the attached account. An account with no rows gives an empty
	 * list, while null means the cache is not valid or the query failed.
	 */
	@Override
	public List<Labeling> read()
	{
		List<Labeling> list = null;
		if (isValid())
		{
			int accountId = getAccountAttached().getId();
			try
			{
				Dao<Labeling, Integer> dao = CloudDatabaseHelper.getInstance().getDao(Labeling.class);
				QueryBuilder<Labeling, Integer> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("master_account_id", accountId);
				PreparedQuery<Labeling> preparedQuery = queryBuilder.prepare();
				list = dao.query(preparedQuery);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same as read(), but only rows whose label_type equals labelType are returned. The two
	 * conditions are joined with AND.
	 */
	public List<Labeling> read(String labelType)
	{
		List<Labeling> list = null;
		if (isValid())
		{
			int accountId = getAccountAttached().getId();
			try
			{
				Dao<Labeling, Integer> dao = CloudDatabaseHelper.getInstance().getDao(Labeling.class);
				QueryBuilder<Labeling, Integer> queryBuilder = dao.queryBuilder();
				Where<Labeling, Integer> where = queryBuilder.where();
				where.eq("master_account_id", accountId);
				where.and();
				where.eq("label_type", labelType);
				PreparedQuery<Labeling> preparedQuery = queryBuilder.prepare();
				list = dao.query(preparedQuery);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * 更新标签
	 * 
	 * @param list
	 */
	public void updateRecords(final List<Labeling> list, final ITaskCallback callback)
	{
		// A null list returns straight away, and the callback is never invoked in that case.
		if (list == null)
			return;

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{

				try
				{
					Dao<Labeling, Integer> dao = CloudDatabaseHelper.getInstance().getDao(Labeling.class);

					// Auto-commit is turned off on a thread-bound connection so that the delete
					// and the rewrites commit together. On an SQLException the work is rolled back
					// and the account's previous labels stay in place.
					DatabaseConnection connection = dao.startThreadConnection();
					try
					{
						connection.setAutoCommit(false);

						DeleteBuilder<Labeling, Integer> deleteBuilder = dao.deleteBuilder();
						// All of the account's existing rows are deleted first. A label that is
						// missing from the new list therefore disappears instead of lingering.
						deleteBuilder.where().eq("master_account_id", getAccountAttached().getId());
						deleteBuilder.delete();

						for (int i = 0; i < list.size(); i++)
						{
							// Each item is bound to the attached account so that the
							// master_account_id filters in read() match it. It is then invalidated
							// and written through the inherited flush.
							list.get(i).setBelongAccount(getAccountAttached());
							list.get(i).invalidate();
							flush(list.get(i));
						}
						dao.commit(connection);
					}
					catch (SQLException e)
					{
						Log.d("rainbow", "updateRecords error:" + e.getMessage());
						e.printStackTrace();

						dao.rollBack(connection);
					}
					finally
					{
						dao.endThreadConnection(connection);
					}
				}
				catch (SQLException e)
				{
					Log.d("rainbow", "updateRecords error:" + e.getMessage());
					e.printStackTrace();
				}
				return null;
			}

			// Runs on the main thread and reports code 0 with a null result. This happens whether
			// or not the write succeeded, because errors in doInBackground are only logged.
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				if (callback != null)
				{
					callback.onComplete(0, null);
				}
			}
		}.execute();
	}
}
