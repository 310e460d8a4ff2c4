/*
 * Shows a saved fetal heart record passed in the fragment arguments and lets the user replay its
 * audio alongside a rate chart, tag and annotate it, then save it or discard it. A polling thread
 * sends the audio position through the handler into the seekbar. The seekbar's change listener
 * moves the chart and the time label, and sliding the chart feeds back into the seekbar and seeks
 * the audio. The audio mode and the headset receiver are set up in onAttach and undone in
 * onDestroy. Going back, remeasuring or a delete reported by the base class removes the record
 * through the controller, while completing saves it and, for some result modes, opens the detail
 * screen.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartResultController;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDetailsChart;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IDetectedSlideListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Needs a MeasureActivity as host, since onAttach casts to it. Play state, seeking and duration
 * come from BaseResultFragment methods such as getPlayState, play, pause and seekTo.
 */
public class FetalHeartResultFragment extends BaseResultFragment implements
		View.OnClickListener, OnTagClickListener {
	private FetalHeartResultController controller;
	TagView tagVLabels;
	private CleanableEditText cetRemark;

	private FrameLayout fetalHeartRateView;
	private TextView tvAvgHeart;
	TextView tvHeartRate;
	private ImageView ivPlayState;
	private TextView tvAudioDuration;
	/**
	 * Runs from 0 to getDuration(). Its progress is the shared audio position, and the chart works
	 * with that value divided by 1000.
	 */
	SeekBar mSeekbar;

	private LinearLayout againLL;
	private LinearLayout completeLL;
	private TextView againTV;

	TextView tvAudioCurrentPos;

	/**
	 * 状态
	 */
	int playState;

	FetalHeartRateDetailsChart mFetalHeartRateDetialChart;

	MeasureActivity mActivity;
	private ContactPerson cp;
	/**
	 * Replaced in onActivityCreated by the record from the arguments; this empty instance only
	 * covers use before that.
	 */
	FetalHeart mFetalHeart = new FetalHeart();
	private headSetBroadcast receiver;
	private AudioManager am;
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// A host that is not a MeasureActivity fails here with ClassCastException.
		mActivity = (MeasureActivity) activity;
		controller = new FetalHeartResultController();
		// Starts the polling thread; see its comment on attaching the same instance twice.
		mThread.start();
		// 监听耳机
		if (receiver == null) {
			receiver = new headSetBroadcast();
			IntentFilter headsetfilter = new IntentFilter(
					Intent.ACTION_HEADSET_PLUG);
			getActivity().registerReceiver(receiver, headsetfilter);
		}
		am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);  
		// Communication mode stays on for the fragment's life and is set back to normal in
		// onDestroy.
		am.setMode(AudioManager.MODE_IN_COMMUNICATION); 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be present, carrying the record under FetalHeart's class name. If that
		// record is null, none of the views below are filled.
		mFetalHeart = (FetalHeart) getArguments().getSerializable(FetalHeart.class.getName());
		if(mFetalHeart!=null){
			tvAvgHeart.setText(mFetalHeart.getAvgFetalDisplay(getActivity()));
			fillView();
			regisiterEvent();
			initFetalHeartChart();
			String display = getResources().getString(R.string.no_value);
			List<Integer> otherData = mFetalHeart.getPackFetalHeartRate();
			if (otherData != null) {
				if (otherData.size() > 0) {
					// Each packed entry holds one value in the upper 16 bits and the rate in the
					// lower 16. For example 0x0000008C gives hr 0 and fhr 140, so "140" is shown;
					// a non-zero upper part or a zero rate leaves the no-value text.
					int hr = otherData.get(0) >> 16;
					int fhr = otherData.get(0) & 0xffff;
					if (hr == 0 && fhr != 0)
						display = String.valueOf(fhr);
				}

			}
			tvHeartRate.setText(display);
			// The span is cut to whole thousands by integer division; for example a span of 899500
			// divides to 899, which already opens the dialog.
			if(((mFetalHeart.getRecordEndTime()-mFetalHeart.getRecordBeginTime())/1000) >= 899L){
				RefuseMeausreFetalDialogActivity.CallMe(getActivity(), RefuseMeausreFetalDialogActivity.MAX_MEASURE_DURATION);
			}
		}
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar != null) {
			android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			View customView = LayoutInflater.from(getActivity()).inflate(
					com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
			TextView customTitle = ((TextView) customView
					.findViewById(com.sellarel.profile.R.id.actionbar_title));
			customTitle.setText(mActivity.getPerson().getDisplayName());
			ImageButton customLeft = (ImageButton) customView
					.findViewById(com.sellarel.profile.R.id.actionbar_left);
			customLeft.setImageResource(R.drawable.personalinformationview_ic_cancel);
			customLeft.setOnClickListener(this);
			actionBar.setCustomView(customView, params);
			actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			// Clears the toolbar's content insets so the custom bar fills its width. This is only
			// done once the custom view has a parent, which is cast to Toolbar.
			if (actionBar.getCustomView()!=null
					&&actionBar.getCustomView().getParent()!=null) {
				Toolbar parent = (Toolbar) actionBar.getCustomView()
						.getParent();
				parent.setContentInsetsAbsolute(0, 0);
			} 
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mContentView = inflater.inflate(R.layout.fragment_fhr_result,
				container, false);
		// The person is kept for saving the record and for handing to the detail screen.
		cp = mActivity.getPerson();
		initActionBar();
		completeLL = (LinearLayout) mContentView
				.findViewById(R.id.measure_bottom_completeLL);
		againLL = (LinearLayout) mContentView
				.findViewById(R.id.measure_bottom_againLL);
		againTV = (TextView) mContentView
				.findViewById(R.id.measure_bottom_againTV);

		tvHeartRate = (TextView) mContentView
				.findViewById(R.id.tv_fhr_heart_rate);
		cetRemark = (CleanableEditText) mContentView
				.findViewById(R.id.ce_fhr_remark);
		tvAvgHeart = (TextView) mContentView
				.findViewById(R.id.tv_fhr_avg_heart_rate);
		fetalHeartRateView = (FrameLayout) mContentView
				.findViewById(R.id.dynamic_polyline);
		ivPlayState = (ImageView) mContentView.findViewById(R.id.playback_btn);
		mSeekbar = (SeekBar) mContentView.findViewById(R.id.playback_seek);
		tvAudioCurrentPos = (TextView) mContentView
				.findViewById(R.id.playback_current_time);
		tvAudioDuration = (TextView) mContentView
				.findViewById(R.id.playback_total_time);
		tagVLabels = (TagView) mContentView.findViewById(R.id.tagv_fh);
		postLabels();
		regisiterEvent();
		return mContentView;
	}

	/**
	 * Requests the tags under the key "fh" and adds them to the tag view when they arrive. The
	 * result is dropped if the activity is gone or finishing by then, and it is cast to a raw List
	 * without checks.
	 */
	private void postLabels() {
		LabelingController controller = new LabelingController();
		controller.getTag("fh", new ITaskCallback() {
			@Override
			public void onComplete(int mode, Object result) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				List labels = (List) result;
				tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(labels));
			}
		});
	}

	/**
	 * Receives positions from mThread in msg.what. Setting the progress fires the seekbar
	 * listener, which then moves the chart and the time label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after detaching, so they are dropped then.
			if (isDetached()) {
				return;
			}
			mSeekbar.setProgress(msg.what);
		}
	};

	private void initFetalHeartChart() {
		mFetalHeartRateDetialChart = new FetalHeartRateDetailsChart(
				getActivity());
		mFetalHeartRateDetialChart.setJustSeries(false);
		mFetalHeartRateDetialChart.setList(mFetalHeart.getPackFetalHeartRate());
		GraphicalView graphicalView = mFetalHeartRateDetialChart.getView();
		graphicalView.addSlideListener(new IDetectedSlideListener() {

			// 滑动图表的时候，如果在播放，则停止
			@Override
			public void startSlide(IDetectedSlideListener.Orientation orientation) {
				// Remembers the state so finish() resumes only if audio was in state 2 when the
				// slide began.
				playState = getPlayState();
				if (playState == 2) {
					pause();
					refreshPlayButton();
				}
			}

			@Override
			public void finish() {

				// 滑动图表的的时候触发 如果之前是播放状态，则继续播放
				if (playState == 2) {
					play();
					refreshPlayButton();
				}

				// 同时跳转到相应的位置.
				if (mSeekbar.getProgress() >= 0) {
					seekTo(mSeekbar.getProgress());
				}

			}
		});
		fetalHeartRateView.addView(graphicalView);
		mFetalHeartRateDetialChart
				.addOnCurrentValueListener(new FetalHeartRateDetailsChart.OnCurrentValueListener() {

					@Override
					public void currentValue(int mCurValue) {
						// The rate label updates only while the fragment is attached and visible.
						if(getActivity()!=null&&isVisible()){
							tvHeartRate.setText(mFetalHeart.getValueDislay(
									getActivity(), Integer.valueOf(mCurValue)));
						}
					}
					@Override
					public void currentProgress(int mCurProgress) {
						// With no audio path, the chart position is not pushed to the seekbar.
						// Otherwise chart position 12 becomes progress 12000; since this change is
						// not from the user it does not seek, and the seek happens in the slide's
						// finish().
						if(mFetalHeart.getWavAddress()!=null&&!mFetalHeart.getWavAddress().equals("")){
							mSeekbar.setProgress(mCurProgress * 1000);
						}
						
					}
				});
	}

	/**
	 * While the fragment is visible and playing, this posts the current position to the handler as
	 * msg.what about every 50 ms; it looks every 50 ms whether it is visible or not, until onDestroy
	 * interrupts it. It is started in onAttach, so a second attach of the same instance would throw
	 * IllegalThreadStateException.
	 */
	private Thread mThread = new Thread() {
		@Override
		public void run() {
			while (true) {
				if (isVisible()) {
					if (getPlayState() == 2) {
						if (handler == null) {
							continue;
						}
						Message message = handler.obtainMessage();
						message.what = getCurPosition();
						message.sendToTarget();
					}
				}
				try {
					sleep(50);
				} catch (InterruptedException e) {
					return;
				}

			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Undoes onAttach: unregisters the headset receiver, restores normal audio mode and
		// interrupts the polling thread, whose sleep turns the interrupt into a return.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		CloudApplication.isFetalHeartMeasuring = false;
		am.setMode(AudioManager.MODE_NORMAL); 
		mThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onDeleteFromUser() {
		super.onDeleteFromUser();
		deleteAction();
	}

	/**
	 * Called on going back, on remeasuring and when the base class reports deletion by the user.
	 */
	private void deleteAction() {
		Log.d(getClass().getSimpleName(), ">>>#用户返回或者重测，删除原先保存的数据");
		controller.deleteItem(mFetalHeart);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			popBackStack();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			this.playVoiceImpl();
			break;
		case R.id.playback_btn:
			// Outside developer mode, playback needs an audio path that is non-empty and contains
			// a dot; otherwise an error dialog is shown and nothing plays.
			if (!Config.isDeveloperMode&&(mFetalHeart.getWavAddress() == null||mFetalHeart.getWavAddress().equals("")||!mFetalHeart.getWavAddress().contains("."))) {
				ErrorDialogUtil.showErrorDialog(getActivity(),
						13, 11305,true);
			} else {
				// State 2 pauses and states 1 and 3 resume. Any other state is prepared first,
				// then played, and the icon then follows the new state.
				if (getPlayState() == 2) {
					pause();
				} else if (getPlayState() == 1
						|| getPlayState() == 3) {
					play();
				} else {
					prepared();
					play();
				}
				refreshPlayButton();
			}
			break;
		case R.id.measure_bottom_againLL:
			// The record is deleted before leaving. The measure screen opens again unless
			// handleMessage has seen a disconnect, in which case the connect screen opens.
			deleteAction();
			if (!isDisconnected) {
				mActivity.renderMeasureFragment(null);
			} else {
				mActivity.renderConnectFragment(null);
			}
			break;
		case R.id.measure_bottom_completeLL:
			//防止快速点击2次，进载导致提交2笔记录
			MultiClickUtil.doFilterMultiClick("ft_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {
				@Override
				public void onValidEventRunning() {
					completeMeasure();
				}
			});
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void refreshPlayButton(boolean isVideo) {
		if (isVideo) {
			ivPlayState
					.setBackgroundResource(R.drawable.btn_fhr_start);
		} else {
			ivPlayState
					.setBackgroundResource(R.drawable.ic_fhr_stop);
		}

	}

	@SuppressWarnings("deprecation")
	final void refreshPlayButton() {
		switch (getPlayState()) {
		case 2:
			ivPlayState
					.setBackgroundResource(R.drawable.ic_fhr_stop);
			break;
		default:
			ivPlayState
					.setBackgroundResource(R.drawable.btn_fhr_start);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the icon to start without pausing playback here.
		refreshPlayButton(true);
	}

	@Override
	public void OnServiceConnectComplete() {
		// Sets play mode 1 and loads the record's audio path as the single media item, then sizes
		// the seekbar to the duration and resets it to zero.
		this.setPlayMode(1);
		this.setVoiceMaterial(initVoiceMaterial());

		mSeekbar.setMax(getDuration());
		mSeekbar.setClickable(false);
		mSeekbar.setProgress(0);
		tvAudioDuration.setText(TimeUtils.formatDuration(getDuration()));
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags seek the audio; progress set by the handler or the chart just
				// moves the chart and the label. For example, progress 12500 redraws the chart at
				// 12 and formats 12500 for the label.
				if (fromUser) {
					seekTo(progress);
				}

				seekBar.setProgress(progress);

				if (mFetalHeartRateDetialChart != null) {
					mFetalHeartRateDetialChart.updateChartView(progress / 1000);
				}

				tvAudioCurrentPos.setText(TimeUtils.formatDuration(progress));
			}
		});
	}

	@Override
	protected List<Media> initVoiceMaterial() {

		List<Media> list = new ArrayList<Media>();
		Media media = new Media();
		media.setRawPath(mFetalHeart.getWavAddress());
		list.add(media);
		return list;
	}

	@Override
	public void onPrepared() {
		super.onPrepared();

		// Seekbar and duration are refreshed only while visible; otherwise they keep the values
		// set in OnServiceConnectComplete.
		if (isVisible()) {
			mSeekbar.setMax(getDuration());
			mSeekbar.setClickable(false);
			mSeekbar.setProgress(0);
			tvAudioDuration.setText(TimeUtils.formatDuration(getDuration()));
			refreshPlayButton();
		}
	}

	@Override
	public void onComplete() {
		super.onComplete();
		// On completion and on error alike, the position label and seekbar return to zero and the
		// icon returns to start.
		if (isDetached()) {
			return;
		}
		tvAudioCurrentPos.setText(TimeUtils.formatDuration(0));
		mSeekbar.setProgress(0);
		refreshPlayButton(true);
	}

	@Override
	public void onError() {
		super.onError();
		if (isDetached()) {
			return;
		}
		tvAudioCurrentPos.setText(TimeUtils.formatDuration(0));
		mSeekbar.setProgress(0);
		refreshPlayButton(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		refreshPlayButton(true);
	}
	/**
	 * Set once a disconnect message arrives and never cleared; it decides which screen remeasuring
	 * opens.
	 */
	private boolean isDisconnected = false;
	@Override
	public void handleMessage(Message msg) {

		Log.d(getClass().getSimpleName(), ">>>#the result of fetal heart:"
				+ msg.what + "--" + msg.obj);

		// Only what 512 with arg1 1007 is acted on; every other message is only logged.
		switch (msg.what) {
		case 512: {

			switch (msg.arg1) {
			// 断开连接
			case 1007: {
				isDisconnected = true;
			}
			break;
		}
		break;
		}

		default:
			break;
		}
	}

	final void completeMeasure() {
		// Builds the remark from the checked tag texts, each followed by a space, then adds the
		// trimmed free text. For example, tags "A" and "B" with text " x " give "A B x".
		Iterator iterator = tagVLabels.getCheckTags().iterator();
		String remark = "";
		while (iterator.hasNext()) {
			remark = remark + ((Tag) iterator.next()).text + " ";
		}
		if (!TextUtils.isEmpty(cetRemark.getText().toString().trim())) {
			remark = remark + cetRemark.getText().toString().trim();
		}
		// A result of 1 shows a too-long toast and saves nothing; any other result stores the
		// remark with its trailing space trimmed.
		int ret = LabelUtil.checkLabelLen(remark);
		if (ret == 1) {
			Toast.makeText(getContext(), R.string.tag_font_too_many, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			mFetalHeart.setReadme(remark.trim());
		}
		// The current account is attached to the controller right before the record is saved.
		controller.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
		controller.saveRecord(cp, mFetalHeart,
				new ITaskCallback() {

					@Override
					public void onComplete(int mode, Object result) {
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}
						switch (mode) {
						// 11615 (own record) opens the detail screen; 11616 (a contact's record)
						// opens it too and says the other's measuring is done; 11613 shows an error
						// toast. Other modes are ignored.
						case 11615:
							jump2ResultDetail(mFetalHeart.getMeasureUID());
							break;
						case 11616:
							jump2ResultDetail(mFetalHeart.getMeasureUID());
							ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
							break;
						case 11613:
							ErrorDialogUtil.showErrorToast(mActivity, 13,
									11451);
							break;
						default:
							break;
						}

					}

				});
		// The host is closed right after saveRecord is issued, not from its callback. The
		// callback's guard therefore returns early if the activity is already gone or finishing.
		mActivity.close();
	}

	final void jump2ResultDetail(String measureUID) {
		// Playback stops and the person is stored under "key_cp" before the detail screen opens
		// for the FH device; this activity then finishes.
		stop();
		TemporaryData.save("key_cp", cp);
		CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FH)
				.toSingleDetail(getActivity(), measureUID, false);
		getActivity().finish();
	}

	@SuppressWarnings("deprecation")
	private void fillView() {
		// The button reads "remeasure" for measured records and "reinput" otherwise.
		if (mActivity.getMeasureProxy().isMeasureType()) {
			againTV.setText(getString(R.string.remeasure));
		} else {
			againTV.setText(getString(R.string.reinput));
		}
	}

	/**
	 * Called from both onCreateView and onActivityCreated; the second call sets the same listeners
	 * again.
	 */
	private void regisiterEvent() {
		completeLL.setOnClickListener(this);
		againLL.setOnClickListener(this);
		ivPlayState.setOnClickListener(this);
		tagVLabels.setOnTagClickListener(this);
	}

	@Override
	public void popBackStack() {
		deleteAction();
		getActivity().finish();
	}
	
	private class headSetBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
				// Unplugged (state 0) and plugged (state 1) both turn the speakerphone on, so
				// output goes to the speaker either way.
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {  
		            if  (intent.getIntExtra("state" , 0 )==0) {  
		                am.setSpeakerphoneOn(true );  
		            }  
		            else  if  (intent.getIntExtra("state" , 0 )==1){  
		                am.setSpeakerphoneOn(true );  
		            }  
		        }  
			
		}
		
	}
	@Override
	public boolean onTagClick(Tag tag, int position) {
		// Toggles the tag's checked state, which completeMeasure reads through getCheckTags;
		// returning true reports the click as handled.
		tag.toggle();
		return true;
	}
}
