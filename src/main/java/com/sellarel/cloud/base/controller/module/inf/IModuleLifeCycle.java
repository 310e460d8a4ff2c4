/*
 * Callbacks a module receives as its specification loads; onMCloudDefSpecificationInited returns
 * the module's ModuleSpecification.
 */
package com.sellarel.cloud.base.controller.module.inf;

import com.sellarel.framework.data.controller.module.ModuleSpecification;

public interface IModuleLifeCycle<T> {
    /**
     * 当规格被初始化后通知
     */
    void onMCloudInfoInited();

    /**
     * 最先收到声明规格属性加载完毕的通知，可以在Body中填充模块的规格属性对象
     */
    ModuleSpecification onMCloudDefSpecificationInited();
}
