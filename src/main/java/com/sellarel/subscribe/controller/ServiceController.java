/*
 * Starts the service-list request and builds the fixed menus and placeholder entries used by the
 * subscription screens. requestServiceList reports back only through the default EventBus. Each
 * static factory builds a new list on every call, so callers may modify what they receive.
 */
package com.sellarel.subscribe.controller;

import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.subscribe.bean.ServiceMonth;
import com.sellarel.subscribe.event.EventServiceList;
import com.sellarel.subscribe.task.GetServiceListTask;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.PopMenuButton;
import com.sellarel.widget.PopupItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ServiceController {

    public void requestServiceList(Account account, GetServiceListTask.ServiceType serviceType) {
        // A null account sends an empty token rather than failing.
        GetServiceListTask task = new GetServiceListTask(account == null ? "" : account.getAccessToken(), serviceType);
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskType, BaseResult baseResult) {
                super.onPostExecute(taskType, baseResult);
                NetworkClientResult result = (NetworkClientResult) baseResult;
                // Posted even when the response is null, unlike the other controllers here, so
                // subscribers receive the wrapped result as it is.
                EventBus.getDefault().post(new EventServiceList().setNetworkClientResult(result));
            }
        });
        task.execute();
    }

    public static List<PopMenuButton.Item> createMenu() {
        List<PopMenuButton.Item> items = new ArrayList<>();
        // The first entry has a null id and starts selected; the others carry fixed integer ids
        // that do not follow display order.
        items.add(new PopMenuButton.Item().setDesc("全部").setId(null).setIsSelected(true));
        items.add(new PopMenuButton.Item().setDesc("即时咨询").setId(Integer.valueOf(1)));
        items.add(new PopMenuButton.Item().setDesc("限时问答").setId(Integer.valueOf(8)));
        items.add(new PopMenuButton.Item().setDesc("预警").setId(Integer.valueOf(3)));
        items.add(new PopMenuButton.Item().setDesc("周报").setId(Integer.valueOf(2)));
        items.add(new PopMenuButton.Item().setDesc("广播").setId(Integer.valueOf(7)));
        items.add(new PopMenuButton.Item().setDesc("对话").setId(Integer.valueOf(6)));

        return items;
    }

    public static List<StatusMenu.Menu> createBottomMenu() {
        List<StatusMenu.Menu> menus = new ArrayList<>();
        menus.add(new StatusMenu.Menu().setHasDrawable(true).setId(17).setValue("咨询").setDesc("咨询"));
        menus.add(new StatusMenu.Menu().setId(22).setValue("服务").setDesc("服务"));
        menus.add(new StatusMenu.Menu().setId(32).setValue("套餐").setDesc("套餐"));
        menus.add(new StatusMenu.Menu().setId(18).setValue("更多").setDesc("更多").setHasDrawable(true));
        return menus;
    }

    /**
     * Null or empty input returns an empty list. Invalid JSON or a missing field is logged and
     * stops parsing but keeps the entries already built, so a valid first object followed by a
     * second lacking title gives one item.
     */
    public static List<PopupItem> createMoreMenu(String data) {
        List<PopupItem> list = new ArrayList<>();
        //里面是数组，每项含 key、data、title
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // StatusMenu.Menu is accepted as a PopupItem, so each entry goes straight into
                    // the list.
                    StatusMenu.Menu item = new StatusMenu.Menu();

                    item.setValue(object.getString("key"));
                    item.setData(object.getString("data"));
                    item.setDesc(object.getString("title"));
                    item.setDisabled(false);
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Four fixed entries: only the third carries a web page path as data, and the fourth is
     * disabled.
     */
    public static List<PopupItem> createConsultMenu() {
        List<PopupItem> list = new ArrayList<>();
        list.add(new StatusMenu.Menu().setId(23).setValue("即时咨询").setDesc("即时咨询").setHasDrawable(true));
        list.add(new StatusMenu.Menu().setId(24).setValue("限时问答").setDesc("限时问答"));
        list.add(new StatusMenu.Menu().setId(25).setValue("心电片段解读").setDesc("心电片段解读").setData(NetworkClientManagerProxy.getWebSitePath("/knowledge/ecgread.html")));
        list.add(new StatusMenu.Menu().setId(26).setDisabled(true).setValue("心电报告分析").setDesc("心电报告分析").setHasDrawable(true));
        return list;
    }

    /**
     * Disabled placeholders with only a name and tip set; charge stays null.
     */
    public static List<ServiceMonth> createNativeService() {
        List<ServiceMonth> list = new ArrayList<>();
        list.add(new ServiceMonth().setDisable(true).setName("上门服务").setTip("指定医生上门，真正的一对一服务"));
        list.add(new ServiceMonth().setDisable(true).setName("面诊服务").setTip("预约医生，面对面地进行诊疗"));
        list.add(new ServiceMonth().setDisable(true).setName("其他").setTip("健康体检，药物配送，专家预约等各类服务"));
        return list;
    }
}
