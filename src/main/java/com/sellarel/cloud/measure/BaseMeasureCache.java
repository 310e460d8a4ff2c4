package com.sellarel.cloud.measure;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.cache.isynchro.ICloudSynchronize;
import com.sellarel.mcloud.cache.isynchro.IPackWrapperImpl;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理基于{@link BaseMeasureData}派生的缓存
 */
public abstract class BaseMeasureCache<T extends BaseMeasureData, S extends LongStepable> extends
        AbstractPagingListCache<T, LongStepable> implements
        ICloudSynchronize<T>, IPackWrapperImpl<T, String> {

    /**
     * 分组集合所代表的统计数据
     */
    private List<MeasureStatistical> groupData = new ArrayList<>();

    /**
     * 依附分组集合的子集合
     */
    private List<List<T>> childData = new ArrayList<>();

    public void clearGroupData() {
        groupData.clear();
    }

    public void clearChildData() {
        childData.clear();
    }

    public void addGroupDataItem(MeasureStatistical item) {
        groupData.add(item);
    }

    public void addChildDataItem(List<T> childs) {
        childData.add(childs);
    }

    /**
     * These getters return the live lists, not copies, so later adds and clears are seen by
     * callers.
     */
    public List<MeasureStatistical> getGroupData() {
        return groupData;
    }

    public List<List<T>> getChildData() {
        return childData;
    }


    /**
     * Returns up to pageSize records of the attached account within the paging time range, newest
     * first. It returns null when the cache is invalid, paging is null, pageSize is negative or
     * the query throws SQLException.
     */
    @Override
    public List<T> read(Paging<LongStepable> paging) {

        List<T> datas = null;
        // 判断缓存是否合法
        // 判断输入
        if (isValid() && paging != null
                && (paging.getPageSize() >= 0)) {
            try {
                Dao<T, Integer> accountDao = CloudDatabaseHelper.getInstance()
                        .getDao(parameterizedClazz);
                QueryBuilder<T, Integer> queryBuilder = accountDao.queryBuilder();

                // 按测量时间降序
                queryBuilder.orderBy("measureTime", false);

                queryBuilder.limit((long) paging.getPageSize());

                // All conditions are joined with AND, and BETWEEN includes both ends. The
                // actionFlag value excluded below is the same code getSourcePacked sends through
                // packDelete.
                Where<T, Integer> where = queryBuilder.where();

                // 忽略已被删除的

                where.eq("master_account_id",
                        getAccountAttached().getId());// 用户模块相关，必须作
                where.and();
                where.between("measureTime",
                        LongStepable.getMinValue(paging),
                        LongStepable.getMaxValue(paging));
                where.and();

                where.ne("actionFlag", 1201);

                // With a proxy person, only test-created records of that contact are returned.
                // Without one, only non-test records are returned.
                if (getProxyPerson() != null) {
                    // 需要联系人ID
                    where.and();
                    where.eq("isTestCreateData", true);
                    where.and();
                    where.eq("master_contact_person_id", getProxyPerson().getId());// 用户模块相关，必须作

                } else {
                    // 此处用在成员通过控制器进行查询，需要区分出真实数据与测试数据
                    where.and();
                    where.eq("isTestCreateData", false);

                }
                PreparedQuery<T> prepare = queryBuilder.prepare();
                Log.d(GeguaDataController.class.getSimpleName(), String.format("%s查询分页数据：%s", this.getClass().getSimpleName(), prepare.getStatement()));
                datas = accountDao.query(prepare);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return datas;
    }


    @Override
    public String getSourcePacked(int methodCode) {

        String packedData = null;

        // Any code other than 1001 and 1201 returns null.
        switch (methodCode) {
            case 1001: {
                packedData = packAdd(getSource(methodCode));
            }
            break;
            case 1201: {
                packedData = packDelete(getSource(methodCode));
            }
            break;
        }

        return packedData;
    }

    /**
     * Always packs with packAdd, whatever statuses are passed.
     */
    public String getSourcePacked(Integer... statuses) {

        return packAdd(getSource(statuses));
    }

    /**
     * Joins record IDs with commas and skips null IDs, so IDs 5, null, 9 give "5,9". Returns null
     * for a null or empty list, or when every ID is null.
     */
    @Override
    public String packDelete(List<T> list) {

        String packedData = null;

        if (list == null || list.size() == 0)
            return packedData;

        boolean isFirst = true;
        for (T abs : list) {

            Integer id = abs.getRecordID();
            if (id != null) {
                if (isFirst) {
                    packedData = new String("");
                    packedData += id;
                    isFirst = false;
                } else {
                    packedData += ",";
                    packedData += id;
                }
            }
        }

        Log.v(this.getClass().getSimpleName(), "--->装包得到的delete数据集合:" + packedData);

        return packedData;
    }
}
