/*
 * Builds the share-dialog page for monthly urinalysis statistics and shares it as a URL record or
 * a chat message. prepareData takes a ReportEntity from TemporaryData, keyed by its class name, or
 * prepares an error text when none is stored. getView inflates the monthly card and fills in its
 * title and monthly count. doSendShareMessage reads the title and count text back from those
 * TextViews, so it relies on getView having built the card first.
 */
package com.sellarel.cloud.measure.urinalysis.share.internal;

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

public class UlsStatisticsPage extends CloudShareDialogPage {

    /**
     * Assigned in getView; tvTitle and tvValue1 feed the chat message later.
     */
    private TextView tvTitle, tvUnit1, tvValue1, tvMeasureTime;
    private ReportEntity mReportEntity;
    private ImageView iv;

    /**
     * Shown instead of the card when no report was found.
     */
    private String errorAlert;

    private Context context;

    public UlsStatisticsPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {

        View view = null;
        // A null report, from an empty TemporaryData slot or an unrun prepareData, yields a
        // TextView with errorAlert.
        if (mReportEntity == null) {
            view = new TextView(mContext);
            ((TextView) view).setText(errorAlert);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
            tvUnit1 = (TextView) view.findViewById(R.id.tv_unit_1);
            tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
            tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
            iv = (ImageView) view.findViewById(R.id.iv_result_icon);

            tvTitle.setText(R.string.stat_uls);
            // The only figure shown is monthTotalCounts, formatted into the stat_uls_value string.
            tvValue1.setText(mContext.getString(R.string.stat_uls_value, mReportEntity.monthTotalCounts));

        }
        return view;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void prepareData() {
        // Same key as the trend page uses: the ReportEntity class name.
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            mReportEntity = ((ReportEntity) TemporaryData.get(ReportEntity.class.getName()));
        } else {
            errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.stat_uls));
        }

    }

    @Override
    public void doShareWithUrl(TaskHost taskHost) {

        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Of the report, only its activity value goes to the statistics share request, along with
        // the token and the urine device tag.
        GroupHelper.doStatShareUrlRecordTask(mContext, token, MCloudDevice.URINE.getTag(), mReportEntity.activityValue, null, taskHost);
    }

    @Override
    public void doSendShareMessage(TaskHost taskHost, IChat iChat, String url) {

        JSONObject jsonObject = new JSONObject();
        try {
            // Title and description are the card's displayed texts, so getView must have run with
            // a report present.
            jsonObject.put("title", tvTitle.getText().toString());
            jsonObject.put("url", url);
            jsonObject.put("description", tvValue1.getText().toString());
            // Unlike the trend page, no time field is sent.
            jsonObject.put("report_type", 1);

        } catch (JSONException e) {
            // A failure is only printed; the message still goes out with the keys added before it.
            e.printStackTrace();
        }

        // Posts the JSON string to the chat partner's server id through the given task host.
        MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(), jsonObject.toString(), Integer.valueOf(1), taskHost);
    }

}
