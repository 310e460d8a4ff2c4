/*
 * Builds the share-dialog page for a month of fetal movement records, reading a ReportEntity
 * stored in TemporaryData under its class name. Calls are expected in order. prepareData loads the
 * entity or builds an error text. getView then renders either the monthly card or a plain TextView
 * with that text. The two share methods reuse the entity, plus the title view and seconds field
 * that getView fills in, so they assume an entity was found.
 */
package com.sellarel.cloud.measure.fetalmovement.share.internal;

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

/**
 * FetalMovementList
 */
public class FetalMovementListPage extends CloudShareDialogPage {

    private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
    private ImageView iv;

    /**
     * Set only by prepareData; when it stays null, getView falls back to showing errorAlert.
     */
    private ReportEntity mReportEntity;
    private String errorAlert;
    /**
     * Epoch seconds for the start of the report month, computed in getView and sent as the message
     * time.
     */
    private long seconds;

    private Context context;

    public FetalMovementListPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData
                    .get(ReportEntity.class.getName());

        }else{
            // Formats the missing-data message with the list title string as its argument.
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.list_fm));
        }

    }

    @Override
    public View getView() {
        View _view;

        if(mReportEntity!=null){

            _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            tvTitle = (TextView) _view.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) _view.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) _view.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) _view.findViewById(R.id.tv_measure_time);
            iv = (ImageView) _view.findViewById(R.id.iv_result_icon);

            // Parses curYearMonth with the year-month pattern and turns the resulting milliseconds
            // into seconds by dividing by 1000.
            seconds = TimeUtils.getDate(mReportEntity.curYearMonth, TimeUtils.YYYYMM).getTime() / 1000L;
            tvTitle.setText(R.string.list_fm);
            String time = TimeUtils.getShareMonthTime(seconds);
            tvMeasureTime.setText(time);

        }else{
            TextView tv = new TextView(mContext);
            _view = tv;
            tv.setText(errorAlert);
        }
        return _view;

    }

    @Override
    public void doShareWithUrl(TaskHost host) {

        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String monthTime = mReportEntity.curYearMonth;

        // Shares by month: the record-ID argument is null and the month string goes in the sixth
        // position.
        GroupHelper.doShareUrlRecordTask(context, token, MCloudDevice.FM.getTag(), null, null, monthTime, host);
    }

    @Override
    public void doSendShareMessage(TaskHost host, IChat chat, String shareUrl) {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("title", tvTitle.getText().toString());
            msgObj.put("url", shareUrl);
            msgObj.put("time", seconds);
            msgObj.put("description", tvValue1.getText().toString());
            // Report type 4 here matches the message type passed to doPostItemFromServer below.
            msgObj.put("report_type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageController.doPostItemFromServer(context, AccountProxy.getInstance()
                        .getCurrentAccount(),
                chat.getIChatInterlocutorIdServer(), msgObj.toString(),
                Integer.valueOf(4), host);
    }
}
