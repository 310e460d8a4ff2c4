/*
 * Forwards a task id and two optional flags, with the access token, to
 * NetworkClient.getOrUpdateTaskList and returns its BaseResult; whether the call reads or changes
 * the list is decided there.
 */
package com.sellarel.medication.tasks;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class DoctorRemindTask extends BaseTask {
    private String accessToken;
    private int taskId;
    /**
     * These flags are boxed Booleans, so null can be passed on unchanged as well as true or false.
     */
    private Boolean isOpen;
    private Boolean isFinished;

    public DoctorRemindTask(String accessToken, int taskId, Boolean isOpen, Boolean isFinished) {
        super(0);
        this.accessToken = accessToken;
        this.taskId = taskId;
        this.isOpen = isOpen;
        this.isFinished = isFinished;
    }

    @Override
    protected BaseResult doInBackground(Void... args) {
        return NetworkClient.getInstance().getOrUpdateTaskList(accessToken, taskId, isOpen, isFinished);
    }
}
