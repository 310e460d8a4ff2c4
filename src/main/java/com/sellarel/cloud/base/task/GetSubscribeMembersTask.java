/*
 * Requests all members of the group with the given id for the token's owner. The id is a primitive
 * long, so a value is always supplied.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetSubscribeMembersTask extends BaseCloudTask {

    private String accessToken;
    private long groupid;

    public GetSubscribeMembersTask(String accessToken, long groupid) {
        super(0);
        this.accessToken = accessToken;
        this.groupid = groupid;
    }

    @Override
    protected BaseResult doInBackground(Void... params) {
        return NetworkClient.getInstance().getAllGroupMember(accessToken, groupid);
    }

}
