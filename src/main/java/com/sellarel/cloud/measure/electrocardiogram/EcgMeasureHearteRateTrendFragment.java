/*
 * Shows a measurement's heart-rate trend on a single-channel chart and opens the waveform view at
 * the chart's current position. Per-minute values are copied from the reporter's heart-rate binary
 * into dataMin when the view is built, and again on a FETCH_HEART_RATE_ABSTRACT_END message.
 * Per-second values are requested from the monitor when the chart asks for seconds not yet held,
 * and they arrive later through handleMessage into dataSec. Both arrays use -1 to mark an empty
 * slot, and duration (in seconds) bounds which indexes the chart may ask for. applyData returns
 * null while a second range is being fetched, and the reply later pushes the values to the chart
 * through modifyData.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.utils.Recognizer;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.DataChangeListener;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SingleChannelChart;
import com.sellarel.framework.Config;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.profile.R;

import java.util.Arrays;

public class EcgMeasureHearteRateTrendFragment extends EcgBluetoothFragment implements View.OnClickListener, DataChangeListener {

	private final static String TAG = "EcgHearteRateTrend";

	private EcgReporter mEcgReporter;

	private MeasureActivity mActivity;
	
	private SingleChannelChart lineChart;
	private TextView tvMeasureTime;
	private LinearLayout llWave;
	
	/**
	 * One slot per minute over 24 hours (1440). dataSec has one slot per second over 24 hours
	 * (86400). Indexes are offsets from the measure start.
	 */
	private float[] dataMin = new float[60*24];
	private float[] dataSec = new float[60*60*24];
	/**
	 * Seconds covered by minute data: 60 for each minute slot with a non-negative value. It stays
	 * 0 until updateHeartRateMin finds data.
	 */
	private int duration=0;
	/**
	 * mFetchStart and mFetchEnd hold the last second range requested, so repeated chart calls for
	 * the same range do not send the request again.
	 */
	private int mFetchStart=0;
	private int mFetchEnd=0;
	/**
	 * Chart position in seconds from the measure start, set by currentData.
	 */
	private int mCurrentTime;

	public EcgMeasureHearteRateTrendFragment() {
		mEcgReporter = EcgReporter.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		// Every attach resets both arrays to -1, so needFetch treats every second as missing until
		// a reply fills it.
		Arrays.fill(dataMin, -1);
		Arrays.fill(dataSec, -1);
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParmas = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarCustomeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		TextView tvTitle = (TextView) actionbarCustomeView
				.findViewById(R.id.actionbar_title);
		tvTitle.setText("心率趋势");

		ImageButton leftImageButton = (ImageButton) actionbarCustomeView
				.findViewById(R.id.actionbar_left);
		leftImageButton.setImageResource(R.drawable.public_ic_back);
		leftImageButton.setOnClickListener(this);

		actionBar.setCustomView(actionbarCustomeView, layoutParmas);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = ((Toolbar) actionBar.getCustomView().getParent());
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initActionBar();
		
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_rate_trend, container, false);

		lineChart = (SingleChannelChart) view.findViewById(com.sellarel.mcloud.kidney.R.id.layout_chart);
		tvMeasureTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_time);
		view.findViewById(com.sellarel.mcloud.kidney.R.id.btn_warv).setOnClickListener(this);
		llWave = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.ll_warv);
		llWave.setOnClickListener(this);
		
		fillView();
		// postChartView loads the minute data first, so duration is set before the chart starts
		// calling applyData.
		postChartView();
		return view;
	}
	
	private void fillView(){
		String timeDate = EcgTimeStamp.getTimeString(RecordDataCache.tmMeasureStart);
		tvMeasureTime.setText(timeDate);
	}

	private void postChartView(){
		updateHeartRateMin();
		lineChart.setZoomable(false);
		lineChart.setShowLabels(true, true);
		lineChart.setShowCurrentValue(true);
		lineChart.addDataChangeListener(this);
		lineChart.setStartTime(RecordDataCache.tmMeasureStart);
		// The chart's limit comes from the currently signed-in account.
		lineChart.setLimit(Recognizer.getLimite(AccountProxy.getInstance().getCurrentAccount()));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left:
				popBackStack();
				break;
			case com.sellarel.mcloud.kidney.R.id.btn_warv:
			case com.sellarel.mcloud.kidney.R.id.ll_warv:
				// Seconds are converted to milliseconds: a chart position of 90 s opens the
				// waveforms at 90000 ms.
				toEcgResultDetectWaveFormsFragment(this, mCurrentTime*1000);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Nothing happens when there is no current record. Otherwise the record's device id and the
	 * millisecond offset are handed to the new fragment before navigating.
	 */
	public void toEcgResultDetectWaveFormsFragment(Fragment fragment,long start) {
		EcgResultDetectWaveformsFragment ecgResultDetectWaveformsFragment = new EcgResultDetectWaveformsFragment();
		Record record = RecordDataCache.getInstance().getCurrentRecord();
		if (record != null) {
			short objectID = record.deviceRecordId;
			ecgResultDetectWaveformsFragment.setStartTime(objectID, start);
			gotoFragment(fragment,  ecgResultDetectWaveformsFragment);
		}
	}

	private void gotoFragment(Fragment fragment, BluetoothFragment to) {
		// Navigation goes through the activity, with this fragment as the one being left.
		mActivity.toEcgWaveFragment(this, to);
	}
	
	private void updateHeartRateMin(){
		Log.v(TAG, "[heart rate]updateHeartRateMin+");
		mEcgReporter.getHeartRateReporter();
		Short[] data = mEcgReporter.getHeartRateBinary();
		// Null or empty input keeps the previous dataMin and duration.
		if(data == null || data.length == 0){
			return;
		}
		else{
			Arrays.fill(dataMin, -1);
			duration=0;
			// Copies the first 1440 entries and counts each non-negative one as a minute; three
			// filled minutes give duration 3 × 60 = 180.
			for(int i=0;i<dataMin.length;i++){
				dataMin[i] = data[i];
				if(data[i] >=0){
					Log.v(TAG, "[heart rate] ["+i+"] ="+data[i]);
					duration++;
				}
			}
			duration*=60;
		}
		Log.v(TAG, "[heart rate]updateHeartRateMin-");
	}
	
	/**
	 * True if any second in [start, end), clipped to [0, duration), is still -1. An empty clipped
	 * range gives false.
	 */
	private boolean needFetch(int start,int end){
		boolean result = false;
		int from = Math.max(0, start);
		int to = Math.min(duration, end);
		for(int i=from;i<to;i++){
			if(dataSec[i] == -1){
				result = true;
				break;
			}
		}
		Log.v(TAG, "update duraion ="+duration+", fetch ["+start+","+end+"], = "+result);
		return result;
	}
	
	private void getHeartRateSec(int start,int end){
		Log.v(TAG, "[heart rate]updateHeartRateSec+");
		boolean need = needFetch(start,end);
		Log.v(TAG, "need fetch = "+need);
		if(need){
			// A request is sent only when the range differs from the last one, so chart calls made
			// while a reply is pending do not resend it.
			if(mFetchStart!=start||mFetchEnd!=end){
				mFetchStart = start;
				mFetchEnd = end;
				// request per-second heart rate data starting at the given minute
				mEcgMonitor.queryDetail(57, start/60);
				Log.v(TAG, "[heart rate]updateHeartRateSec-");
			}
		}
	}
	
	/**
	 * Copies pointNum seconds starting at pointStart and replaces those chart points; invalidate
	 * forces the redraw.
	 */
	private void updateHeartRateSec(int pointStart,int pointNum){
		if(lineChart!=null){
			Log.v(TAG, "updateHeartRateSec");
			float[] data = new float[pointNum];
			System.arraycopy(dataSec, pointStart, data, 0, data.length);
			
			for(int i=0;i<pointNum;i++){
				Log.v(TAG, "update fetch ["+i+"]= "+data[i]);
			}
			Log.v(TAG, "update fetch["+mFetchStart+","+mFetchEnd+"]");
			lineChart.modifyData(data,pointStart,DataType.TYPE_SECOND);
			lineChart.invalidate();
		}
	}

	@Override
	public void popBackStack() {
		mActivity.renderMeasureFragment(null);
	}

	@Override
	public float[] applyData(int start, int end, DataType dataType) {
		float[] data = null;
		if(dataType!=null){
			switch (dataType) {
			case TYPE_MINUTE:
				if(start<0||start>=(duration/60)){
					Log.e("ecgResult", "不规则的数组序号,或者数据已经加载完成");
					return data;
				}
				// Clipping end keeps the copy inside dataMin.
				if(end>=dataMin.length){
					end = dataMin.length-1;
				}
				data = new float[end-start+1];
				System.arraycopy(dataMin, start, data, 0, data.length);
				break;
			case TYPE_SECOND:
				Log.e("ecgResult", "获取数据 心率数据["+start+","+end+"]");
				// Second requests are bounded by duration, so nothing past the last filled minute
				// is served.
				if(start<0||start>=(duration)){
					Log.e("ecgResult", "不规则的数组序号,或者数据已经加载完成");
					return data;
				}
				if(end>=dataSec.length){
					end = dataSec.length-1;
				}
				// end + 1 because needFetch takes an exclusive end, while this method's end is
				// inclusive.
				boolean need = needFetch(start,end+1);
				if(need){
					getHeartRateSec(start,end+1);
					// Returns null while the fetch runs; the reply reaches the chart through
					// updateHeartRateSec.
					return null;
				}
				data = new float[end-start+1];
				System.arraycopy(dataSec, start, data, 0, data.length);
				break;
			default:
				break;
			}
		}
		return data;
	}

	@Deprecated
	@Override
	public void currentData(int timeseconds, float value) {
		// The value is in seconds and is read when the waveform button is pressed.
		mCurrentTime = timeseconds;
		if(Config.isDeveloperMode)
			Log.v(TAG, "current info>>> timeseconds:"+mCurrentTime+",value:"+value);
	}

	/**
	 * arg1 selects the report. Without obj, FETCH_EVENT_END loads the event report and
	 * FETCH_HEART_RATE_ABSTRACT_END reloads the minute trend. A HeartRate[] obj is a per-second
	 * reply, stored at its offset from the measure start.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.v(TAG, "report handleMessage = "+msg.what);
		int agreement = msg.arg1;
		boolean hasData = msg.obj != null;
		/**辅诊结论*/
		if(!hasData){
			switch (agreement) {
				case EcgMonitor.FETCH_EVENT_END:
					mEcgReporter.getEventReport();
					// Logs only the size of the first event list.
					Log.v(TAG, "report event size = "+mEcgReporter.eventsAndTimeList.get(0).size());
					break;
				case EcgMonitor.FETCH_HEART_RATE_ABSTRACT_END:
					updateHeartRateMin();
					Log.v(TAG, "report heartrate size = "+(mEcgReporter.getHeartRateBinary()==null?0:mEcgReporter.getHeartRateBinary().length));
					break;
				default:
					break;
			}

		}
		/**重新处理并绘制图像*/
		else{
			if(msg.obj instanceof HeartRate[]){
				HeartRate[] records;
				records = (HeartRate[]) msg.obj;
				if(records!=null&&records.length>=2){
					Log.v(TAG, "queryDetail fetch result");
					// Offsets of the first two records in seconds. A gap of exactly 1 marks a
					// per-second reply; for example, offsets 120 and 121 fill dataSec[120] onward.
					int start = (int) (EcgTimeStamp.getGapByTimeStamp(records[0].timeStamp)/1000);
					int next = (int) (EcgTimeStamp.getGapByTimeStamp(records[1].timeStamp)/1000);
					if((next-start)==1){
						Log.v(TAG, "queryDetail fetch result size= "+records.length+"from "+start);
						for(int i=0;i<records.length;i++){
							// Writes records.length slots starting at the first record's offset.
							dataSec[i+start]=records[i].heartRate;
						}
						updateHeartRateSec(start, records.length);
					}
					else{
						Log.e(TAG, "error data not for second");
					}
					
				}
				else{
					Log.e(TAG, "error data null or length not enough ");
				}
					
			}
		}
	}
}
