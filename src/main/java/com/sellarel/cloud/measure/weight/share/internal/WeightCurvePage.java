/*
 * Builds the share-dialog page for a weight trend report and sends it on. prepareData pulls a
 * ReportEntity from TemporaryData under its class name, or builds an error text if none is there.
 * getView then shows either that text or the report's date, title and trend summary.
 * doShareWithUrl asks GroupHelper for a share URL for the report, and doSendShareMessage posts a
 * JSON card built from the title and summary views to the current chat partner. The calls need
 * that order, because getView reads what prepareData set and doSendShareMessage reads text that
 * getView wrote.
 */
package com.sellarel.cloud.measure.weight.share.internal;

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

public class WeightCurvePage extends CloudShareDialogPage {

    private ImageView iv;
    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private Context context;

    private ReportEntity mReportEntity;

    /**
     * Set only when no report is found, and getView then shows it in place of the layout.
     */
    private String errorAlert;
    private long seconds;

    public WeightCurvePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View view = null;

        // Null when prepareData found no report under the ReportEntity key, or when prepareData
        // has not run yet.
        if (mReportEntity == null) {
            view = new TextView(mContext);
            ((TextView) view).setText(errorAlert);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);

            tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

            // shareDate is multiplied by 1000 before formatting, so it is held in seconds; a value
            // of 2 becomes 2000 milliseconds.
            String measureTime = TimeUtils.getTime(mReportEntity.shareDate * 1000L, TimeUtils.YY_MM_DD);
            tvMeasureTime.setText(measureTime);
            tvTitle.setText(R.string.curve_weight);
            // The summary is filled from the trend_hint format with, in order, the day span, the
            // curve name, the total count and the abnormal count.
            tvValue1.setText(context.getString(R.string.trend_hint, mReportEntity.recentDay, context.getString(R.string.curve_weight),
                    mReportEntity.totalCounts, mReportEntity.abnormalCounts));
        }
        return view;
    }


    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        } else {
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_weight));
        }
    }

    @Override
    public void doShareWithUrl(final TaskHost host) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String tag = MCloudDevice.WEIGHT.getTag();
        // The report period selects which factor curve is shared; none for the plain weight curve.
        String factorName = null;
        // Worked case: period 1 shares the bodyFat curve, 2 shares muscleContent, and 0 or any
        // other value leaves factorName null. This needs a report from prepareData, since
        // mReportEntity is read here without a null check.
        if (mReportEntity.period != 0) {
            if (mReportEntity.period == 1) {
                factorName = "bodyFat";
            } else if (mReportEntity.period == 2) {
                factorName = "muscleContent";
            }
        }

        GroupHelper.doWeightCurveShareUrlRecordTask(mContext, accessToken, tag, mReportEntity.recentDay, factorName, mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD, null, host);


    }

    @Override
    public void doSendShareMessage(final TaskHost host, IChat mCurrentIChat, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Title and description are read back from the views getView filled, so this relies on
            // getView having inflated the report layout rather than the error text.
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", url);
            jsonObject.put("time", mReportEntity.shareDate);
            jsonObject.put("description", tvValue1.getText().toString());
            jsonObject.put("report_type", 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
                mCurrentIChat.getIChatInterlocutorIdServer(), jsonObject.toString(), 1, host);

    }

}
