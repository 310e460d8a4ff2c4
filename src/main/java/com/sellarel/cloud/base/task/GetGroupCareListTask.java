/*
 * Requests, in the background, the list of group members already being cared for, using only the
 * caller's access token.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * @function:获取已被关注的人员列表
 */
public class GetGroupCareListTask extends BaseCloudTask {

    private String accessToken;

    public GetGroupCareListTask(String accessToken) {
        super(0);
        this.accessToken = accessToken;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        return NetworkClient.getInstance().getGroupMemberCareList(accessToken);
    }

}
