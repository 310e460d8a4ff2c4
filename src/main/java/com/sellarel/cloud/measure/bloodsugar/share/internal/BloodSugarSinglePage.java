/*
 * Builds the share-dialog card for one blood sugar measurement and posts it into a chat.
 * prepareData takes the BloodSugar record stored in TemporaryData under its class name, or sets an
 * error text. getView shows the value, the unit, and the measure time with its measurement-state
 * label. It also shows a result icon that the blood sugar module picks from the abnormal value.
 * doShareWithUrl looks up the record's id through the module's cache before asking for a share
 * link. doSendShareMessage builds the chat JSON straight from the record's fields.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述:
 * 
 * 血糖分享窗体，单体。
 * 
 */
public class BloodSugarSinglePage extends CloudShareDialogPage {

	/**
	 * Shown in place of the card when prepareData found no stored BloodSugar.
	 */
	private String errorAlert;
	private Context context;
	private BloodSugar mBloodSugar;

	public BloodSugarSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;

		if (mBloodSugar != null) {

			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);

			ImageView ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
			TextView tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
			TextView tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			TextView tvValue2 = (TextView) view.findViewById(R.id.tv_value_2);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_measure_time);

			tvTitle.setText(R.string.blood_sugar);
			tvValue1.setText(mBloodSugar.getSugarDisplay());
			tvValue2.setText(R.string.bs_unit_mmol);
			// Measure time is stored in seconds and converted to milliseconds. It is passed with
			// the YYYYMMDD_HHMMSS pattern to TimeUtils.getDate, and that Date's millisecond value
			// is formatted again below.
			Date date = TimeUtils.getDate(mBloodSugar.getMeasureTime().longValue() * 1000L, TimeUtils.YYYYMMDD_HHMMSS);
 			long chinaTime = date.getTime();
 
 			String str = TimeUtils.getTime(chinaTime, TimeUtils.YYYY_MM_DD_HH_MM_SS);
 			tvTime.setText(str);
			
			// The state label is appended after two spaces; getMeasureStateDisplay returns a
			// string resource id that is resolved through context.
			if(context!=null){
				tvTime.append("  "+context.getString(mBloodSugar.getMeasureStateDisplay()));
			}

			// The icon URI comes from the module registered for the BS device, keyed by the
			// record's abnormal value as an int.
			String recordStateResourceUri = ModuleProxy.findModule(MCloudDevice.BS)
					.getRecordStateResourceUri(mBloodSugar.getAbnormal().intValue());
			
			CloudImageLoader imageLoader = CloudImageLoader.getInstance();
			imageLoader.displayImage(recordStateResourceUri, ivResultIcon, CloudImageLoader.normalDisplayImageOptions);

		} else {
			TextView textView = new TextView(mContext);
			textView.setText(errorAlert);
			view = textView;
		}

		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(BloodSugar.class.getName())) {
			mBloodSugar = (BloodSugar) TemporaryData.get(BloodSugar.class.getName());
		} else {
			errorAlert = context.getResources().getString(R.string.not_acquired_glu_s);
		}
	}

	@Override
	public void doShareWithUrl(TaskHost taskHost) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String deviceTag = MCloudDevice.BS.getTag();

		String recordUUID = mBloodSugar.getMeasureUID();

		// The module is obtained for the current account through the module centre, because its
		// cache controller maps the measurement UID to a record id.
		BloodSugarModule module = (BloodSugarModule) CloudMeasureModuleCentreRoot.getInstance().create(
				com.sellarel.cloud.base.account.AccountProxy.getInstance().getCurrentAccount(),
				BloodSugarModule.class.getCanonicalName(), true);

		// Only the record id is passed on and the UID slot stays null, the reverse of the trend
		// page.
		Integer recordId = module.getCacheController().getMeasureBloodSugar(recordUUID).getRecordID();

		GroupHelper.doShareUrlRecordTask(context, accessToken, deviceTag, recordId, null, null, taskHost);
	}

	@Override
	public void doSendShareMessage(TaskHost taskHost, IChat chat, String shareUrl) {
		JSONObject messageContent = new JSONObject();
		try {
			messageContent.put("type", MCloudDevice.BS.getTag());// 设备
			// Value, time, abnormal state and measurement period come from the record itself, so
			// this does not depend on the views getView built, only on mBloodSugar being set.
			messageContent.put("value1", mBloodSugar.getSugar().toString());// 值1
			messageContent.put("time", mBloodSugar.getMeasureTime().longValue());// 时间
			messageContent.put("state", mBloodSugar.getAbnormal());// 状态
			messageContent.put("url", shareUrl); // 链接
			// report_type 2, with message type 2 below, sets this single-record card apart from
			// the report pages, which send message type 1.
			messageContent.put("report_type", 2);
			messageContent.put("value_period", mBloodSugar.getMeasureState());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.doPostItemFromServer(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), messageContent.toString(), Integer.valueOf(2), taskHost);
	}

}
