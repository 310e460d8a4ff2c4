/*
 * Factory for a module's UI pages of type T, from list and detail pages to recent and monthly
 * views, plus a nested record provider.
 */
package com.sellarel.cloud.base.controller.module.inf;

import android.content.Context;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

public interface IModuleShareIntent<T> {

    /**
     * 创建一个用于展示列表数据的页面
     */
    T createListPage(Context context);

    /**
     * 创建一个单组批次的详细数据展示页面
     */
    T createSingleDetailPage(Context context);

    T createStatPage(Context context);

    T createTablePage(Context context);

    T createDataDetailPage(Context context);

    /**
     * 创建一个最近数据的UI
     */
    T createRecentlyDetailPage(Context context);

    /**
     * 创建一个展示月报数据UI
     */
    T createMonthlyDetailPage(Context context);

    /**
     * Fetches one measurement record either by its numeric local id or by a string serviceId.
     */
    public interface IDataProvider<T extends BaseMeasureData> {
        T queryRecord(long localId);

        T queryRerord(String serviceId);
    }

}
