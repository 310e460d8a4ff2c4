/*
 * Fetches a consultation price and broadcasts it. getConsultPrice builds a ConsultPriceTask from
 * its arguments, and when the task finishes the callback parses the response into a new
 * ConsultPrice and posts it on the default EventBus. Callers get the result only by subscribing
 * for ConsultPrice events, and nothing is posted when the response body is null.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.subscribe.bean.ConsultPrice;
import com.sellarel.subscribe.task.ConsultPriceTask;

import de.greenrobot.event.EventBus;

public class ConsultPriceController {

    public void getConsultPrice(String token, int serviceId, String doctorId, int type) {

        ConsultPriceTask consultPriceTask = new ConsultPriceTask(token, serviceId, doctorId, type);
        consultPriceTask.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskType, BaseResult baseResult) {
                super.onPostExecute(taskType, baseResult);
                final NetworkClientResult result = (NetworkClientResult) baseResult;
                if (result.getResponseResult() != null) {
                    ConsultPrice consultPrice = ConsultPrice.parse(result.getResponseResult(), new ConsultPrice());
                    EventBus.getDefault().post(consultPrice);
                }
            }
        });
        consultPriceTask.execute();
    }
}
