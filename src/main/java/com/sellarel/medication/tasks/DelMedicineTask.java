/*
 * Sends a delete for one medicine record, named by its string id, through
 * NetworkClient.delMedicine with the stored access token, and returns that call's BaseResult as
 * the task result.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class DelMedicineTask extends BaseTask {
    private String accessToken;
    private String id;

    public DelMedicineTask(String accessToken, String id) {
        super(0);
        this.accessToken = accessToken;
        this.id = id;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        return NetworkClient.getInstance().delMedicine(accessToken, id);
    }
}
