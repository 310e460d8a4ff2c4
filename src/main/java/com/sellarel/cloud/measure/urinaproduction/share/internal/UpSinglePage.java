/*
 * A dialog page that sends a single urine-volume result into a chat room. prepareData reads the
 * record from TemporaryData under the class name, or stores an error text if it is absent. getView
 * shows either that text alone or a card with title, value, unit, measure time and icon.
 * doShareWithUrl gets the RecordID by rereading the record from the module's cache, not from the
 * TemporaryData copy, and asks GroupHelper for the share URL. doSendShareMessage puts the device
 * tag, value, raw measure time, icon resource id and URL into JSON and posts it as a type-2
 * message. prepareData has to run first, since every other method reads the record it loads.
 */
package com.sellarel.cloud.measure.urinaproduction.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 单次尿量的发送。
 * 
 */
public class UpSinglePage extends CloudShareDialogPage {

	private Context context;

	private UrinaryProduction up;

	private TextView tvTitle;

	private TextView tvMeasureTime;

	private TextView tvUnit1;

	private TextView tvValue1;
	
	private String errorAlert;

	public UpSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		// up is null when prepareData found nothing, and then only errorAlert is shown.
		if (up != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_ear_temperature_single, null);
			ImageView ivResultIcon=(ImageView) view.findViewById(R.id.iv_result_icon);
			TextView tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			TextView tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			TextView tvValue2 = (TextView) view.findViewById(R.id.tv_value_2);
			TextView tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			// 标题：尿量
			tvTitle.setText(R.string.urina_up);
			// 数值及单位
			tvValue1.setText(""+up.getUrinaryProduction());
			// The value and its unit go into separate views: the number first, then the unit
			// string resource.
			tvValue2.setText(R.string.up_unit);

			// 测量时间
			long valDate = up.getMeasureTime().longValue();
			// measureTime is in seconds and is scaled to milliseconds with a long multiply.
			// TimeUtils.getDate parses that with the compact pattern, and the resulting Date is
			// turned back into millis and formatted with the dashed pattern for display.
			Date date = TimeUtils.getDate(valDate * 1000L,
					TimeUtils.YYYYMMDD_HHMMSS);
			long timeMillis = date.getTime();
			String measuretime = TimeUtils.getTime(timeMillis,
					TimeUtils.YYYY_MM_DD_HH_MM_SS);
			tvMeasureTime.setText(measuretime);
			ivResultIcon.setImageResource(R.drawable.jieguo_ic_niaoliang);
		} else {
			TextView textView = new TextView(mContext);
			view = textView;
			textView.setText(errorAlert);
		}

		return view;
	}

	@Override
	public void prepareData() {
		// 尿量
		if (TemporaryData.containsKey(UrinaryProduction.class.getName())) {
			// Read without writing back, unlike UpSingleShare.preLoad.
			up = (UrinaryProduction) TemporaryData
					.get(UrinaryProduction.class.getName());
		} else {
			errorAlert = context.getResources().getString(
					R.string.not_acquired_up);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String mAccessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String measureType = MCloudDevice.UP.getTag();
		String measureUID = up.getMeasureUID();
		// The module is created for the current account by class name with true passed. Its cache
		// controller is the one that supplies getMeasureUrinaryProduction, so the RecordID comes
		// from the cache record with this measure UID.
		UrinaryProduction mUrinaryProduction = ((UrinaryProductionModule) CloudMeasureModuleCentreRoot
				.getInstance().create(
						AccountProxy.getInstance().getCurrentAccount(),
						UrinaryProductionModule.class.getCanonicalName(), true))
				.getCacheController()
				.getMeasureUrinaryProduction(measureUID);
		Integer groupID = mUrinaryProduction.getRecordID();

		// This overload takes no progress dialog, unlike UpSingleShare's call.
		GroupHelper.doShareUrlRecordTask(context, mAccessToken, measureType,
				groupID, null, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chatRoom,
			String dataToBeSend) {
		JSONObject object = new JSONObject();
		int type = 2;
		try {
			// 设备名称
			object.put("type", MCloudDevice.UP.getTag());
			// 参数1
			object.put("value1", "" + up.getUrinaryProduction());
			// 时间
			object.put("time", up.getMeasureTime().longValue());
			// 图标
			object.put("state", R.drawable.jieguo_ic_niaoliang);
			// JSON数据串的URL
			object.put("url", dataToBeSend);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posts to the chat room's server-side interlocutor id under the current account, with the
		// task result reported through taskHost.
		MessageController.doPostItemFromServer(context,
				AccountProxy.getInstance().getCurrentAccount(),
				chatRoom.getIChatInterlocutorIdServer(), object.toString(),
				type, taskHost);
	}

}
