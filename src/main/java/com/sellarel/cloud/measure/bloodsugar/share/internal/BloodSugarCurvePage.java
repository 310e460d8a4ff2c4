/*
 * Provides the in-app chat share card for a blood sugar trend curve. The calls must come in order.
 * prepareData loads the ReportEntity from TemporaryData or stores an error text. getView then
 * builds an error TextView or an inflated card with title, share time and trend text.
 * doShareWithUrl asks for the curve link, and doSendShareMessage posts a JSON card to the chat
 * partner. doSendShareMessage reads tvTitle and tvValue1, so getView must have built the card
 * before it runs.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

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

public class BloodSugarCurvePage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvMeasureTime;
    private TextView tvUnit1;
    private TextView tvValue1;
    private Context context;
    private ImageView iv;
    private long seconds;
    /**
     * Null until prepareData finds a stored report; getView branches on it.
     */
    private ReportEntity mReportEntity;
    /**
     * Set only when prepareData finds no report; shown as the whole view in that case.
     */
    private String errorAlert;

    public BloodSugarCurvePage(Context mContext) {
        super(mContext);
        this.context = mContext;
    }

    @Override
    public View getView() {
        View convertView;
        // Without a report the page shows just the error text, and the card fields stay null.
        if (mReportEntity == null) {
            TextView view = new TextView(mContext);
            view.setText(errorAlert);
            convertView = view;
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_share_item_recently, null);
            // The title id comes from another module's R class, so the inflated layout must hold
            // that id.
            tvTitle = (TextView) convertView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) convertView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) convertView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) convertView.findViewById(R.id.tv_measure_time);

            // 分享的时间
            String timeStr = TimeUtils.getTime(mReportEntity.shareDate * 1000l, TimeUtils.YY_MM_DD);
            // timeStr above came from shareDate times 1000l. shareDate is in seconds and TimeUtils
            // wants milliseconds, so 1 becomes 1000 ms; the long literal keeps the product from
            // overflowing int.
            tvMeasureTime.setText(timeStr);
            tvTitle.setText(R.string.curve_bs);
            // trend_hint gets the curve_bs label here, whereas the outside share passes
            // blood_sugar, so the two texts differ.
            tvValue1.setText(context.getString(R.string.trend_hint, mReportEntity.recentDay,
                    context.getString(R.string.curve_bs), mReportEntity.totalCounts, mReportEntity.abnormalCounts));
        }
        return convertView;

    }

    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            // Unlike the outside shares, the entity is only read here and is not stored back.
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        } else {
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_bs));
        }
    }

    @Override
    public void doShareWithUrl(TaskHost taskHost) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Same arguments as the outside curve share, but with a null dialog, so no progress dialog
        // is shown.
        GroupHelper.doCurveShareUrlRecordTask(mContext, accessToken, MCloudDevice.BS.getTag(),
                mReportEntity.recentDay, mReportEntity.measureUID,
                mReportEntity.startShareYYYYMMDD, mReportEntity.period, null, taskHost);
    }

    @Override
    public void doSendShareMessage(TaskHost taskHost, IChat iChat, String outUrl) {
        JSONObject mJsonObject = new JSONObject();
        try {
            // Title and description come from the displayed views, so the chat card carries what
            // the user saw.
            mJsonObject.put("title", tvTitle.getText().toString());
            mJsonObject.put("url", outUrl);
            // Sends the raw shareDate in seconds, not the millisecond value used for display.
            mJsonObject.put("time", mReportEntity.shareDate);
            mJsonObject.put("description", tvValue1.getText().toString());
            // The curve page sends report_type 0, while the list and monthly pages send 1.
            mJsonObject.put("report_type", 0);
        } catch (JSONException e) {
            // A JSON error is only printed, and the message is still posted with the fields put
            // before it.
            e.printStackTrace();
        }

        MessageController.doPostItemFromServer(context, AccountProxy.getInstance()
                .getCurrentAccount(), iChat.getIChatInterlocutorIdServer(), mJsonObject.toString(), Integer.valueOf(1), taskHost);
    }

}
