package com.sellarel.cloud.base.archive;

import android.content.Context;

/**
 * 对应的功能设备，优先暴露Intent。通过其他第三方进入设备管理的，必须携带相关参数进入添加页面。避免了添加设备时的选择过程
 */
public interface FactoryIntent {

    /**
     * 进入添加硬件页面
     *
     * @param context
     * @param bindXml
     */
    public void toAddPage(Context context, String bindXml);

    /**
     * 进入详情展示页面
     */
    public void toDetail(Context context, String entityid, String recordid);

    /**
     * 进入历史展示页面
     */
    public void toHistory(Context context);
}
