/*
 * Renders a chat message that shares a measurement record. fillFromItem first resets the reused
 * views to neutral defaults, then picks one fill method by the record type string from
 * parseChatRecord, and finally attaches a click handler that opens the record's URL. Most types
 * write into the generic chat container with up to three label/value/unit rows. The ecg, fh and fm
 * types hide that container, show their own, and look up its views from the stored root on each
 * bind. The click path saves the URL and a title in TemporaryData under fixed keys and then starts
 * ActivityWebViewContainer with an intent that carries no extras.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 测量数据聊天消息视图
 * 
 */
public class MessageRecordViewHolder extends AbsMessageViewHolder {

	private TextView tvPostTime;
	private TextView tvType;
	private TextView tvMeasureTime;
	private ImageView ivResultImage;
	private LinearLayout llSecond;
	private TextView tvUnitFirst;
	private TextView tvValueFirst;
	private TextView tvUnitEnFirst;
	/**
	 * Unit for blood sugar and urine volume; fillFromItem clears it for every other type.
	 */
	private TextView tvUnitEnIcon;
	private TextView tvUnitSecond;
	private TextView tvValueSecond;
	private TextView tvUnitEnSecond;
	/**
	 * Row that holds tvBsTypeText. Only the blood sugar and urine volume views show it.
	 */
	private LinearLayout tvBsType;
	private TextView tvBsTypeText;
	/**
	 * Root kept from the constructor so the ecg and fetal views, which init does not cache, can be
	 * found at bind time.
	 */
	private View view;
	/**
	 * Unit printed right after the first value, used only for ear temperature (℃).
	 */
	private TextView tvUnitFirst2;
	private LinearLayout llChatContent;
	private TextView tvUnit3;
	private TextView tvValue3;
	private LinearLayout llThree;

	public MessageRecordViewHolder(View root) {
		super(root);
		this.view = root;
	}

	@Override
	public void init(View root) {
		// The base class binds its own views first, then the record layout's views are cached
		// here.
		super.init(root);
		tvPostTime = (TextView) root.findViewById(R.id.chatting_time_tv);
		tvType = (TextView) root.findViewById(R.id.tv_measure_type);
		tvMeasureTime = (TextView) root.findViewById(R.id.tv_measure_time);
		ivResultImage = (ImageView) root.findViewById(R.id.iv_result_icon);

		// Each row has a label (tv_unit_*), a value (tv_value_*) and a unit (tv_unit_en_*). ll_2
		// wraps the second row and ll_three the third.
		llSecond = (LinearLayout) root.findViewById(R.id.ll_2);
		tvUnitFirst = (TextView) root.findViewById(R.id.tv_unit_1);
		tvUnitFirst2 = (TextView) root.findViewById(R.id.tv_value_1_unit);
		tvValueFirst = (TextView) root.findViewById(R.id.tv_value_1);
		tvUnitEnFirst = (TextView) root.findViewById(R.id.tv_unit_en_1);
		tvUnitEnIcon = (TextView) root.findViewById(R.id.tv_value_td);
		tvUnitSecond = (TextView) root.findViewById(R.id.tv_unit_2);
		tvValueSecond = (TextView) root.findViewById(R.id.tv_value_2);
		tvUnitEnSecond = (TextView) root.findViewById(R.id.tv_unit_en_2);

		tvBsType = (LinearLayout) root.findViewById(R.id.ll_type);
		tvBsTypeText = (TextView) root.findViewById(R.id.tv_bs_type);
		llChatContent = (LinearLayout) root.findViewById(R.id.ll_chatting_content);
		tvUnit3 = (TextView) root.findViewById(R.id.tv_unit_3);
		llThree = (LinearLayout) root.findViewById(R.id.ll_three);
		tvValue3 = (TextView) root.findViewById(R.id.tv_value_3);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void fillFromItem(Object item) {
		// The item is cast to Message, so any other item type throws ClassCastException.
		super.fillFromItem(item);
		final Message msg = (Message) item;
		// postTime is read as epoch milliseconds for the time header above the bubble.
		Date date = new Date(msg.getPostTime());

		tvPostTime.setText(getDateDescription(date));

		// One holder is reused for many rows, so everything a fill method may change is reset
		// first: extra units cleared, third row and type row hidden, value colours back to dark,
		// generic container shown, and the ecg and fetal containers hidden. Without this, a row
		// that last showed a urinalysis or ecg item would keep its orange values or its hidden
		// container.
		tvUnitEnIcon.setText(null);
		tvUnitFirst2.setText(null);
		llThree.setVisibility(View.GONE);
		tvBsType.setVisibility(View.GONE);
		tvValueFirst.setTextColor(Color.parseColor("#1e1e1e"));
		tvValueSecond.setTextColor(Color.parseColor("#1e1e1e"));
		tvValue3.setTextColor(Color.parseColor("#1e1e1e"));
		// findViewById returns null when the inflated layout lacks a container, so each lookup is
		// guarded.
		if (view.findViewById(R.id.chat_container) != null) {
			view.findViewById(R.id.chat_container).setVisibility(View.VISIBLE);
		}
		if (view.findViewById(R.id.ecg_chat) != null) {
			view.findViewById(R.id.ecg_chat).setVisibility(View.GONE);
		}
		if (view.findViewById(R.id.fetal_container) != null) {
			view.findViewById(R.id.fetal_container).setVisibility(View.GONE);
		}

		// The record type selects at most one fill method. A type outside this list gets only the
		// reset above.
		String recordType = msg.parseChatRecord().recordType;
		if (TextUtils.equals(recordType, "oxy")) {
			fillBloodOxygenView(msg);// 血氧
		} else if (TextUtils.equals(recordType, "bp")) {// 血压
			fillBloodPressureView(msg);
		} else if (TextUtils.equals(recordType, "et")) {// 耳温

			fillEarTemperatureView(msg);
		} else if (TextUtils.equals(recordType, "bs")) {// 血糖

			fillBloodSugarView(msg);
		} else if (TextUtils.equals(recordType, "fh")) {// 胎心音

			// The fh and fm types share one method; the flag picks the heart-rate texts or the
			// movement texts.
			fillFetalHeartView(msg, true);

		} else if (TextUtils.equals(recordType, "fm")) {// 胎动

			fillFetalHeartView(msg, false);

		} else if (TextUtils.equals(recordType, "ua")) {// 尿分析
			fillUls(msg);
		} else if (TextUtils.equals(recordType, "weight")) {// 体重

			fillWeightView(msg);
		} else if (TextUtils.equals(recordType, "up")) {// 尿量

			fillUrinaryView(msg);
		} else if (TextUtils.equals(recordType, "ecg")) {// ECG
			fillEcgView(msg);
		}

		// A new listener replaces the old one on each bind, so a click opens the URL of the
		// message bound last.
		llChatContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jump2URL(msg);
			}
		});

	}

	/**
	 * The ecg layout replaces the generic container, and its views are fetched from the root on
	 * every call.
	 */
	private void fillEcgView(Message msg) {
		TextView tvHint1, tvECGMeasureTime, tvHint2, tvDuration, tvEvent;

		if (view.findViewById(R.id.ecg_chat) != null) {
			view.findViewById(R.id.ecg_chat).setVisibility(View.VISIBLE);
		}

		if (view.findViewById(R.id.chat_container) != null) {
			view.findViewById(R.id.chat_container).setVisibility(View.GONE);
		}

		tvHint1 = (TextView) view.findViewById(R.id.tv_hint_1);
		tvECGMeasureTime = (TextView) view.findViewById(R.id.tv_ecg_measure_time);
		tvHint2 = (TextView) view.findViewById(R.id.tv_hint_2);
		tvDuration = (TextView) view.findViewById(R.id.tv_duration);
		tvEvent = (TextView) view.findViewById(R.id.tv_event);

		if (msg != null && msg.parseChatRecord() != null) {
			String recordState = msg.parseChatRecord().recordValue1;
			String heartRateEvent = msg.parseChatRecord().recordValue2;
			String type = "";
			// An empty recordValue2 means a waveform share: the time comes from recordTime, the
			// duration text is fixed, and recordValue1 is shown as the event. Otherwise it is a
			// report, and recordValue1 and recordValue2 are inserted as the two counts. For
			// example, 2 and 5 give 心率失常警报2次:心率失常5次.
			if (TextUtils.isEmpty(heartRateEvent)) {
				// 心电图分享
				tvHint1.setText("监测时间：");
				tvECGMeasureTime.setText(mirrorTime(msg.parseChatRecord().recordTime));
				tvHint2.setText("时长：30s");
				tvEvent.setText(recordState);
				type = "心电波形图分享";
			} else {
				// 心电报告分享
				tvHint1.setText("异常统计：");
				tvHint2.setText("心率失常警报" + recordState + "次:心率失常" + heartRateEvent + "次");
				tvECGMeasureTime.setText("");
				tvEvent.setText("");
				type = "心电监测报告分享";
			}

			tvType.setText(type);

		}

	}

	/**
	 * 打开链接
	 */
	final void jump2URL(Message msg) {
		// Nothing happens when recordURL is null or empty.
		String url = msg.parseChatRecord().recordURL;
		if (!TextUtils.isEmpty(url)) {
			TemporaryData.save("webview_url", url);
			TemporaryData.save("webview_title", convertTitle(msg));
			// The activity gets its URL and title only through the two TemporaryData saves above,
			// so those saves must come before startActivity.
			Intent intent = new Intent(context, ActivityWebViewContainer.class);
			context.startActivity(intent);
		}
	}

	private String convertTitle(Message msg) {

		// A non-empty link title is used as it stands. Otherwise the record type decides: oxy and
		// bp get their detail titles, and ecg gets the segment title when recordValue2 is empty
		// and the report title when it is not. Every other type gets the generic share title. For
		// example, an ecg record with recordValue2 "3" and no link title gives ecg_details.
		String title = TextUtils.isEmpty(msg.parseChatLink().linkTitle) ? (TextUtils.equals(msg.parseChatRecord().recordType, "oxy") ? CloudApplication
				.convertString(R.string.SpO2_single_result_details)
				: TextUtils.equals(msg.parseChatRecord().recordType, "bp") ? CloudApplication
						.convertString(R.string.BP_single_result_details) : TextUtils.equals(msg.parseChatRecord().recordType, "ecg") ? TextUtils
						.isEmpty(msg.parseChatRecord().recordValue2) ? CloudApplication.convertString(R.string.ecg_segemnt_details)
						: CloudApplication.convertString(R.string.ecg_details) : CloudApplication.convertString(R.string.check_share))
				: msg.parseChatLink().linkTitle;

		return title;
	}

	/**
	 * recordValue1 (saturation, %) and recordValue2 (heart rate, bpm) are shown as raw strings
	 * without parsing.
	 */
	private void fillBloodOxygenView(Message msg) {
		String type = context.getResources().getString(R.string.blood_oxygen);
		tvType.setText(type);

		llSecond.setVisibility(View.VISIBLE);

		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS));
		tvUnitFirst.setText(context.getResources().getString(R.string.blood_oxygen_saturation));// 血氧饱合度
		tvValueFirst.setText(msg.parseChatRecord().recordValue1);
		tvUnitEnFirst.setText("%");
		tvUnitSecond.setText(context.getResources().getString(R.string.heart_rate));
		tvValueSecond.setText(msg.parseChatRecord().recordValue2);
		tvUnitEnSecond.setText("bpm");
		int recordState = msg.parseChatRecord().recordState;
		// The result icon comes from the device constant paired with recordState.
		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.OXY, recordState));

	}

	private void fillBloodPressureView(Message msg) {
		String type = context.getResources().getString(R.string.blood_pressure);
		tvType.setText(type);

		llSecond.setVisibility(View.VISIBLE);
		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS));

		tvUnitFirst.setText(context.getResources().getString(R.string.systolic_pressure) + "/"
				+ context.getResources().getString(R.string.diastolic_pressure));// 收缩\舒张压

		// Both values must parse as floats. As in the weight view, a missing or unparsable value
		// shows a dash.
		Float systolic = null;
		Float diastolic = null;
		try {
			systolic = Float.valueOf(msg.parseChatRecord().recordValue1);
			diastolic = Float.valueOf(msg.parseChatRecord().recordValue2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If either value fails to parse, the value shows a dash, but the unit still follows
		// recordUnit. A recordUnit of '1' converts both mmHg values to kpa through
		// BaseMeasureDataUtil.
		if (systolic == null || diastolic == null) {
			tvValueFirst.setText("—");
			tvUnitEnFirst.setText(msg.parseChatRecord().recordUnit == '1' ? "kpa" : "mmHg");
		} else if (msg.parseChatRecord().recordUnit == '1') {
			// kpa
			float systolicKpa = BaseMeasureDataUtil.convertmmHg2Kpa(systolic);
			float diastolicKpa = BaseMeasureDataUtil.convertmmHg2Kpa(diastolic);
			tvValueFirst.setText(systolicKpa + "/" + diastolicKpa);
			tvUnitEnFirst.setText("kpa");

		} else {
			// In mmHg the floats are truncated, not rounded: 120.7 and 80.9 show as 120/80.
			tvValueFirst.setText(systolic.intValue() + "/" + diastolic.intValue());
			tvUnitEnFirst.setText("mmHg");
		}
		tvUnitSecond.setText(context.getResources().getString(R.string.heart_rate));
		// The heart rate here comes from recordValue3, not recordValue2 as in the blood oxygen
		// view.
		tvValueSecond.setText(msg.parseChatRecord().recordValue3);
		tvUnitEnSecond.setText("bpm");
		int recordState = msg.parseChatRecord().recordState;

		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.BP, recordState));

	}

	/**
	 * Each recordValue holds one item as name:value[:state], and the name is mapped through
	 * Urinalysis.refMappingName. recordValue2 fills the first slot, recordValue3 the second and
	 * recordValue1 the third row. A state of 1 gives dark text and any other integer gives orange,
	 * so X:3.5:2 shows 3.5 in orange. Without a state, the text stays dark.
	 */
	private void fillUls(Message msg) {
		String type = context.getResources().getString(R.string.urinalysis);
		tvType.setText(type);
		llSecond.setVisibility(View.VISIBLE);
		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS));

		llThree.setVisibility(View.VISIBLE);
		// The third row is shown only for urinalysis. The type row stays hidden, as in the reset.
		tvBsType.setVisibility(View.GONE);

		// 每项格式为 名称:值[:状态]
		if (msg.parseChatRecord().recordValue2 != null && msg.parseChatRecord().recordValue2.contains(":")) {

			// Index 0 of the split is the key looked up in refMappingName; index 1 is the
			// displayed value.
			tvUnitFirst.setText(Urinalysis.refMappingName.get(msg.parseChatRecord().recordValue2.split(":")[0]));

			tvValueFirst.setText(msg.parseChatRecord().recordValue2.split(":")[1]);

			// The state is parsed as an integer only when a third, non-empty part exists.
			if (msg.parseChatRecord().recordValue2.split(":").length >= 3
					&& !TextUtils.isEmpty(msg.parseChatRecord().recordValue2.split(":")[2])) {

				if (Integer.parseInt(msg.parseChatRecord().recordValue2.split(":")[2]) == 1) {
					tvValueFirst.setTextColor(Color.parseColor("#1e1e1e"));
				} else {
					tvValueFirst.setTextColor(Color.parseColor("#eb7805"));
				}
			}

		}

		// The second slot uses the same parsing, applied to recordValue3.
		if (msg.parseChatRecord().recordValue3 != null && msg.parseChatRecord().recordValue3.contains(":")) {

			tvUnitSecond.setText(Urinalysis.refMappingName.get(msg.parseChatRecord().recordValue3.split(":")[0]));

			tvValueSecond.setText(msg.parseChatRecord().recordValue3.split(":")[1]);

			if (msg.parseChatRecord().recordValue3.split(":").length >= 3
					&& !TextUtils.isEmpty(msg.parseChatRecord().recordValue3.split(":")[2])) {
				if (Integer.parseInt(msg.parseChatRecord().recordValue3.split(":")[2]) == 1) {
					tvValueSecond.setTextColor(Color.parseColor("#1e1e1e"));
				} else {
					tvValueSecond.setTextColor(Color.parseColor("#eb7805"));

				}
			}
		}

		// The third row, made visible above, takes its item from recordValue1.
		if (msg.parseChatRecord().recordValue1 != null && msg.parseChatRecord().recordValue1.contains(":")) {
			tvUnit3.setText(Urinalysis.refMappingName.get(msg.parseChatRecord().recordValue1.split(":")[0]));
			tvValue3.setText(msg.parseChatRecord().recordValue1.split(":")[1]);

			if (msg.parseChatRecord().recordValue1.split(":").length >= 3
					&& !TextUtils.isEmpty(msg.parseChatRecord().recordValue1.split(":")[2])) {
				if (Integer.parseInt(msg.parseChatRecord().recordValue1.split(":")[2]) == 1) {
					tvValue3.setTextColor(Color.parseColor("#1e1e1e"));
				} else {
					tvValue3.setTextColor(Color.parseColor("#eb7805"));

				}
			}
		}
		int recordState = msg.parseChatRecord().recordState;

		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.URINE, recordState));

	}

	private void fillWeightView(Message msg) {
		String type = context.getResources().getString(R.string.weight_body_fat_name);
		tvType.setText(type);

		llSecond.setVisibility(View.VISIBLE);
		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS));
		tvUnitFirst.setText(R.string.weight);// 体重
		tvUnitEnFirst.setText(R.string.en_kg);
		tvValueFirst.setText(msg.parseChatRecord().recordValue1);
		tvUnitSecond.setText("BMI");
		tvUnitEnSecond.setText("");

		// A BMI that is zero, negative or unparsable shows a dash, and null also lands in the
		// catch. For example, "0" and "abc" give —, while "21.5" shows 21.5. The weight in
		// recordValue1 is shown unparsed.
		String bmi = msg.parseChatRecord().recordValue2;

		try {
			if (Float.valueOf(bmi) <= 0) {
				tvValueSecond.setText("—");
			} else {
				tvValueSecond.setText(msg.parseChatRecord().recordValue2);
			}

		} catch (Exception e) {
			tvValueSecond.setText("—");
		}

		int recordState = msg.parseChatRecord().recordState;

		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.WEIGHT, recordState));

	}

	private void fillEarTemperatureView(Message msg) {
		String type = context.getResources().getString(R.string.ear_temperature);
		tvType.setText(type);

		// This is a single-value layout: the second row is hidden, and ℃ goes in tvUnitFirst2,
		// which the reset clears for every other type.
		llSecond.setVisibility(View.GONE);
		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS));
		tvUnitFirst2.setText("℃");
		tvUnitFirst.setText(context.getResources().getString(R.string.module_temperture));// 体温
		// Only NumberFormatException is caught. When it is thrown, tvValueFirst shows a dash.
		try {

			Float value = Float.valueOf(msg.parseChatRecord().recordValue1);
			tvValueFirst.setText(BaseMeasureDataUtil.convertAccuracy(value).toString());// 体温
		} catch (NumberFormatException e) {
			tvValueFirst.setText("—");
			e.printStackTrace();
		}

		int recordState = msg.parseChatRecord().recordState;

		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.ET, recordState));

	}

	private void fillBloodSugarView(Message msg) {
		String type = context.getResources().getString(R.string.blood_sugar);
		tvType.setText(type);

		llSecond.setVisibility(View.GONE);
		// BloodSugarUtil maps recordMeasureState to a string resource, which is appended to the
		// measure time after a space.
		String record = context.getResources().getString(
				BloodSugarUtil.getMeasureStateDisplay(msg.parseChatRecord().recordMeasureState));

		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS) + " "
				+ record);

		tvUnitEnFirst.setText(null);
		tvUnitFirst.setText("");

		// The first row's label is blanked, and the type row carries the caption instead.
		tvBsType.setVisibility(View.VISIBLE);
		tvBsTypeText.setText(context.getResources().getString(R.string.module_bloodsugar));
		tvBsTypeText.setVisibility(View.VISIBLE);

		try {

			// A parsable value is passed through BaseMeasureDataUtil.convertAccuracy before it is
			// displayed.
			Float value = Float.valueOf(msg.parseChatRecord().recordValue1);
			tvValueFirst.setText(BaseMeasureDataUtil.convertAccuracy(value).toString());// 血糖
		} catch (NumberFormatException e) {
			tvValueFirst.setText("—");
			e.printStackTrace();
		}

		// 血糖单位
		tvUnitEnIcon.setText(R.string.bs_unit_mmol);

		int recordState = msg.parseChatRecord().recordState;

		ivResultImage.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.BS, recordState));

	}

	private void fillUrinaryView(Message msg) {
		String type = context.getResources().getString(R.string.urina_up);
		tvType.setText(type);

		llSecond.setVisibility(View.GONE);
		String record = context.getResources().getString(
				BloodSugarUtil.getMeasureStateDisplay(msg.parseChatRecord().recordMeasureState));

		tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YYYY_MM_DD_HH_MM_SS) + " "
				+ record);

		tvUnitEnFirst.setText(null);
		tvUnitFirst.setText("");

		tvBsType.setVisibility(View.VISIBLE);
		tvBsTypeText.setText(context.getResources().getString(R.string.urina_up));
		tvBsTypeText.setVisibility(View.VISIBLE);

		// The urine volume is concatenated as it stands, without parsing. The icon is a fixed
		// drawable, not a state lookup.
		tvValueFirst.setText("" + msg.parseChatRecord().recordValue1);
		// 尿量单位
		tvUnitEnIcon.setText(R.string.up_unit);

		ivResultImage.setImageResource(R.drawable.jieguo_ic_niaoliang);

	}

	private void fillFetalHeartView(Message msg, boolean isFhr) {
		// The fetal layout replaces the generic container, and its views are fetched from the root
		// on every call.
		if (view.findViewById(R.id.fetal_container) != null) {
			view.findViewById(R.id.fetal_container).setVisibility(View.VISIBLE);
		}

		if (view.findViewById(R.id.chat_container) != null) {
			view.findViewById(R.id.chat_container).setVisibility(View.GONE);
		}

		TextView tvValueFetal, tvHintFetal, tvUnitFetal, tvContinueTimeFetal;
		ImageView ivResultIconFetal;

		tvValueFetal = (TextView) view.findViewById(R.id.tv_value_fetal);
		tvHintFetal = (TextView) view.findViewById(R.id.tv_hint_fetal);
		tvUnitFetal = (TextView) view.findViewById(R.id.tv_unit_fetal);
		tvContinueTimeFetal = (TextView) view.findViewById(R.id.tv_continue_time_fetal);
		ivResultIconFetal = (ImageView) view.findViewById(R.id.iv_result_icon_fetal);

		if (msg != null && msg.parseChatRecord() != null) {

			// The date uses the shorter YY_MM_DD pattern, followed by the measure state text.
			String record = context.getResources().getString(BloodSugarUtil.getMeasureStateDisplay(msg.parseChatRecord().recordMeasureState));

			tvMeasureTime.setText(TimeUtils.getTime(msg.parseChatRecord().recordTime, TimeUtils.YY_MM_DD) + " " + record);

			tvContinueTimeFetal.setText(getDisplayTimeText(msg.parseChatRecord().valueDuration));

			if (isFhr) {

				tvHintFetal.setText(context.getResources().getString(R.string.average_fetal_heart_rate));
				tvUnitFetal.setText(" " + context.getString(R.string.heart_rate_unit));
				// The icon always uses state 0, so it does not depend on recordState. valueAvg is
				// shown with a leading space.
				ivResultIconFetal.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.FH, 0));
				tvType.setText(context.getResources().getString(R.string.fetal_heart));

				tvValueFetal.setText(" " + msg.parseChatRecord().valueAvg);

			} else {

				tvHintFetal.setText(context.getResources().getString(R.string.average_fetal_movement));
				tvUnitFetal.setText(context.getString(R.string.fetal_move_unit));
				ivResultIconFetal.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.FM, 0));
				tvType.setText(context.getString(R.string.module_fetal_movement_doppler));

				tvValueFetal.setText(" " + msg.parseChatRecord().valueAvg);

			}

		}
	}

	/**
	 * 转换时间输出格式<br/>
	 * eg 传入2140 s 输出为：<br/>
	 * 35分40秒
	 * 
	 * @param time
	 *            以秒为单位.
	 * @return {@link String } 具体格式如：35分40秒
	 */
	@Deprecated
	private String getDisplayTimeText(Long time) {

		// A null duration gives 00:00:00. Otherwise the seconds are split into hours, minutes and
		// seconds, joined with the hour, min and Second strings.
		String displayTime = "";
		if (time == null) {

			displayTime = "00:00:00";

		} else {
			// Since time is a Long, time / 60 is already integer division, and floor leaves it
			// unchanged. For example, 3725 gives Second 5, then time 62, hour 1 and min 2.
			int Second = (int) (time % 60);
			time = (long) Math.floor(time / 60);
			int hour = (int) (time / 60);
			int min = (int) (time % 60);

			String hourStr = "";
			String minStr = "";
			String secondStr = "";
			if (hour != 0) {
				hourStr = hour + context.getResources().getString(R.string.hour);
			}

			// A minute below 10 gets a leading zero, and a zero minute drops out while keeping the
			// hour text. For example, 3605 gives 1 hour followed by 05 seconds.
			if (min != 0) {
				minStr = (min < 10) ? hourStr + "0" + min + context.getResources().getString(R.string.min) : hourStr
						+ min + context.getResources().getString(R.string.min);
			} else {
				minStr = hourStr;
			}
			// The seconds part is always present, zero-padded below 10, so 3725 gives 1 hour, 02
			// min, 05 Second.
			secondStr = (Second < 10) ? minStr + "0" + Second + context.getResources().getString(R.string.Second) : minStr
					+ Second + context.getResources().getString(R.string.Second);
			displayTime = secondStr;

		}

		return displayTime;
	}

	private String mirrorTime(long time) {
		Date date = new Date(time);
		// The format uses the default locale and time zone and has no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		return sdf.format(date);
	}

}
