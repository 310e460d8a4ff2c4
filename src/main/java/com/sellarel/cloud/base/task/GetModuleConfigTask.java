/*
 * Requests module configuration from the server: all modules, the modules for one sync id, or a
 * chosen set of module specifications. Each constructor sets at most one of moduleSpecList and
 * syncid and nulls the other. doInBackground passes both to getAppModule.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 从服务器获取模块配置信息
 */
@SuppressWarnings("unused")
public class GetModuleConfigTask extends BaseCloudTask {

    private String accessToken;
    private List<ModuleSpecification> moduleSpecList;

    private Integer syncid;

    /**
     * 获取所有模块
     */
    public GetModuleConfigTask(String accessToken) {
        super(0);
        this.accessToken = accessToken;
        moduleSpecList = null;
        syncid = null;
    }

    /**
     * 按同步ID获取所有模块
     */
    public GetModuleConfigTask(String accessToken, Integer syncid) {
        super(0);
        this.accessToken = accessToken;
        moduleSpecList = null;
        this.syncid = syncid;
    }

    /**
     * A single specification is wrapped in a one-element list, so both specification constructors
     * reach the same request shape.
     */
    public GetModuleConfigTask(String accessToken, ModuleSpecification moduleSpec) {
        super(0);
        this.accessToken = accessToken;
        syncid = null;
        moduleSpecList = new ArrayList<ModuleSpecification>();
        this.moduleSpecList.add(moduleSpec);
    }

    public GetModuleConfigTask(String accessToken,
                               List<ModuleSpecification> moduleSpecList) {
        super(0);
        this.accessToken = accessToken;
        // The caller's list is kept by reference, not copied, so changing it before the task runs
        // changes what is sent.
        this.moduleSpecList = moduleSpecList;
        syncid = null;
    }

    @Override
    protected BaseResult doInBackground(Void... arg0) {
        return NetworkClient.getInstance().getAppModule(accessToken, moduleSpecList, syncid);
    }

}
