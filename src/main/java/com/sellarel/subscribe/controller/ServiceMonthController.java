/*
 * Requests the service-month options for a service and posts the parsed list on the default
 * EventBus, posting nothing when the response is null. The static helpers build local data:
 * duration labels and disabled package placeholders.
 */
package com.sellarel.subscribe.controller;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.subscribe.bean.ServiceMonth;
import com.sellarel.subscribe.task.ServiceMonthTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ServiceMonthController {

    public void getServiceMonth(String token, int serviceId) {
        ServiceMonthTask serviceMonthTask = new ServiceMonthTask(token, serviceId);
        serviceMonthTask.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskType, BaseResult baseResult) {
                super.onPostExecute(taskType, baseResult);
                NetworkClientResult result = (NetworkClientResult) baseResult;
                if (result.getResponseResult() != null) {
                    // The event object is the list itself, with no wrapper class.
                    List<ServiceMonth> models = ServiceMonth.create(result.getResponseResult());
                    EventBus.getDefault().post(models);
                }
            }
        });
        serviceMonthTask.execute();
    }

    public static String[] createContent() {
        List<String> temp = new ArrayList<>();
        // Steps by 4 from 4 to 52 inclusive, giving 13 labels: 4周, 8周, and so on up to 52周.
        for (int i = 4; i <= 52; i = i + 4) {
            temp.add(i + "周");
        }
        return temp.toArray(new String[temp.size()]);
    }

    public static List<ServiceMonth> createNativeFavor() {
        List<ServiceMonth> list = new ArrayList<>();
        // Here charge holds descriptive text rather than a number, and getDisplayCharge styles it
        // the same way.
        list.add(new ServiceMonth().setDisable(true).setName("日常管理套餐").setTip("4周日常管理服务+4次限时咨询+1次即时咨询").setCharge("(立省￥200.00)"));
        list.add(new ServiceMonth().setDisable(true).setName("咨询特惠包").setTip("4次即时咨询+20次限时咨询").setCharge("(立省￥160.00)"));
        return list;
    }
}
