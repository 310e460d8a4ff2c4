/*
 * Shows the RR analysis for a stretch of a recorded ECG: eight result values, a heart rate passed
 * in through TemporaryData, and the time span of the stretch. setStartTime stores the offset that
 * onCreateView later reads for the span, and it sends the request whose reply fills the results.
 * The fragment registers as a result listener in onCreateView and removes itself in onDestroyView.
 * Replies arrive in handleMessage as an RRParams object. Leaving returns to the ECG waveform view
 * or pops the stack, depending on the hosting activity.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.RRParams;
import com.sellarel.profile.R;

public class EcgResultDetectRRFragment extends BluetoothFragment implements View.OnClickListener {

	private static final String TAG = null;

	/**
	 * The host is either a MeasureActivity or a MeasureDataActivity; quit branches on which.
	 */
	private BaseActivity mdActivity;

	private Record record;
	/** RR分析结果 */
	private TextView[] mtvResults = new TextView[8];
	/** 时间 */
	private TextView mtvRRTime;
	/** 相对测量开始时间的偏移 ms */
	long mStartTime=0;

	EcgMonitor mEcgMonitor = EcgMonitor.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (BaseActivity) activity;
	}

	/**
	 * Opens the record by id, then sends the request with the millisecond offset cast to int. The
	 * same request is sent again six seconds later using the stored mStartTime.
	 */
	public void setStartTime(int objectID,long startMiliseconds){
		mStartTime= startMiliseconds;
		mEcgMonitor.openRecord(objectID);
		// request RR parameters, repeated once after a delay
		mEcgMonitor.queryDetail(59, (int) startMiliseconds);
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						mEcgMonitor.queryDetail(59, (int) mStartTime);
					}
				}, 6000);
	}
	
	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParmas = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarCustomeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		TextView tvTitle = (TextView) actionbarCustomeView
				.findViewById(R.id.actionbar_title);
		ImageButton leftImageButton = (ImageButton) actionbarCustomeView
				.findViewById(R.id.actionbar_left);
		ImageButton rightImageButton = (ImageButton) actionbarCustomeView
				.findViewById(R.id.actionbar_right);

		tvTitle.setText("RR分析报告");
		leftImageButton.setImageResource(R.drawable.public_ic_back);
		rightImageButton
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);

		rightImageButton.setVisibility(View.GONE);

		leftImageButton.setOnClickListener(this);
		rightImageButton.setOnClickListener(this);

		actionBar.setCustomView(actionbarCustomeView, layoutParmas);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = ((Toolbar) actionBar.getCustomView().getParent());
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private int heartRate = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The heart rate stays 0 when the key is absent.
		if (TemporaryData.containsKey("heart_rate")) {
			heartRate = (Integer) TemporaryData.get("heart_rate");
		}

		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_rr_detect,
				container, false);
		initActionBar();

		int[] id = { com.sellarel.mcloud.kidney.R.id.rr_param1, com.sellarel.mcloud.kidney.R.id.rr_param2,
				com.sellarel.mcloud.kidney.R.id.rr_param3, com.sellarel.mcloud.kidney.R.id.rr_param4,
				com.sellarel.mcloud.kidney.R.id.rr_param5, com.sellarel.mcloud.kidney.R.id.rr_param6,
				com.sellarel.mcloud.kidney.R.id.rr_param7, com.sellarel.mcloud.kidney.R.id.rr_param8 };
		TextView tvHeartRate = (TextView)view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_heart_rate);
		tvHeartRate.setText(""+heartRate);
		// The id order rr_param1 to rr_param8 matches the order of values filled in handleMessage.
		for (int i = 0; i < id.length; i++) {
			mtvResults[i] = (TextView) view.findViewById(id[i]);
		}
		mtvRRTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.rr_time);
		// Absolute start is the measure start plus the offset, and the end shown is five minutes
		// later. An offset of 60000 ms spans minute 1 to minute 6 of the measurement.
		long time =RecordDataCache.tmMeasureStart+mStartTime;
		String start =EcgTimeStamp.getTimeString(time);
		String end =EcgTimeStamp.getTimeString(time+5*60*1000);
		mtvRRTime.setText(" "+start+" -- "+end);
		// Registration lets handleMessage receive the RR reply; it is undone in onDestroyView.
		EcgMonitor.getInstance().addResultListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EcgMonitor.getInstance().removeResultListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			quit();
			break;

		default:
			break;
		}
	}

	/**
	 * Any host that is not a MeasureActivity is cast to MeasureDataActivity.
	 */
	public void quit() {
		if (mdActivity instanceof MeasureActivity)
			((MeasureActivity) mdActivity).comebackEcgWaveFragment("input", this);
		else{
			((MeasureDataActivity)mdActivity).popBackStack();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		/** 若是当前Activity已经销毁，则忽略掉这些Message */
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		switch (msg.what) {
			case 514:
				if (msg.obj instanceof RRParams) {
					RRParams rr = (RRParams) msg.obj;
					
					// The order of these values must match the TextViews in mtvResults, index by
					// index.
					float[] values = {rr.QRSTimes, rr.ventricularRate,
							rr.RRIntervalAvg, rr.RRIntervalMax,
							rr.RRIntervalMin, rr.maxMinIndex, rr.standDev,
							rr.variationCoeff,};
	
					for (int i = 0; i < mtvResults.length; i++) {
						// A view that was not found is logged and skipped instead of being set.
						if(mtvResults[i]!=null)
							mtvResults[i].setText(""+values[i]);
						else{
							Log.e(TAG, "mtvResults ["+i+"]= "+mtvResults[i]);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void popBackStack() {
		// Back navigation takes the same path as the action-bar back button.
		quit();
	}

}
