/*
 * Drives the device-connection stage of an ECG measurement as a small state machine held in
 * connectState: 0 waits for the recorder, 1 asks the user to place the electrodes, 2 asks them to
 * wear the carrier, and 3 hands control to the measuring screen. updateConnectState redraws the
 * screen for the current stage and is called from onCreateView, from button clicks, from the
 * password dialog and from messages delivered by the base class. Those messages also open and
 * close the device-picker dialog, report recorder status and show recorder errors. Error popups
 * share one dialog field, and isError stops them from stacking.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgPerson;
import com.sellarel.cloud.measure.electrocardiogram.widget.SampleDialog;
import com.sellarel.framework.Config;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

import java.util.Arrays;
import java.util.Date;

/**
 * 设备连接中
 * 
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class EcgConnectFragment extends EcgBluetoothFragment implements View.OnClickListener
{
	/**
	 * Tag under which showDialog adds each SampleDialog and removeDialog later finds it, so both
	 * must use this same value.
	 */
	private static String mDialogTag = "dialog";

	private LayoutInflater inflater;
	private View layout;
	private View view;

	private TextView tvPrompt;
	private Button btnStart;
	private CheckBox checkShare;
	private TextView tvSet;
	private TextView tvSetex;
	private TextView tvDebug;
	Dialog dialog;
	private Dialog passwordDialog;
	ImageView imgPrompt;
	private ViewFlipper flagIV;
	private LinearLayout llConnImg;
	private ImageButton rightButton;
	private Dialog mDevListDialog = null;
	private ListView mDeviceListView = null;
	private String[] mList = null;
	private ShowDeviceAdapter deviceAdapter;

	/**
	 * Static, so every instance shares the value within the process. onAttach and onDetach reset
	 * it to 0, and onCreateView restores it from the fragment arguments that onDestroyView wrote.
	 */
	private static int connectState = 0;
	/**
	 * Set by showPopupWindow and cleared only by the error dialog's restart callback; while it is
	 * set, further connect, disconnect and not-found events show a toast but no new popup.
	 */
	boolean isError;
	MeasureActivity attachActivity;// 这里强转为了MeasureActivity,配合相关功能,请注意！
	/**
	 * True while the personal-info dialog is open, which stops stage 3 from moving on to the
	 * measuring screen.
	 */
	boolean mbIsFillingInfo = false;

	/**
	 * Index of the next wear-guide frame to show; it wraps around modulo mWearResId.length.
	 */
	int mIndex;
	boolean mbAnimating;
	private int TIME = 3000;

	/**
	 * Frames cycled by mHandler while mbAnimating is set, during stage 0.
	 */
	int[] mWearResId = { R.drawable.ecg_guide1, R.drawable.ecg_guide2, R.drawable.ecg_guide3,
			R.drawable.ecg_guide4, R.drawable.ecg_guide5, R.drawable.ecg_guide6, R.drawable.ecg_guide7 };

	/**
	 * Frames loaded into flagIV in onActivityCreated and flipped every 500 ms.
	 */
	private int[] resId = { R.drawable.guideview_connection_01, R.drawable.guideview_connection_02,
			R.drawable.guideview_connection_03 };

	// cycles the wearing guide images while mbAnimating is set
	Handler mHandler = new Handler()
	{
		// Each message shows one frame and posts the next message 800 ms later, so a single
		// message keeps the loop running. Clearing mbAnimating ends the loop at the next tick.
		// Example: with 7 frames, mIndex 6 shows the last frame and then wraps to 0.
		@Override
		public void handleMessage(Message msg)
		{
			if (mbAnimating)
			{
				imgPrompt.setImageResource(mWearResId[mIndex]);
				mIndex = (mIndex + 1) % mWearResId.length;
				mHandler.sendEmptyMessageDelayed(0, 800);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a MeasureActivity; any other activity makes this cast throw
		// ClassCastException.
		attachActivity = (MeasureActivity) activity;
		connectState = 0;
	}

	@Override
	public void onDetach()
	{
		attachActivity = null;
		connectState = 0;
		super.onDetach();
	}

	@Override
	protected void initActionBar()
	{

		// Builds a custom action bar with the person's display name as the title, a cancel button
		// on the left and a settings button on the right. The settings button starts hidden and is
		// shown by updateConnectState for each stage.
		final ActionBar ab = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams customactionBar = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View actionBarView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_iv);

		TextView actionbarTitle = (TextView) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		String personName = attachActivity.getPerson().getDisplayName();
		actionbarTitle.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		actionbarTitle.setText(personName == null ? "" : personName);

		ImageButton actionbarLeftImg = (ImageButton) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		actionbarLeftImg.setImageResource(R.drawable.personalinformationview_ic_cancel);
		actionbarLeftImg.setOnClickListener(this);

		LinearLayout relativeLayout = (LinearLayout) actionBarView.findViewById(com.sellarel.profile.R.id.ll_action_title);
		relativeLayout.setOnClickListener(this);

		rightButton = (ImageButton) actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_right);
		rightButton.setImageResource(R.drawable.setting_view_navibar_ic_setting_highlight);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		ab.setCustomView(actionBarView, customactionBar);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar insets lets the custom view use the full width. The cast assumes the
		// custom view's parent is a Toolbar.
		if (ab.getCustomView() != null && ab.getCustomView().getParent() != null)
		{
			((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onDestroyView()
	{
		// Stores the stage in the arguments so that onCreateView, when the view is rebuilt for the
		// same fragment, resumes that stage instead of starting over.
		Bundle args = getArguments();
		if (args != null)
		{
			args.putInt("connect_state", connectState);
		}
		if (imgPrompt != null)
		{
			mHandler.removeCallbacks(null);
			// Drops the pending frame message so the animation loop cannot touch imgPrompt after
			// it is set to null below.
			mHandler.removeMessages(0);
			imgPrompt.clearAnimation();
			imgPrompt = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("connect_state", connectState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The steps run in order for a reason. The stage is restored before updateConnectState
		// reads it. initActionBar creates rightButton before importData and updateConnectState use
		// it. Every view is looked up before anything changes its state.
		super.onCreateView(inflater, container, savedInstanceState);
		mEcgRecordController.setProxyPerson(attachActivity.getPerson());
		test("onCreateView");

		// retrieve instance state
		Bundle args = getArguments();
		if (args != null)
		{
			connectState = args.getInt("connect_state");
		}

		initActionBar();

		// bind layout
		this.view = inflater.inflate(R.layout.fragment_ecg_connect, container, false);

		// find views
		tvPrompt = (TextView) this.view.findViewById(R.id.text_measure);
		imgPrompt = (ImageView) this.view.findViewById(R.id.img_measure);
		btnStart = (Button) this.view.findViewById(R.id.btn_measure);
		checkShare = (CheckBox) this.view.findViewById(R.id.check_share);
		tvSet = (TextView) this.view.findViewById(R.id.text_set);
		flagIV = (ViewFlipper) view.findViewById(R.id.pressure_connect_flag_iv);
		tvSetex = (TextView) this.view.findViewById(R.id.text_explanationset);
		tvDebug = (TextView) this.view.findViewById(R.id.text_debug);
		llConnImg = (LinearLayout) view.findViewById(R.id.ll_conn_img);
		checkShare.setVisibility(View.GONE);
		btnStart.setOnClickListener(this);
		tvSet.setOnClickListener(this);
		tvSetex.setOnClickListener(this);

		// 初始化ECG参数
		initChannel();

		// Starts with the explanation link visible; updateConnectState below sets the final
		// visibility for the restored stage.
		importData(false);

		// A Bluetooth error here calls showPopupWindow, which resets the stage to 0 and redraws.
		// updateConnectState then runs again with the result.
		updateViewByBluetoothState();

		updateConnectState();

		// nothing else opens the recorder: search for it unless it is still connected (posted, so
		// that MeasureHelper's service is bound)
		view.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mEcgMonitor != null && mEcgMonitor.getStatus() == EcgMonitor.STATE_DISCONNECTED)
				{
					mEcgMonitor.open(null);
				}
			}
		});

		// Sets the monitor's age code only after the views exist, using the same person shown in
		// the action bar.
		initPerson();
		return view;
	}

	/**
	 * Applies the electrode-pole and channel settings stored in ElectroCardioGramModule. When the
	 * user confirms a start, showStartMeasureDialog overrides both with values from shared
	 * preferences.
	 */
	private void initChannel()
	{
		EcgMonitor.setUseChannel(ElectroCardioGramModule.getElectricPoleTeye());
		int channelType = ElectroCardioGramModule.getChannelType();
		EcgMonitor.getInstance().setViewChannel(channelType);
	}

	/**
	 * Maps the contact's age to a code for EcgMonitor.setAge. No contact gives 1. A missing age
	 * counts as 25 and gives 1. An age of 0 or less gives 3, ages 1 to 13 give 2, and 14 or more
	 * give 1. Example: age 10 gives code 2.
	 */
	private void initPerson()
	{
		ContactPerson cp = attachActivity.getPerson();
		if (cp == null)// 没有数据
		{
			EcgMonitor.getInstance();
			EcgMonitor.setAge(1);
			return;
		}
		int age;
		if (cp.getAge() != null)
		{
			age = cp.getAge();
		}
		else
		{
			age = 25;
		}
		if (age <= 0)
		{
			EcgMonitor.getInstance();
			EcgMonitor.setAge(3);
		}
		else if (age < 14)
		{
			EcgMonitor.getInstance();
			EcgMonitor.setAge(2);
		}
		else
		{
			EcgMonitor.getInstance();
			EcgMonitor.setAge(1);
		}
	}

	/**
	 * Returns whole days elapsed since bootTime; integer division truncates toward zero, so 36
	 * hours gives 1 and a time in the future gives 0 or a negative count.
	 */
	public int getIntervalDays(Date bootTime)
	{

		long t2 = bootTime.getTime();
		long t1 = System.currentTimeMillis();

		return (int) ((t1 - t2) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Both branches hide rightButton. true also hides the explanation link and enables the start
	 * button; false only shows the link and leaves the button as it is.
	 */
	private void importData(boolean startEnabled)
	{
		if (startEnabled)
		{
			rightButton.setVisibility(View.GONE);
			tvSetex.setVisibility(View.GONE);
			btnStart.setEnabled(true);

		}
		else
		{
			rightButton.setVisibility(View.GONE);
			tvSetex.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		/**
		 * 使用viewflipper实现的图片播放器
		 */
		for (int i = 0; i < resId.length; i++)
		{
			// Adds one ImageView per connection frame. Each call appends to flagIV, which is a new
			// view whenever onCreateView inflates the layout.
			flagIV.addView(getImageView(resId[i]));
		}
		flagIV.setFlipInterval(500);
		flagIV.startFlipping();
	}

	private ImageView getImageView(int resId)
	{
		ImageView imageView = new ImageView(getActivity());
		imageView.setBackgroundResource(resId);
		return imageView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	/**
	 * A recorder that is already connected promotes stage 0 (or below) straight to stage 1, so
	 * returning to this screen skips the waiting animation.
	 */
	final void updateConnectState()
	{
		if (EcgMonitor.getInstance().getStatus() == EcgMonitor.STATE_MONITORED && connectState <= 0)
		{
			connectState = 1;
		}

		switch (connectState)
		{
			case 0:// unready,(unconnected to device)
				// content:请打开设备开关
				mbAnimating = true;
				// Removing any pending frame first keeps a single animation chain; without it,
				// each redraw in stage 0 would start another chain and speed up the cycling.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessage(0);
				btnStart.setText("开始");
				importData(false);
				llConnImg.setVisibility(View.VISIBLE);
				btnStart.setEnabled(false);
				checkShare.setVisibility(View.GONE);
				tvSet.setText("");
				tvSetex.setVisibility(View.GONE);
				tvPrompt.setText("(请打开设备开关)");
				rightButton.setVisibility(View.VISIBLE);
				break;
			case 1:// ready(connected to device but not give electric slice)
				hideDeviceList();

				// The device name comes from the picker's adapter, so it is null if the picker was
				// never built; the controller receives that null as is.
				String name = deviceAdapter == null ? null : deviceAdapter.getConnectDevice();

				// In product-designer mode, a device without a saved password opens the password
				// prompt. The screen still moves on to stage 1 underneath it.
				if (!mEcgRecordController.isPasswordSaved(name) && Config.isProductDesignerMode)
				{
					showPasswordDialog(name);
				}

				mbAnimating = false;
				// Clearing mbAnimating stops the frame loop at its next tick, and this fixed image
				// replaces the guide frames.
				imgPrompt.setImageResource(R.drawable.ecg_location_description);
				tvPrompt.setText("如图所示在身上贴好电极片");
				btnStart.setText("下一步");
				tvSetex.setVisibility(View.VISIBLE);
				btnStart.setEnabled(true);
				flagIV.stopFlipping();
				rightButton.setVisibility(View.VISIBLE);
				tvSetex.setText(" 电极片使用说明");
				// setFlags replaces all of the paint's flags, leaving only the underline flag set.
				tvSetex.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				llConnImg.setVisibility(View.GONE);
				break;
			case 2:// unready(not give electric slice permission)
				hideDeviceList();
				llConnImg.setVisibility(View.GONE);
				checkShare.setVisibility(View.GONE);
				tvSet.setVisibility(View.GONE);
				mbAnimating = false;
				imgPrompt.setImageResource(R.drawable.ecg_wear_start);
				tvSetex.setVisibility(View.GONE);
				tvPrompt.setText("如图佩戴载具,\n将对应电极扣在电极片上");
				rightButton.setVisibility(View.VISIBLE);
				btnStart.setEnabled(true);
				btnStart.setText("开始");
				break;
			case 3:// ready(give electric slice permission)
				String name1 = deviceAdapter == null ? null : deviceAdapter.getConnectDevice();

				// Unlike stage 1, a missing password here stops the hand-off; the dialog's confirm
				// button calls updateConnectState again once a valid password is saved.
				if (!mEcgRecordController.isPasswordSaved(name1) && Config.isProductDesignerMode)
				{
					showPasswordDialog(name1);
					break;
				}

				if (!mbIsFillingInfo)
				{
					// Detaches this fragment from monitor results before handing over, so the
					// measuring screen alone receives them.
					mEcgMonitor.removeResultListener(this);
					test("toEcgMeasure");
					attachActivity.toEcgMeasure(this);
				}
				break;
		}
	}

	private void test(String msg)
	{
		// Prints the marker-prefixed text to standard output, used to trace lifecycle steps.
		System.out.println("<<>>#" + msg);
	}

	private void showPasswordDialog(final String name)
	{
		// Opens only when no password dialog is showing, so repeated calls to updateConnectState
		// do not stack prompts.
		if (passwordDialog == null || !passwordDialog.isShowing())
		{
			final EditText etPassword = new EditText(attachActivity);
			etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			passwordDialog = new AlertDialog.Builder(attachActivity).setTitle("请输入设备密码:")
					.setIcon(android.R.drawable.ic_dialog_info).setView(etPassword)
					.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							String password = etPassword.getText().toString();

							// On a valid password it is saved and the stage is redrawn; the next
							// redraw finds the password saved and does not prompt again. On an
							// invalid one the field is cleared.
							if (mEcgRecordController.isPasswordValid(name, password))
							{
								mEcgRecordController.savePassword(name, password);
								// disMissDialog closes the shared error dialog, not
								// passwordDialog.
								disMissDialog();
								updateConnectState();
							}
							else
							{
								Toast.makeText(attachActivity, "请重新输入...", Toast.LENGTH_SHORT).show();
								etPassword.setText("");
							}

						}
					}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// popBackStack here finishes the whole hosting activity.
							popBackStack();
						}
					}).show();
		}

	}

	private void showStartMeasureDialog()
	{
		// Shows the user-agreement dialog. Confirming it configures and starts measuring, and
		// cancelling only removes the dialog.
		View view = LayoutInflater.from(attachActivity).inflate(R.layout.dialog_user_agreement, null);
		showDialog(view, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
				R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, Gravity.CENTER);
		Button cancleBtn = (Button) view.findViewById(R.id.left_btn);
		Button submitBtn = (Button) view.findViewById(R.id.right_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EcgConnectFragment.removeDialog(getActivity());
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EcgConnectFragment.removeDialog(getActivity());

				// Measuring only starts once connected: in bluetooth_state 2, or with the recorder
				// still connected from before. Otherwise the confirm button only closes the dialog.
				if (attachActivity.bluetooth_state == 2 || mEcgMonitor.getStatus() == EcgMonitor.STATE_MONITORED)
				{
					CloudApplication appData = CloudApplication.getInstance();
					SharedPreferences sp = appData.getSharedPreferences("EcgMeasureConfigure",
							Context.MODE_PRIVATE);

					// Reads the electrode and channel indices saved under EcgMeasureConfigure;
					// each defaults to 0 when absent.
					int tvElectrode = sp.getInt("tvElectrode", 0);
					int tvAisle = sp.getInt("tvAisle", 0);

					EcgMonitor mEcgMonitor = EcgMonitor.getInstance();
					EcgMonitor.setUserMeasureMode(true);
					// Converts the stored indices into monitor values. Electrode index 0 becomes
					// pole setting 3 and index 1 becomes 2; channel index 0 becomes view channel
					// 1.
					EcgMonitor.setUseChannel(3 - tvElectrode);
					mEcgMonitor.setViewChannel(tvAisle + 1);

					// A non-zero result from measure() is treated as an error code and shown by
					// receiverMonitorFail.
					int ret = mEcgMonitor.measure();
					if (ret != 0)
					{
						receiverMonitorFail(ret);
					}
				}
			}
		});
	}

	/**
	 * Copies the contact into the EcgPerson singleton and passes it to the monitor. A missing
	 * contact gives "unknown" with all numbers 0, and a missing name or value falls back to
	 * "unknown" or 0.
	 */
	private void setPerson()
	{

		EcgPerson pcg = EcgPerson.getInstance();
		ContactPerson cp = attachActivity.getPerson();
		if (cp == null)
		{
			pcg.name = "unknown";
			pcg.age = 0;
			pcg.height = 0;
			pcg.weight = 0;
		}
		else
		{
			String name = cp.getDisplayName();
			if (name == null)
			{
				name = "unknown";
			}

			int age = 0;
			if (cp.getAge() != null)
			{
				age = cp.getAge();
			}

			float height = 0;
			if (cp.getHeight() != null)
			{
				// Height and weight are stored as text; text that is not a number makes parseFloat
				// throw NumberFormatException.
				height = Float.parseFloat(cp.getHeight());
			}

			float weight = 0;
			if (cp.getWeight() != null)
			{
				weight = Float.parseFloat(cp.getWeight());
			}
			pcg.name = name;
			pcg.age = (byte) age;
			// byteValue narrows through int, so values above 127 wrap. Example: height 175.5
			// becomes 175 and then the byte -81.
			pcg.height = ((Float) height).byteValue();
			pcg.weight = ((Float) weight).byteValue();
		}
		mEcgMonitor.setPerson(pcg);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case com.sellarel.profile.R.id.actionbar_left:
				popBackStack();
				break;
			case com.sellarel.profile.R.id.actionbar_right:
				attachActivity.toEcgDectet(this);
				break;
			case R.id.text_explanationset:
				new ExplanationsetDialog(getActivity()).show();
				break;
			// In stages 0 and 1 the button advances one stage; for example, 1 moves to 2, the wear
			// screen. From stage 2 on, it fills in the person and asks for agreement before
			// measuring.
			case R.id.btn_measure:
				if (connectState <= 1)
				{
					connectState++;
					updateConnectState();
				}
				else
				{
					setPerson();
					showStartMeasureDialog();
				}
				break;
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		// The base class handles the message first. Everything below is skipped while the fragment
		// is not visible, so hidden instances do not redraw or open dialogs.
		super.handleMessage(msg);
		if (!isVisible()) // if is not visible,return,stop here,do any affects
		{
			return;
		}
		System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1 + ",arg2 = " + msg.arg2 + ",obj = "
				+ msg.obj);

		switch (msg.what)
		{
			// Codes 256, 257 and 258 show, refresh and hide the device picker.
			case 256:
				showDeviceList();
				break;
			case 257:
				updateDeviceList();
				break;
			case 258:
				hideDeviceList();
				break;
			// arg1 carries the recorder status. Monitoring moves to stage 3, which hands off to
			// the measuring screen. Connected returns to stage 1. Any other status is re-read from
			// the activity's Bluetooth state.
			case 512:
			{
				switch (msg.arg1)
				{
					case EcgMonitor.STATE_MONITORING:
					{
						connectState = 3;
						updateConnectState();
						break;
					}
					case EcgMonitor.STATE_MONITORED:
					{
						connectState = 1;
						updateConnectState();
						break;
					}
					default:
					{
						updateViewByBluetoothState();
						break;
					}
				}
				break;
			}
			case 514:
			{
				// arg1 carries a recorder command, and getCommandId extracts its id. Ids 40 to 42
				// open error popups that also reset the stage to 0, and id 54 redraws the current
				// stage.
				switch (EcgMonitor.getCommandId(msg.arg1))
				{
					// 打印设备调试信息
					case -1:
					{
						if (Config.isDeveloperMode)
						{
							byte[] message = (byte[]) msg.obj;
							// Decodes the debug bytes with the platform default charset.
							String value = new String(message);
							tvDebug.setText(value);
						}
						break;
					}
					case 40:
					{
						showPopupWindow("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
						break;
					}
					case 41:
					{
						showPopupWindow("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
						break;
					}
					case 42:
					{
						showPopupWindow("心电仪错误", "心电仪无响应，请尝试重启心电仪");
						break;
					}
					case 54:
					{
						updateConnectState();
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void popBackStack()
	{
		// Leaving this step leaves the whole measurement: the activity is finished instead of a
		// fragment being popped.
		attachActivity.finish();

	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	private SampleDialog showDialog(View customView, int enter, int exit, int enter_pop, int exit_pop, int gravity)
	{
		// The custom view's context must be a FragmentActivity. The dialog goes through the
		// platform FragmentManager, with the given enter and exit animations, under mDialogTag.
		final FragmentActivity activity = (FragmentActivity) customView.getContext();
		SampleDialog dialog = SampleDialog.newInstance(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog, gravity);
		dialog.setContentView(customView);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.setCustomAnimations(enter, exit, enter_pop, exit_pop);
		dialog.show(ft, mDialogTag);
		return dialog;
	}

	public static void removeDialog(Context context)
	{
		try
		{
			// Any failure here, such as a context that is not a FragmentActivity, is caught and
			// printed instead of being thrown to the click handler.
			FragmentManager fragmentManager = ((FragmentActivity) context).getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			Fragment prev = ((Activity) context).getFragmentManager().findFragmentByTag(mDialogTag);
			if (prev != null)
			{
				ft.remove(prev);
				// Committed only when a tagged dialog exists; the removal is not added to the
				// back stack.
				ft.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showDeviceList()
	{
		// The picker is shown only while waiting for a device (stage 0 or below). The list layout
		// is inflated again on each call, and an existing dialog is refreshed and shown again
		// rather than rebuilt.
		if (connectState <= 0)
		{
			inflater = (LayoutInflater) attachActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.dialog_list, null);
			mDeviceListView = (ListView) layout.findViewById(R.id.device_list);

			if (mDevListDialog != null)
			{
				updateDeviceList();
				mDevListDialog.show();
			}
			else
			{
				mList = attachActivity.getDeviceList();
				mDevListDialog = getDeviceDialog(mList);
			}
		}

	}

	private void updateDeviceList()
	{
		// Requires deviceAdapter and mDeviceListView to exist, which getDeviceDialog ensures. The
		// list is replaced rather than merged, so devices no longer reported disappear.
		mList = attachActivity.getDeviceList();
		deviceAdapter._list.clear();
		deviceAdapter._list.addAll(Arrays.asList(mList));
		mDeviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		mDeviceListView.invalidate();
	}

	private void hideDeviceList()
	{
		// Clearing the field means the next showDeviceList builds a new dialog; a dialog that
		// exists but is not showing is left in place.
		if (mDevListDialog != null && mDevListDialog.isShowing())
		{
			mDevListDialog.dismiss();
			mDevListDialog = null;
		}
	}

	public Dialog getDeviceDialog(String[] list)
	{
		// The adapter receives this name as its default entry. layout and mDeviceListView must be
		// inflated before this call, as showDeviceList does.
		String name = "mCloud-E";
		deviceAdapter = new ShowDeviceAdapter(attachActivity);
		deviceAdapter.setDefault(name);
		deviceAdapter._list.addAll(Arrays.asList(list));
		mDeviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		AlertDialog mDevListDialog = new AlertDialog.Builder(attachActivity)
				.setTitle(R.string.use_device_select).setView(layout).create();
		deviceAdapter.setParent(mDevListDialog);
		mDevListDialog.setCanceledOnTouchOutside(true);
		// Cancelling the picker, by touching outside it or pressing back, ends the measurement
		// activity.
		mDevListDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				attachActivity.finish();
			}
		});
		mDevListDialog.show();
		return mDevListDialog;
	}

	private void updateViewByBluetoothState()
	{
		// Maps the activity's Bluetooth state code to a handler; codes not listed, such as 0 or 1,
		// change nothing.
		switch (attachActivity.bluetooth_state)
		{
			case -1:
			{
				receiverDeviceConnectError();
				break;
			}
			case 2:
			{
				receiverDeviceConnected();
				break;
			}
			case 3:
			{
				receiverDeviceFound();
				break;
			}
			case 4:
			{
				receiverDeviceDisconnected();
				break;
			}
			case 5:
			{
				receiverDeviceNotFound();
				break;
			}
			case 6:
			{
				receiverNotSupportBluetooth();
				break;
			}

		}
	}

	@SuppressLint("NewApi")
	private void receiverDeviceFound()
	{
		Toast.makeText(attachActivity, "Device Found...", Toast.LENGTH_SHORT).show();
	}

	private void receiverDeviceConnected()
	{
		Toast.makeText(attachActivity, "Device Connected...", Toast.LENGTH_SHORT).show();
		// Once connected, both the shared error dialog and the device picker are closed.
		disMissDialog();
		hideDeviceList();
	}

	private void receiverDeviceConnectError()
	{
		Toast.makeText(attachActivity, "Device connect error...", Toast.LENGTH_SHORT).show();
		// Skipped while an earlier error popup is still pending, so repeated failures show one
		// dialog.
		if (!isError)
		{
			showPopupWindow(getString(R.string.bluetooth_connection_failure),
					getString(R.string.bluetooth_connection_mistakes));
		}
	}

	private void receiverDeviceDisconnected()
	{
		Toast.makeText(attachActivity, "Device disconnected...", Toast.LENGTH_SHORT).show();
		if (attachActivity.bluetooth_state != 0
				&& attachActivity.bluetooth_state != 3)
		{
			if (!isError)
			{
				showPopupWindow(getString(R.string.bluetooth_connection_error),
						getString(R.string.bluetooth_disconnect));
			}
		}
	}

	private void receiverDeviceNotFound()
	{
		Toast.makeText(attachActivity, "Device not found...", Toast.LENGTH_SHORT).show();

		if (!isError)
		{
			showPopupWindow(getString(R.string.not_find_device),
					getString(R.string.bluetooth_no_fond_device));
		}
	}

	private void initPopupWindow(String errorCode, String errorTitle)
	{
		// The dialog is built only when the field is null; showPopupWindow clears the field first
		// so each popup uses its own text.
		if (dialog == null)
		{
			ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener()
			{
				@Override
				public void restart()
				{
					// Reconnect closes the popup, clears isError, stops any measurement and, if
					// the fragment is still attached, starts discovery of the activity's device
					// again.
					dialog.dismiss();
					isError = false;
					sendStopMeasure();

					if (getActivity() != null)
					{
						sendStartDiscover(attachActivity.getDevice());
					}
				}

				@Override
				public void exit()
				{
					dialog.dismiss();
					attachActivity.finish();
				}
			};

			dialog = new ErrorDialog(attachActivity, 1,
					listener, errorCode, errorTitle, getString(R.string.reconnect),
					getString(R.string.action_exitmeasure)).createDialog();
		}

	}

	private void showPopupWindow(String errorCode, String errorTitle)
	{
		// isError is set even when the activity is inactive and nothing is shown, which still
		// suppresses later popups until a restart clears it.
		isError = true;

		if (attachActivity != null && attachActivity.isActive)
		{
			// Shows the new popup and sends the screen back to stage 0, restarting the wear-guide
			// animation.
			disMissDialog();
			dialog = null;
			initPopupWindow(errorCode, errorTitle);
			dialog.show();
			connectState = 0;
			updateConnectState();
		}
	}

	private void receiverNotSupportBluetooth()
	{
		// A single-button dialog whose confirm button, wired to restart, finishes the activity. It
		// overwrites the dialog field without closing an earlier one.
		ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener()
		{
			@Override
			public void restart()
			{
				dialog.dismiss();
				attachActivity.finish();
			}

			@Override
			public void exit()
			{

			}
		};
		dialog = new ErrorDialog(attachActivity, 0,
				listener, getString(R.string.device_not_support),
				getString(R.string.device_not_support_details),
				getString(R.string.public_submit), null).createDialog();
		dialog.show();
	}

	/**
	 * 仪器空间不足
	 */
	private void receiverSdcardOut()
	{
		// Same single-button pattern as the unsupported-device dialog, with a message that the
		// recorder is out of storage space.
		ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener()
		{
			@Override
			public void restart()
			{
				dialog.dismiss();
				attachActivity.finish();
			}

			@Override
			public void exit()
			{

			}
		};
		dialog = new ErrorDialog(attachActivity, 0,
				listener, "心电仪错误", "心电仪剩余空间不足",
				getString(R.string.public_submit), null).createDialog();
		dialog.show();
	}

	/**
	 * 监测失败
	 * 
	 * @param ret
	 *            错误的返回值
	 */
	final void receiverMonitorFail(int ret)
	{
		ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener()
		{
			@Override
			public void restart()
			{
				dialog.dismiss();
				attachActivity.finish();
			}

			@Override
			public void exit()
			{

			}
		};
		// Only the three listed codes get a message; any other ret value leaves the message text
		// empty.
		String errors = "";
		switch (ret)
		{
			case EcgMonitor.ERROR_HOLTER_BATTERY_LOW:
				errors = "电量不足";
				break;
			case EcgMonitor.ERROR_HOLTER_SDCARD_FULL:
				errors = "SD卡剩余空间不足";
				break;
			case EcgMonitor.ERROR_HOLTER_SDCARD_OUT:
				errors = "请检查SD卡";
				break;
		}
		dialog = new ErrorDialog(attachActivity, 0,
				listener, "监测失败", errors,
				getString(R.string.public_submit), null).createDialog();
		dialog.show();
	}

	final void disMissDialog()
	{
		// Acts only on the shared error dialog; passwordDialog and the device picker have their
		// own handling.
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}

	/**
	 * 显示个人信息对话框
	 */
	private void showInformationDialog()
	{
		// Opens the personal-info form with empty text fields, and with the radio groups preset
		// from the EcgPerson singleton.
		View personalView = LayoutInflater.from(attachActivity).inflate(R.layout.dialog_ecg_personal_data, null);
		showDialog(personalView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
				R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, Gravity.CENTER);
		final EditText etName = (EditText) personalView.findViewById(R.id.et_name);
		RadioGroup rgSex = (RadioGroup) personalView.findViewById(R.id.rg_sex);
		final EditText etAge = (EditText) personalView.findViewById(R.id.et_age);
		final EditText etHeight = (EditText) personalView.findViewById(R.id.et_height);
		final EditText etWeight = (EditText) personalView.findViewById(R.id.et_weight);
		RadioGroup rgNations = (RadioGroup) personalView.findViewById(R.id.rg_nations);
		RadioGroup rgPacer = (RadioGroup) personalView.findViewById(R.id.rg_pacer);
		final EditText etNationsId = (EditText) personalView.findViewById(R.id.et_nation_id);
		final EditText etInsuranceId = (EditText) personalView.findViewById(R.id.et_welfare_id);

		final EcgPerson person = EcgPerson.getInstance();

		etName.setText("");
		etAge.setText("");
		etHeight.setText("");
		etWeight.setText("");

		int rb_nation = person.nation;
		int[] id = { R.id.rb_yellow_people, R.id.rb_white_people, R.id.rb_black_people, R.id.rb_brown_people };
		// The stored indices select radio ids by position: nation must be 0 to 3, sex 0 or 1 and
		// pacer 0 or 1, or the array lookup throws.
		rgNations.check(id[rb_nation]);
		int sex = person.sex;
		int[] sexId = { R.id.rb_woman, R.id.rb_man };
		rgSex.check(sexId[sex]);
		int pacer = person.pacer;
		int[] pacerId = { R.id.rb_no_pacer, R.id.rb_in_pacer };
		rgPacer.check(pacerId[pacer]);
		etNationsId.setText("");
		etInsuranceId.setText("");

		// Radio listeners write straight into the singleton, so a change stays even if the dialog
		// is then cancelled.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_woman:
						person.sex = 0;
						break;
					case R.id.rb_man:
						person.sex = 1;
						break;
				}
			}
		});

		rgPacer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_no_pacer:
						person.pacer = 0;
						break;
					case R.id.rb_in_pacer:
						person.pacer = 1;
						break;
				}
			}
		});

		rgNations.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_yellow_people:
						person.nation = 0;
						break;
					case R.id.rb_white_people:
						person.nation = 1;
						break;
					case R.id.rb_black_people:
						person.nation = 2;
						break;
					case R.id.rb_brown_people:
						person.nation = 3;
						break;
				}
			}
		});

		// Set only after the dialog is shown; it blocks the stage-3 hand-off until cancel or
		// confirm clears it.
		mbIsFillingInfo = true;

		Button sure = (Button) personalView.findViewById(R.id.bt_sure);
		Button cnacel = (Button) personalView.findViewById(R.id.bt_cancel);

		cnacel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EcgConnectFragment.removeDialog(getActivity());
				mbIsFillingInfo = false;

			}
		});

		sure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				person.name = etName.getText().toString();
				// An empty or non-numeric age, height or weight makes stringToInt throw. Values
				// above 127 wrap when cast to byte; for example, 180 becomes -76.
				person.age = (byte) stringToInt(etAge.getText().toString());
				person.height = (byte) stringToInt(etHeight.getText().toString());
				person.weight = (byte) stringToInt(etWeight.getText().toString());
				String nationId = etNationsId.getText().toString();

				// ID fields overwrite the stored values only when the user typed something, so
				// blank fields keep earlier values.
				if (nationId.length() > 0)
				{
					person.nation_id = nationId;
				}

				String InsuranceId = etInsuranceId.getText().toString();

				if (InsuranceId.length() > 0)
				{
					person.welfare_id = InsuranceId;
				}

				mEcgMonitor.setPerson(person);

				EcgConnectFragment.removeDialog(getActivity());
				mbIsFillingInfo = false;
			}
		});

	}

	final int stringToInt(String s)
	{
		// Throws NumberFormatException on empty text, non-digits, or values beyond the int range.
		return Integer.parseInt(s);
	}

}
