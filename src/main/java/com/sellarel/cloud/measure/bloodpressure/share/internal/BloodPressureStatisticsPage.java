/*
 * Builds the blood-pressure statistics card for a share dialog and sends it as a chat item.
 * prepareData takes a ReportEntity left in TemporaryData under that class's name, or a no-data
 * message if none is there. getView then either inflates the monthly card and writes a description
 * from the report's counts, or shows a plain text view with that message. doShareWithUrl asks for
 * a share link for the BP device tag using the current account's token. doSendShareMessage packs
 * the card's title and description text, with the link it is given, into JSON posted to the chat's
 * interlocutor.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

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

/**
 * 血压统计的模块封装
 */
public class BloodPressureStatisticsPage extends CloudShareDialogPage {
	private Context context;

	private TextView tvMeasureTime;

	private TextView tvTitle;

	private TextView tvUnit1;

	private TextView tvValue1;

	private ReportEntity mReportEntity;

	private ImageView iv;

	private String errorAlert;

	public BloodPressureStatisticsPage(Context context) {
		super(context);
		this.context = context;
	}

    @Override
	public View getView() {

		View rootView;

		// mReportEntity is set only in prepareData, so prepareData must run before this; otherwise
		// the fallback branch runs with no message set.
		if (mReportEntity != null) {

			rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
			tvTitle = (TextView) rootView.findViewById(com.sellarel.subscribe.R.id.tv_title);
			tvUnit1 = (TextView) rootView.findViewById(R.id.tv_unit_1);
			tvValue1 = (TextView) rootView.findViewById(R.id.tv_value_1);
			tvMeasureTime = (TextView) rootView.findViewById(R.id.tv_measure_time);
			iv = (ImageView) rootView.findViewById(R.id.iv_result_icon);

			tvTitle.setText(R.string.stat_bp);
			// stat_describe gets five format arguments: the label, then the report's total,
			// abnormal, monthly total and monthly abnormal counts.
			tvValue1.setText(context.getResources().getString(R.string.stat_describe, context.getString(R.string.stat_bp), mReportEntity.totalCounts, mReportEntity.abnormalCounts, mReportEntity.monthTotalCounts, mReportEntity.monthAbnormalCounts));

		} else {

			rootView = new TextView(mContext);
			((TextView) rootView).setText(errorAlert);
		}

		return rootView;
	}

	@Override
	public void prepareData() {

		// The class name is the key for both the check and the read; if it is absent,
		// mReportEntity keeps its previous value and only errorAlert is set.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			mReportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {

			errorAlert = context.getString(R.string.no_acquire_data, context.getString(R.string.stat_bp));

		}

	}


    @Override
    public void doShareWithUrl(TaskHost taskHost) {

        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        GroupHelper.doStatShareUrlRecordTask(mContext, accessToken, MCloudDevice.BP.getTag(), null, taskHost);

    }

    @Override
    public void doSendShareMessage(TaskHost taskHost,IChat chat,String url) {

        JSONObject json = new JSONObject();
        try {
            // Title and description are read back from the views that getView filled, so this
            // relies on getView having built the report layout first.
            json.put("title", tvTitle.getText().toString());
            json.put("url", url);
            json.put("description", tvValue1.getText().toString());
            json.put("report_type", 1);
        } catch (JSONException e) {

            // After a JSON error the partly filled object is still posted below.
            e.printStackTrace();
        }

        MessageController.doPostItemFromServer(context,AccountProxy.getInstance().getCurrentAccount(),chat.getIChatInterlocutorIdServer(),json.toString(),Integer.valueOf(1), taskHost);
    }
}
