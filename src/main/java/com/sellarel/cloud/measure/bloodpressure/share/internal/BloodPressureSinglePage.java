/*
 * A share dialog page for one blood pressure record. prepareData loads the record from
 * TemporaryData or sets an error text, and getView shows either the record card or that error. The
 * card shows rounded pressures with the mmHg unit, the measure time and a state icon loaded from a
 * resource URI. doShareWithUrl asks for a share URL by record id. doSendShareMessage posts the raw
 * values, time, state and URL as a JSON chat message.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压分享窗体，单次测量。记录由分享前存入TemporaryData（键为BloodPressure的类名）。
 */
public class BloodPressureSinglePage extends CloudShareDialogPage {

	private String errorAlert;
	private Context context;
	/**
	 * Null until prepareData finds a stored record; getView checks this.
	 */
	private BloodPressure mBloodPressure;

	public BloodPressureSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(BloodPressure.class.getName())) {
			mBloodPressure = (BloodPressure) TemporaryData.get(BloodPressure.class.getName());
		} else {
			errorAlert = context.getString(R.string.not_acquired_bp);
		}
	}

	@Override
	public View getView() {
		if (mBloodPressure == null) {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			return textView;
		}
		// Reuses the single-record share layout, with the title and values replaced below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title)).setText(R.string.blood_pressure);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(Math.round(mBloodPressure.getHigh()) + "/"
				+ Math.round(mBloodPressure.getLow()));
		((TextView) view.findViewById(R.id.tv_value_2)).setText(mBloodPressure.getPressureUnit(false));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(TimeUtils.getYearToSecond(mBloodPressure.getMeasureTime()));
		CloudImageLoader.getInstance().displayImage(
				ModuleProxy.findModule(MCloudDevice.BP).getRecordStateResourceUri(
						mBloodPressure.getAbnormal() == null ? -1 : mBloodPressure.getAbnormal()),
				(ImageView) view.findViewById(R.id.iv_result_icon), CloudImageLoader.normalDisplayImageOptions);
		return view;
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		GroupHelper.doShareUrlRecordTask(context, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				MCloudDevice.BP.getTag(), mBloodPressure.getRecordID(), null, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject content = new JSONObject();
		try {
			content.put("type", MCloudDevice.BP.getTag());
			// Unrounded values are sent, not the rounded text shown on the card.
			content.put("value1", mBloodPressure.getHigh());
			content.put("value2", mBloodPressure.getLow());
			content.put("value3", mBloodPressure.getRate());
			content.put("time", mBloodPressure.getMeasureTime().longValue());
			content.put("state", mBloodPressure.getAbnormal());
			content.put("url", shareUrl);
			// Report type 2 here, posted below with message type 2.
			content.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), content.toString(), Integer.valueOf(2), taskHost);
	}
}
