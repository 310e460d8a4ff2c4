/*
 * Asks the server, through NetworkClient.stopMedicine, to stop one medicine record by id as of the
 * given stop date string, and returns that call's BaseResult.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class StopMedicineTask extends BaseTask {
    private String accessToken;
    private String id;
    private String stopDate;

    public StopMedicineTask(String accessToken, String id, String stopDate) {
        super(0);
        this.accessToken = accessToken;
        this.id = id;
        this.stopDate = stopDate;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        return NetworkClient.getInstance().stopMedicine(accessToken, id, stopDate);
    }
}
