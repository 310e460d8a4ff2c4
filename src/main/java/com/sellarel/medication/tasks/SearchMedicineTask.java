/*
 * Runs a medicine search for a key string through NetworkClient.searchMedicines with the access
 * token and returns its BaseResult.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class SearchMedicineTask extends BaseTask {
    private String accessToken;
    private String key;

    /**
     * This constructor leaves accessToken and key null, so searchMedicines receives two nulls
     * unless they are set another way.
     */
    public SearchMedicineTask(int type) {
        super(type);
    }

    public SearchMedicineTask(int type, String accessToken, String key) {
        super(type);
        this.accessToken = accessToken;
        this.key = key;
    }

    public SearchMedicineTask(String accessToken, String key) {
        super(0);
        this.accessToken = accessToken;
        this.key = key;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        return NetworkClient.getInstance().searchMedicines(accessToken, key);
    }
}
