/*
 * Looks up and refreshes module specifications held by proxies, with each one found by its client
 * id.
 */
package com.sellarel.cloud.base.controller.module.inf;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;

import java.util.List;

public interface IModuleProxySpecification<T> {
    /**
     * 通过ID查找此实体代理器中数据特性。
     */
    T findSpecificationById(Account mobileNumber, String client);

    /**
     * Same lookup, run over a list the caller already holds rather than through an account.
     */
    T findSpecificationById(List<T> valus, String client);

    /**
     * 刷新代理器中数据特性列表
     */
    void flushSpecificationList(Account mobileNumber, List<ModuleSpecification> values);
}
