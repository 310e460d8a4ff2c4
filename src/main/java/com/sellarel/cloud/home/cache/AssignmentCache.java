/*
 * Keeps the attached account's Assignment rows, reading them in ascending degree order and
 * replacing them as a whole set. updateRecords works on an AsyncTask inside one thread connection
 * with auto-commit off. It deletes the account's rows, stamps and flushes each new item, then
 * commits, or rolls back on SQLException. A set callback then fires on the main thread whether or
 * not the work succeeded, always with code 0 and a null result.
 */
package com.sellarel.cloud.home.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class AssignmentCache extends AbstractHomeCache<Assignment> {

    /**
     * 根据优先级从低到高查询
     *
     * @see com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache#read()
     */
    @Override
    public List<Assignment> read() {
        List<Assignment> list = null;

        if (isValid()) {
            try {
                QueryBuilder<Assignment, Integer> queryBuilder = CloudDatabaseHelper
                        .getInstance().getDao(parameterizedClazz)
                        .queryBuilder();
                queryBuilder.where()
                        .eq("master_account_id", getAccountAttached().getId());
                // Ascending order on degree puts the lowest first, e.g. stored degrees 3, 1, 2
                // come back as 1, 2, 3.
                queryBuilder.orderBy("degree", true);
                list = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void updateRecords(final List<Assignment> list,
                              final ITaskCallback callback) {

        Log.d("rainbow", "prepared updateRecords");
        System.out.println("today:prepared updateRecords");
        // A null list returns before any task starts, so the callback is never called; an empty
        // list still clears the account's rows.
        if (list == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Dao<Assignment, Integer> dao = CloudDatabaseHelper
                            .getInstance().getDao(Assignment.class);
                    DatabaseConnection connection = dao.startThreadConnection();
                    try {
                        // Auto-commit is off so the delete is not committed until dao.commit and
                        // can be undone by rollBack.
                        connection.setAutoCommit(false);
                        DeleteBuilder<Assignment, Integer> deleteBuilder = dao
                                .deleteBuilder();
                        deleteBuilder.where().eq("master_account_id",
                                getAccountAttached().getId());
                        deleteBuilder.delete();

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setBelongAccount(getAccountAttached());
                            flush(list.get(i));
                        }
                        dao.commit(connection);
                    } catch (SQLException e) {
                        Log.d("rainbow", "updateRecords error:" + e.getMessage());
                        e.printStackTrace();
                        dao.rollBack(connection);
                    } finally {
                        // The thread connection is released whether the commit or the rollback
                        // ran.
                        dao.endThreadConnection(connection);
                    }
                } catch (SQLException e) {
                    Log.d("rainbow", "updateRecords error:" + e.getMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onComplete(0, null);
                }
            }
        }.execute();
    }
}
