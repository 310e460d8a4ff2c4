/*
 * Stores the attached account's Recommendation rows and replaces them as a whole. updateRecord
 * runs on an AsyncTask inside one thread connection with auto-commit off. It deletes the account's
 * rows and flushes each new item, committing on success and rolling back on SQLException.
 * obtainRecommendations reads the rows back through the private query, unordered. It returns null
 * when isValid() fails or after a printed SQLException.
 */
package com.sellarel.cloud.home.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class RecommendationCache extends
        AbstractHomeCache<Recommendation> {

    /**
     * Overloads the inherited single-object updateRecord with a list form; a null list returns at
     * once without calling the callback, while an empty list still clears the account's rows.
     */
    public void updateRecord(final List<Recommendation> list,
                             final ITaskCallback callback) {

        if (list == null) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // result becomes false after any caught failure; onPostExecute receives it but
                // reports 0 and null to the callback either way.
                boolean result = true;
                try {
                    Dao<Recommendation, Integer> dao = CloudDatabaseHelper
                            .getInstance().getDao(Recommendation.class);
                    DatabaseConnection connection = dao.startThreadConnection();
                    try {
                        connection.setAutoCommit(false);

                        DeleteBuilder<Recommendation, Integer> deleteBuilder = dao
                                .deleteBuilder();
                        deleteBuilder.where().eq("master_account_id",
                                getAccountAttached().getId());
                        deleteBuilder.delete();
                        for (int i = 0; i < list.size(); i++) {
                            // Each item is tied to the attached account before flushing, so a
                            // later query on master_account_id finds it.
                            list.get(i).setBelongAccount(getAccountAttached());

                            flush(list.get(i));
                        }
                        dao.commit(connection);
                    } catch (SQLException e) {
                        result = false;
                        Log.d("rainbow", "updateRecords error:" + e.getMessage());
                        e.printStackTrace();
                        dao.rollBack(connection);
                    } finally {
                        dao.endThreadConnection(connection);
                    }
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onComplete(0, null);
                }
            }
        }.execute();
    }

    private List<Recommendation> query() {

        List<Recommendation> list = null;
        if (isValid()) {
            try {
                QueryBuilder<Recommendation, Integer> queryBuilder = CloudDatabaseHelper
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

    public List<Recommendation> obtainRecommendations() {
        return query();
    }
}
