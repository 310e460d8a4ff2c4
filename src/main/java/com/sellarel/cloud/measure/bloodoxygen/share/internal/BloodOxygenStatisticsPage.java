/*
 * Builds the share-dialog page for blood oxygen statistics. prepareData loads the ReportEntity
 * held in TemporaryData. getView shows the statistics title and a description that combines
 * overall and monthly measurement counts. doShareWithUrl requests a statistics share link without
 * any report fields, and doSendShareMessage posts a JSON chat message with no time key. The
 * message reads tvTitle and tvValue1, which getView assigns only when a report exists, so the
 * dialog view must be built from a loaded entity before sending.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenStatisticsPage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private ReportEntity mReportEntity;
    private String errorAlert;
    private ImageView iv;

    private Context context;

    public BloodOxygenStatisticsPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View contentView;
        // A null report shows errorAlert instead, leaving tvTitle and tvValue1 unassigned.
        if (mReportEntity != null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            tvTitle = (TextView) contentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) contentView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) contentView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) contentView.findViewById(R.id.tv_measure_time);
            iv = (ImageView) contentView.findViewById(R.id.iv_result_icon);
            tvTitle.setText(R.string.stat_oxy);
            // stat_describe takes five arguments in order: the statistics title, totalCounts,
            // abnormalCounts, monthTotalCounts and monthAbnormalCounts.
            tvValue1.setText(context.getString(R.string.stat_describe, context.getString(R.string.stat_oxy), mReportEntity.totalCounts, mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts, mReportEntity.monthAbnormalCounts));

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
            // Builds the prompt by inserting the statistics title into the shared no_acquire_data
            // template.
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.stat_oxy));
        }

    }

    @Override
    public void doShareWithUrl(TaskHost handlerTask) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Unlike the other pages, no report field is passed, only the device tag and a null
        // argument, so this call does not read mReportEntity.
        GroupHelper.doStatShareUrlRecordTask(mContext, accessToken, MCloudDevice.OXY.getTag(), null, handlerTask);
    }

    @Override
    public void doSendShareMessage(TaskHost handlerTask, IChat iChat, String shareUrl) {
        // 在群组内，发布一条消息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", shareUrl);
            // No time key is put, because this page keeps no timestamp.
            jsonObject.put("description", tvValue1.getText().toString());
            // report_type is 1, as on the list and monthly pages.
            jsonObject.put("report_type", 1);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still
            // posted.
            e.printStackTrace();
        }

        // 发送一条信息
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
                jsonObject.toString(), 1, handlerTask);
    }
}
