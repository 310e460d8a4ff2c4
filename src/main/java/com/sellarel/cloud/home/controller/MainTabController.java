/*
 * Requests the new-message count with the given access token and broadcasts the outcome through
 * the default EventBus. On a non-null result with error code 0, the response JSON is parsed with a
 * fresh NewMsgBean and the bean is posted. A null result or any other code posts nothing, so
 * subscribers hear only of successes.
 */
package com.sellarel.cloud.home.controller;

import com.sellarel.cloud.base.task.NewCountTask;
import com.sellarel.cloud.home.eventbean.NewMsgBean;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class MainTabController {

    public static void reqNewMsg(String accessToken) {
        NewCountTask task = new NewCountTask(accessToken);
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskType, BaseResult baseResult) {
                super.onPostExecute(taskType, baseResult);
                // A null result returns here, before the cast to NetworkClientResult below.
                if (baseResult == null) {
                    return;
                }

                int resultCode = ((NetworkClientResult) baseResult)
                        .getErrorCode();
                switch (resultCode) {
                    case 0:
                        JSONObject mJo = ((NetworkClientResult) baseResult)
                                .getResponseResult();
                        NewMsgBean Msg = NewMsgBean.prase(mJo, new NewMsgBean());
                        EventBus.getDefault().post(Msg);
                        break;
                    default:
                        break;
                }
            }
        });
        task.execute();
    }

}
