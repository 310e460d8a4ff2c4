/*
 * Builds the share-dialog page for a recent blood oxygen trend. prepareData loads the ReportEntity
 * held in TemporaryData. getView fills a recent-style card with the trend title, statistics label,
 * count text and the report's start date. doShareWithUrl requests a share link keyed by
 * measureUID, and doSendShareMessage posts a JSON chat message. getView must run before
 * doSendShareMessage, because getView assigns tvTitle, tvValue1 and seconds, which the message
 * reads. doShareWithUrl reads measureUID, so it expects prepareData to have found an entity.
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

public class BloodOxygenRecentlyPage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private ReportEntity mReportEntity;
    private String errorAlert;
    /**
     * Holds startDate in seconds; it is scaled to milliseconds only for display.
     */
    private long seconds;

    private Context context;

    public BloodOxygenRecentlyPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View contentView;
        // Without a report, only errorAlert is shown, and the card views and seconds keep their
        // defaults.
        if (mReportEntity != null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_recently, null);
            tvTitle = (TextView) contentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) contentView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) contentView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) contentView.findViewById(R.id.tv_measure_time);
            tvTitle.setText(R.string.blood_oxygen_trend);
            tvUnit1.setText(R.string.trend_statistics);
            // trend_frequency is filled with totalCounts and then abnormalCounts.
            tvValue1.setText(String.format(context.getResources().getString(R.string.trend_frequency), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
            seconds = mReportEntity.startDate;
            // seconds is a long, so the multiply by 1000 is done in long arithmetic; for example,
            // 86,400 becomes 86,400,000 ms for the YY_MM_DD label.
            String shareTime = TimeUtils.getTime(seconds * 1000, TimeUtils.YY_MM_DD);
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
            // The prompt is a fixed string, not built from no_acquire_data as on the curve, list
            // and statistics pages.
            errorAlert = context.getResources().getString(R.string.not_acquired_bs_t);
        }

    }

    @Override
    public void doShareWithUrl(TaskHost handlerTask) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Only measureUID identifies the record; the slots the list and monthly pages use for the
        // month are null here.
        GroupHelper.doShareUrlRecordTask(context, accessToken, MCloudDevice.OXY.getTag(), null, mReportEntity.measureUID, null, handlerTask);
    }

    @Override
    public void doSendShareMessage(TaskHost handlerTask, IChat iChat, String shareUrl) {
        // 在群组内，发布一条消息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", shareUrl);
            // Sends the unscaled startDate in seconds.
            jsonObject.put("time", seconds);
            jsonObject.put("description", tvValue1.getText().toString());
            // report_type is 0, as on the curve page.
            jsonObject.put("report_type", 0);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and whatever was put so far is still sent.
            e.printStackTrace();
        }

        // 发送一条信息
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
                jsonObject.toString(), 1, handlerTask);
    }
}
