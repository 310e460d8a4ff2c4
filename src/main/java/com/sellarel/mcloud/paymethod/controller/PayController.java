/*
 * Fetches the account balance with a RequestBillTask built from an access token, showing a dialog
 * progress while the task runs. The task's TaskHost reads the "balance" field from the JSON
 * response and passes it as a string to the caller's callback.
 */
package com.sellarel.mcloud.paymethod.controller;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.SimpleDialogProgress;
import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.task.RequestBillTask;

import org.json.JSONException;

/**
 * 此类负责管理关于支付相关的控制操作
 */
public class PayController {

    /**
     * 获取CloudBalance余额
     */
    public static void obtainBalance(Context context, String accessToken, @NonNull final ITaskCallback callback) {
        RequestBillTask task = new RequestBillTask(new AccessRequestAssembler().setAccessToken(accessToken));
        SimpleDialogProgress pDialog = new SimpleDialogProgress(context);
        task.setProgress(pDialog);
        task.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int taskCode, BaseResult result) {
                super.onPostExecute(taskCode, result);

                // 返回实体。
                if (result.getErrorCode() == 0) {
                    // The cast assumes that a successful result from this task is always a
                    // NetworkClientResult.
                    NetworkClientResult networkResult = (NetworkClientResult) result;
                    if (networkResult.getResponseResult() != null) {
                        if (networkResult.getResponseResult().has("balance")) {
                            try {
                                String balance = networkResult.getResponseResult().getString("balance");
                                // The balance is passed on as the raw string, with code 0 and
                                // without any parsing.
                                callback.onComplete(0, balance);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // The progress and the host are attached before execute, so both are in place when the
        // task runs.
        task.execute();
    }
}
