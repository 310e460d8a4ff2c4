/*
 * Fetches the medicine list, current or history as chosen by the is_history string, through
 * NetworkClient.getMedicineList and returns its BaseResult; a medicine id can narrow the request
 * when given.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.Progress;
import com.sellarel.mcloud.network.NetworkClient;

public class GetMedicineListTask extends BaseTask {
    private String accessToken;
    private String is_history;
    /**
     * Only the three-string constructor sets this; the other two leave it null, and null is then
     * passed to getMedicineList.
     */
    private String medicineId;

    /**
     * The type argument is handed to BaseTask; the other constructors pass 0.
     */
    public GetMedicineListTask(int type, String accessToken, String is_history) {
        super(type);
        this.accessToken = accessToken;
        this.is_history = is_history;
    }

    public GetMedicineListTask(Progress progress, String accessToken, String is_history) {
        super(0);
        this.accessToken = accessToken;
        this.is_history = is_history;
    }

    public GetMedicineListTask(String accessToken, String is_history, String medicineId) {
        super(0);
        this.accessToken = accessToken;
        this.is_history = is_history;
        this.medicineId = medicineId;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        return NetworkClient.getInstance().getMedicineList(accessToken, is_history, medicineId);
    }
}
