/*
 * Builds the share-dialog page for a monthly blood oxygen list. prepareData loads the ReportEntity
 * held in TemporaryData. getView inflates the monthly card and derives a seconds timestamp from
 * curYearMonth. doShareWithUrl requests a month-scoped share link, and doSendShareMessage posts a
 * JSON chat message. getView must run before doSendShareMessage, because getView assigns tvTitle,
 * tvValue1 and seconds, which the message reads. The share methods read mReportEntity or those
 * fields, so they expect prepareData to have found an entity.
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
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenListPage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private ReportEntity mReportEntity;
    private String errorAlert;
    private ImageView iv;
    private long seconds;

    /**
     * Same Context handed to super; used for string lookup, the share-URL call and posting, while
     * inflation uses mContext.
     */
    private Context context;

    public BloodOxygenListPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View contentView;
        // A null report takes the prompt branch and leaves the card views and seconds unset.
        if (mReportEntity != null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            tvTitle = (TextView) contentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) contentView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) contentView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) contentView.findViewById(R.id.tv_measure_time);
            iv = (ImageView) contentView.findViewById(R.id.iv_result_icon);
            // Parses curYearMonth in YYYYMM form and converts the Date's milliseconds to seconds,
            // so a getTime() of 86,400,000 yields 86,400. The same value is shown and sent as the
            // message time.
            seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime() / 1000;
            tvTitle.setText(R.string.list_oxy);
            // getShareMonthTime receives seconds, unlike TimeUtils.getTime on the other pages,
            // which receives milliseconds.
            String shareMonthTime = TimeUtils.getShareMonthTime(seconds);
            tvMeasureTime.setText(shareMonthTime);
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
            // Builds the prompt by inserting the list title into the shared no_acquire_data
            // template.
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.list_oxy));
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
            // seconds is already in seconds here, so it is sent as is, whereas the monthly page
            // divides by 1000.
            jsonObject.put("time", seconds);
            jsonObject.put("description", tvValue1.getText().toString());
            // report_type is 1, as on the monthly and statistics pages.
            jsonObject.put("report_type", 1);
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled object is still sent.
            e.printStackTrace();
        }

        // 发送一条信息
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
                jsonObject.toString(), 1, handlerTask);
    }
}
