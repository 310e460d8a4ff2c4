/*
 * Builds the share-dialog page for a blood oxygen curve report. prepareData loads a ReportEntity
 * that TemporaryData holds under the ReportEntity class name. getView then renders either a
 * summary card or a plain prompt TextView. doShareWithUrl requests a share link and
 * doSendShareMessage posts a JSON chat message. getView must run before doSendShareMessage,
 * because getView assigns tvTitle and tvValue1 and the message reads their text back. Both share
 * methods read mReportEntity, so they expect prepareData to have found an entity.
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

public class BloodOxygenCurvePage extends CloudShareDialogPage {

    private TextView tvTitle;
    private TextView tvUnit1;
    private TextView tvValue1;
    private TextView tvMeasureTime;
    private ReportEntity mReportEntity;
    /**
     * Set only when TemporaryData has no ReportEntity; when an entity is found it stays null and
     * the prompt branch is not taken.
     */
    private String errorAlert;
    private ImageView iv;
    private long seconds;

    /**
     * Same Context handed to super; used here for inflating, string lookup and posting, while the
     * prompt view and share-URL call use the inherited mContext.
     */
    private Context context;

    public BloodOxygenCurvePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View contentView;
        // With no report the page falls back to a bare TextView showing errorAlert, and tvTitle
        // and tvValue1 stay unassigned.
        if (mReportEntity == null) {
            TextView promptView = new TextView(mContext);
            promptView.setText(errorAlert);
            contentView = promptView;
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);
            tvTitle = (TextView) contentView.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) contentView.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) contentView.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) contentView.findViewById(R.id.tv_measure_time);
            // shareDate is in seconds, and the L suffix makes the product a long, so 86,400
            // becomes 86,400,000 ms without int overflow before being formatted as YY_MM_DD.
            String shareTime = TimeUtils.getTime(mReportEntity.shareDate * 1000L, TimeUtils.YY_MM_DD);
            tvMeasureTime.setText(shareTime);
            tvTitle.setText(R.string.curve_oxy);

            // trend_hint receives four arguments in order: recentDay, the localized blood oxygen
            // name, totalCounts and abnormalCounts; the resulting text becomes the message
            // description.
            tvValue1.setText(context.getString(R.string.trend_hint, mReportEntity.recentDay, context.getString(R.string.blood_oxygen), mReportEntity.totalCounts, mReportEntity.abnormalCounts));

        }

        return contentView;
    }

    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        } else {
            // Builds the prompt by inserting the curve title into the shared no_acquire_data
            // template.
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_oxy));
        }
    }

    @Override
    public void doShareWithUrl(TaskHost handlerTask) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Passes the report's recentDay, measureUID and startShareYYYYMMDD plus one null argument;
        // the outcome is delivered through handlerTask.
        GroupHelper.doCurveShareUrlRecordTask(mContext, accessToken, MCloudDevice.OXY.getTag(), mReportEntity.recentDay, mReportEntity.measureUID, mReportEntity.startShareYYYYMMDD, null, handlerTask);
    }

    @Override
    public void doSendShareMessage(TaskHost handlerTask, IChat iChat, String shareUrl) {
        // 在群组内，发布一条消息
        JSONObject jsonObject = new JSONObject();
        try {
            // title and description come from the views getView filled, so they match what the
            // user saw in the dialog.
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", shareUrl);
            // Sends the raw shareDate in seconds, not the milliseconds used for display.
            jsonObject.put("time", mReportEntity.shareDate);
            jsonObject.put("description", tvValue1.getText().toString());
            // report_type is 0 here and on the recently page; the list, monthly and statistics
            // pages send 1.
            jsonObject.put("report_type", 0);
        } catch (JSONException e) {
            // A JSONException only prints a trace; any fields already put are still posted below.
            e.printStackTrace();
        }
        // 发送一条信息
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
                jsonObject.toString(), 1, handlerTask);
    }
}
