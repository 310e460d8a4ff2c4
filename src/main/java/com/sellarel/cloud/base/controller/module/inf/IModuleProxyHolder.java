/*
 * Contract for a registry of per-account module proxies of type T. It covers building them,
 * looking them up by account and MCloudDevice, filtering them, releasing them, and applying bulk
 * updates from values of type S, with the outcome reported through an ITaskCallback.
 */
package com.sellarel.cloud.base.controller.module.inf;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;

import java.util.List;

/**
 * T is the per-module proxy and S the value type passed to update; the single-client create takes
 * an extra boolean, and loadModuleSpecification takes a flush flag and returns a boolean.
 */
public interface IModuleProxyHolder<T, S> {

    /**
     * 过滤级别
     */
    enum FilterType {

        /**
         * 即所有的子模块如果存在对应的Sink接口均会被填充
         */
        FILTER_TYPE_SINK_ALL,
        /**
         * 对于非自动化数据产生的子模块不会填充对应数据
         */
        FILTER_TYPE_SINK_VISIABLE;
    }

    /**
     * 如果对应的子代理不存在则构建，<b>前置条件</b>。
     *
     * @param userId 账户identity
     * @return 对应子代理数组
     */
    List<T> create(Account userId);

    /**
     * 如果对应的子代理不存在则构建
     *
     * @param mobile 目标账户
     * @param client 对应子模块Id
     */
    T create(Account mobile, String client, boolean create);

    /**
     * 检查是否存在相应的模块代理。
     */
    boolean check(Account mobileNumber);

    /**
     * 释放账户绑定的模块代理对象
     */
    void release(Account mobileNumber);

    /**
     * 获取对应账号的指定子模块代理。
     */
    T obtain(Account mobileNumber, MCloudDevice mCloudDevice);

    /**
     * 获取对应账号的所有子模块代理引用。
     *
     * @return 对应子代理数组
     */
    List<T> obtain(Account mobileNumber);

    /**
     * 过滤出指定代理器，FILTER_TYPE_SINK_ALL，即所有的子模块如果存在对应的Sink接口均会被填充。
     * FILTER_TYPE_SINK_VISIABLE 对于非自动化数据产生的子模块不会填充对应数据
     */
    List<T> filter(Account mobileNumber, FilterType filterType);

    /**
     * 更新代理模块数据。
     */
    void update(Account userId, List<S> values, ITaskCallback callback);

    /**
     * 加载附加规格
     */
    boolean loadModuleSpecification(boolean flush);
}
