/*
 * Carries a full set of medicine fields plus a record id and a delete flag, and when
 * doInBackground runs it passes all of them in a single NetworkClient.updateMedicine call with the
 * access token, returning that call's BaseResult.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class MedicineHandleTask extends BaseTask {
    private String accessToken;
    private String medicineName;
    private String unit;
    private boolean isClock;
    private int drugId;
    private String startTime;
    private String stopTime;
    private int freq;
    private String setting;
    private int medicineId;
    private boolean isDelete;

    public MedicineHandleTask(String accessToken, int medicineId, String medicineName, int freq, String setting, String unit,
                              boolean isClock, int drugId, String startTime, String stopTime, boolean isDelete) {
        // BaseTask gets type 0 here, as in the other medication tasks that take no type.
        super(0);
        this.accessToken = accessToken;
        this.medicineId = medicineId;
        this.medicineName = medicineName;
        this.freq = freq;
        this.setting = setting;
        this.unit = unit;
        this.isClock = isClock;
        this.drugId = drugId;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.isDelete = isDelete;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        // The arguments follow the constructor's parameter order, so if updateMedicine's signature
        // changes, both this call and the constructor need matching changes.
        return NetworkClient.getInstance().updateMedicine(accessToken, medicineId, medicineName, freq, setting, unit, isClock, drugId, startTime, stopTime, isDelete);
    }
}
