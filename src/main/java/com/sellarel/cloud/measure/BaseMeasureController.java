/*
 * Fetches recommended reading for a measure result from the server and hands the parsed result to
 * a callback. One shared instance is created on first use. obtainResultDetailArticles builds a
 * CommonResultDetailRecoTask from the current account's access token, the record's uID and the
 * area, then runs it with a TaskHost that checks the finished task. Only task ID 4097 with error
 * code 0 is parsed into CommonResultDetailRecoReading and passed on; in every other case the
 * callback is never called.
 */
package com.sellarel.cloud.measure;

import org.json.JSONObject;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.CommonResultDetailRecoReading;

public class BaseMeasureController {

    private static BaseMeasureController instance;

    public static BaseMeasureController getInstance() {
        if (instance == null) {
            instance = new BaseMeasureController();
        }
        return instance;
    }

    public void obtainResultDetailArticles(String area, long uID,
                                           final ITaskCallback taskCallback) {
        // Needs a current account: getCurrentAccount() is dereferenced directly for the token.
        CommonResultDetailRecoTask ardt = new CommonResultDetailRecoTask(
                AccountProxy.getInstance().getCurrentAccount()
                        .getAccessToken(), uID, area);
        ardt.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int taskID, BaseResult result) {
                super.onPostExecute(taskID, result);
                if (result != null) {
                    // The cast assumes that the task reports a NetworkClientResult, whose JSON
                    // response is parsed below.
                    NetworkClientResult nr = (NetworkClientResult) result;
                    JSONObject dataResult = nr.getResponseResult();
                    switch (taskID) {
                        case 4097:
                            switch (result.getErrorCode()) {
                                case 0:
                                    CommonResultDetailRecoReading mCommonResultDetailRecoReading = CommonResultDetailRecoReading
                                            .parse(dataResult,
                                                    new CommonResultDetailRecoReading());
                                    // taskCallback may be null; the task then still runs, but its
                                    // result is dropped.
                                    if (taskCallback != null) {
                                        taskCallback.onComplete(
                                                nr.getErrorCode(),
                                                mCommonResultDetailRecoReading);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Runs the task only after the host is attached, so the result reaches the handler above.
        ardt.execute();
    }
}
