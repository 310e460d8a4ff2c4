/*
 * Builds the share-dialog page for a monthly blood oxygen summary. prepareData loads the
 * ReportEntity held in TemporaryData. getView fills a card with the month title, statistics label,
 * count text and a date taken from curYearMonth. doShareWithUrl requests a month-scoped share
 * link, and doSendShareMessage posts a JSON chat message. The message reads tvTitle, tvValue1 and
 * seconds, which only getView assigns, so the dialog view must be built before sending.
 * doShareWithUrl reads curYearMonth, so it expects prepareData to have found an entity.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenMonthlyPage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private ReportEntity mReportEntity;
    private String errorAlert;
    /**
     * Despite its name, this field holds milliseconds from Date.getTime() on this page.
     */
    private long seconds;

    private Context context;

    public BloodOxygenMonthlyPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View contentView;
        // A null report shows errorAlert in a bare TextView and leaves every card view unassigned.
        if (mReportEntity != null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            tvTitle = (TextView) contentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) contentView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) contentView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) contentView.findViewById(R.id.tv_measure_time);
            // getTime() is not divided here and goes straight to TimeUtils.getTime. The value is
            // later divided by 1000 when sent as the time field.
            seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime();
            tvTitle.setText(R.string.blood_oxygen_monthly);
            // This page sets tvUnit1; the list and statistics pages, which inflate the same
            // monthly layout, leave it unset.
            tvUnit1.setText(R.string.month_statistics);
            // month_frequency is filled by String.format with totalCounts and then abnormalCounts.
            tvValue1.setText(String.format(context.getResources().getString(R.string.month_frequency), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
            // The millisecond value feeds getTime directly, giving a YY_MM_DD label for the start
            // of the parsed month.
            String shareTime = TimeUtils.getTime(seconds, TimeUtils.YY_MM_DD);
            tvMeasureTime.setText(shareTime);
        } else {
            TextView promptView = new TextView(mContext);
            promptView.setText(errorAlert);
            contentView = promptView;
        }

        return contentView;
    }

    @Override
    public void prepareData() {

        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        } else {
            // Unlike the curve, list and statistics pages, the prompt here is a fixed string
            // rather than one built from no_acquire_data.
            errorAlert = context.getResources().getString(R.string.not_acquired_bs);
        }

    }

    @Override
    public void doShareWithUrl(TaskHost handlerTask) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String month = mReportEntity.curYearMonth;
        // 调用服务器接口，获取一个地址，放入到聊天室中
        GroupHelper.doShareUrlRecordTask(context, accessToken, MCloudDevice.OXY.getTag(), null, null, month, handlerTask);
    }

    @Override
    public void doSendShareMessage(TaskHost handlerTask, IChat iChat, String shareUrl) {
        // 在群组内，发布一条消息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", shareUrl);
            // For example, 86,400,000 ms becomes 86,400, matching the seconds unit the list page
            // sends.
            jsonObject.put("time", seconds / 1000);
            jsonObject.put("description", tvValue1.getText().toString());
            // report_type is 1, as on the list and statistics pages.
            jsonObject.put("report_type", 1);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly built object is still posted.
            e.printStackTrace();
        }

        // 发送一条信息
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
                jsonObject.toString(), 1, handlerTask);
    }
}
