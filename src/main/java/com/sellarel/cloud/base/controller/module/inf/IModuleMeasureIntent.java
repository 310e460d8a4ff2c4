package com.sellarel.cloud.base.controller.module.inf;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有数据具有Measure接口，即代表此类数据能够通过进行测量获取。<br/>
 * 同时不仅仅局限于测量，亦能进行数据趋势的展示，需注意的是当如此严格划分对应持有引用类时必须保证Model的伴生性
 */
public interface IModuleMeasureIntent {
    /**
     * 转到某些测量、检查类型数据的列表
     */
    void toDataCenter(Context context);

    /**
     * 获取对应的测量列表的fragment对象
     */
    Fragment obtainDataCenter();

    /**
     * @param keyidentity mysqlId或者localId
     */
    void toSingleDetail(Context context, String keyidentity, boolean isLocalId);

    /**
     * 获取对应的测量数据详情数据的fragment，如果未找对对应的id，则返回空对象
     *
     * @param identity 标识
     */
    Fragment obtainSingleDetail(String identity);

}
