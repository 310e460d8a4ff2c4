/*
 * Builds an add-medicine request from a Medication and an access token and, when doInBackground
 * runs, sends the medication's fields through NetworkClient.addMedicine, returning that call's
 * BaseResult unchanged.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.Progress;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.network.NetworkClient;

public class AddMedicineTask extends BaseTask {
    private String accessToken;
    private Medication medication;

    /**
     * The type argument goes straight to BaseTask; the other two constructors pass 0 instead.
     */
    public AddMedicineTask(int type, String accessToken, Medication medication) {
        super(type);
        this.accessToken = accessToken;
        this.medication = medication;
    }

    public AddMedicineTask(Progress progress, String accessToken, Medication medication) {
        super(0);
        this.accessToken = accessToken;
        this.medication = medication;
    }

    public AddMedicineTask(String accessToken, Medication medication) {
        super(0);
        this.accessToken = accessToken;
        this.medication = medication;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        // The fields are read from medication here rather than in the constructor, so edits made
        // to the object before the task body runs are what get sent.
        return NetworkClient.getInstance().addMedicine(accessToken, medication.getMedicineName(),
                medication.getFrequency(), medication.getStrSetting(), medication.getUnit(),
                medication.isClock(), medication.getDrugId(), medication.getStartTime(), medication.getStopTime());
    }
}
