/*
 * Drives the weighing scale connect screen inside MeasureActivity: it shows the search and connect
 * state, lets the user pick the personal or mom-and-baby mode, and moves on to a measuring
 * fragment once a connection arrives. Bluetooth events come in through handleMessage, and the
 * activity's bluetooth_state is read again in onActivityCreated. Both paths lead to the
 * receiverXxx methods, which update the hint text and mode buttons and raise one error dialog at a
 * time through the isError flag. On a connection, the person's sex, height, age and athlete type
 * go into the BFData singleton before the next fragment is rendered. The device picker dialog is
 * rebuilt each time it is shown and is dropped by hideDeviceList.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.PregantUtil;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGuideActivity;
import com.sellarel.cloud.measure.weight.mombaby.MomBabyMeasureFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WeightConnectFragment extends BluetoothFragment implements View.OnClickListener {
	private static final int PERSONAL_MOUDLE = 1;
	private static final int MOMBABY_MOUDLE = 2;
	MeasureActivity attachActivity;
	LinearLayout llConn;
	ListView mDeviceListView;
	LayoutInflater inflater;
	private LinearLayout llWeightMoudle, llReset;
	private TextView tvPersonal, tvMonbaby, tvConnHint, tvTall;
	private ImageView ivPerson, ivSearch;
	/**
	 * Only ever reset to 0 by the reconnect action of the error dialog.
	 */
	int connectFlag = 0;
	/**
	 * Set by showPopupWindow and cleared by reconnect or comeBackDealWith. While it is true, later
	 * connect-error, disconnect and not-found events raise no further dialog.
	 */
	boolean isError = false;
	private int moudle = PERSONAL_MOUDLE;
	private Account cuurAccount = AccountProxy.getInstance().getCurrentAccount();
	private ContactPerson person;

	private ShowDeviceAdapter deviceAdapter;

	private String TAG = WeightConnectFragment.class.getName();

	// 存放当前Fragment的根布局。
	private View rootView = null;

	// 声明一个dev list dialog类型的对象。
	private Dialog mDevListDialog = null;

	// 错误提示对话框
	Dialog dialog = null;

	private android.view.View layout = null;

	// 声明一个数组类型的mList，存放蓝牙设备列表。
	private String[] mList = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity, or this cast throws. The measured person is read
		// once here, and initView and the connect handlers use it later.
		attachActivity = (MeasureActivity) activity;
		person = attachActivity.getMeasureProxy().getMeasurePerson();
	}

	@Override
	protected void initActionBar() {

		ActionBar bar = attachActivity.getSupportActionBar();

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		View rootTitle = mCustomView.findViewById(R.id.ll_action_title);
		TextView title = (TextView) mCustomView.findViewById(R.id.actionbar_title);
		title.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		title.setText(attachActivity.getPerson().getDisplayName());
		View imageView = mCustomView.findViewById(R.id.actionbar_iv);
		// Read here, but nothing below uses the flag, rootTitle or imageView.
		boolean isSelfEnter = attachActivity.getMeasureProxy().getConfig("key_is_self_enter", true);

		ImageButton back = (ImageButton) mCustomView.findViewById(R.id.actionbar_left);
		back.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		// The back button and the right "add" button both route to onClick: back finishes the
		// activity, and add opens the input fragment.
		back.setOnClickListener(this);

		ImageButton right = (ImageButton) mCustomView.findViewById(R.id.actionbar_right);
		right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		right.setOnClickListener(this);

		bar.setCustomView(mCustomView, lp);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		// Zero insets on the parent Toolbar let the custom title view fill the whole bar width.
		if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) bar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_weight_connect, container, false);
		// The activity is asked to start the scale connection before the views exist, so events
		// may arrive early. initView must run before initLinstener, because the listeners are set
		// on the fields it assigns.
		attachActivity.openWeight();
		initActionBar();
		initView();
		initLinstener();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The device list dialog is dismissed and dropped so it does not outlive the fragment's
		// views.
		hideDeviceList();
		super.onDestroyView();
	}

	/**
	 * After a connection, the button of the mode not in use is disabled, so the mode can't change
	 * for this measurement. enable() turns both buttons back on after errors.
	 */
	private void notEnable() {
		if (moudle == PERSONAL_MOUDLE) {
			tvMonbaby.setEnabled(false);
			tvPersonal.setEnabled(true);
		} else {
			tvPersonal.setEnabled(false);
			tvMonbaby.setEnabled(true);
		}
	}

	final void enable() {
		tvMonbaby.setEnabled(true);
		tvPersonal.setEnabled(true);
	}

	private void initView() {
		llWeightMoudle = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_weight_moudle);
		ivPerson = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_person);
		tvPersonal = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_personal);
		tvMonbaby = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_mom_baby);
		ivSearch = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_search_device);
		tvConnHint = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_conn_hint);
		llConn = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_conn);
		tvTall = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_tall);
		llReset = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_reset);
		Float height = Float.valueOf(person.getHeight());
		rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_user_guide).setOnClickListener(this);
		// The height is cut to whole units for display, so 172.6 shows as 172.
		tvTall.setText(height.intValue() + "");

	}

	private void initLinstener() {
		tvPersonal.setOnClickListener(this);
		tvMonbaby.setOnClickListener(this);
		llReset.setOnClickListener(this);
	}

	private void initAnim() {
		TranslateUtil.frameAnimation(ivSearch, com.sellarel.mcloud.kidney.R.anim.ble_conn);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		comeBackDealWith();
	}

	/**
	 * 当Activity重新显示在前台后,对传入进来的状态进行判断并做出相应的处理
	 * */
	private void comeBackDealWith() {
		// For state 0 nothing more happens. For -1, 4 and 5 the connection is only reopened and
		// the error flag cleared, with no dialog. Every other state is replayed through
		// updateViewByBluetoothState.
		attachActivity.openWeight();
		Log.w(getClass().getSimpleName(), "comeBackDealWith$bluetooth_state\u00a3\u00ba" + attachActivity.bluetooth_state + "|" + attachActivity.hashCode());
		if (attachActivity.bluetooth_state == 0) {
			return;
		}
		switch (attachActivity.bluetooth_state) {
		case -1:
		case 4:
		case 5:
			attachActivity.openWeight();
			isError = false;
			break;

		default:
			updateViewByBluetoothState();
			break;
		}
	}

	/**
	 * 在Fragment重新可见的时候，更新Fragment中组件显示的状态
	 * */
	private void updateViewByBluetoothState() {
		// Each state value picks the same handler that the live Bluetooth message would reach.
		// Values without a case, and 0, leave the views unchanged.
		switch (attachActivity.bluetooth_state) {
		case 0:
			break;
		case 2:
			receiverDeviceConnected();
			break;
		case 3:
			receiverDeviceFound();
			break;
		case 4:
			receiverDeviceDisconnected();
			break;
		case 5:
			receiverDeviceNotFound();
			break;
		case 6:
			receiverNotSupportBluetooth();
			break;
		case -1:
			receiverDeviceConnectError();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void receiverDeviceFound() {

		tvConnHint.setText(com.sellarel.mcloud.kidney.R.string.weight_conn_ble);
	}

	/**
	 * Counts whole years, so the age goes up only once the birthday of the current year has come.
	 */
	private int calAge() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int nowYear = c.get(java.util.Calendar.YEAR);
		java.util.Calendar birth = PregantUtil.paseDate(person.getBirthday());
		// Worked example: born 20 June 1990, and today is 10 March 2024. That gives 2024 − 1990 =
		// 34, and since March comes before June it drops to 33.
		int age = nowYear - birth.get(java.util.Calendar.YEAR);
		if (c.get(java.util.Calendar.MONTH) < birth.get(java.util.Calendar.MONTH)
				|| (c.get(java.util.Calendar.MONTH) == birth.get(java.util.Calendar.MONTH) && c.get(java.util.Calendar.DAY_OF_MONTH) < birth.get(java.util.Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	private void receiverDeviceConnected() {
		notEnable();
		ivSearch.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_connection_01);
		llConn.setVisibility(View.INVISIBLE);

		Boolean sexBoolean = person.getGender();
		// Only a Boolean TRUE gives 1. Both false and a null gender give 0.
		int sex = sexBoolean != null && sexBoolean ? 1 : 0;
		BFData.getInstance().setGroup(1);
		BFData.getInstance().setSex(sex);
		Float height = Float.valueOf(person.getHeight());
		int age = calAge();

		BFData.getInstance().setHeight(height.intValue());
		BFData.getInstance().setAge(age);
		// The athlete type is shifted down by one, so type 1 is stored as 0. A null athlete type
		// throws here.
		BFData.getInstance().setPhysicalQuality(person.getAthleteType().intValue() - 1);

		// BFData must be filled before the jump, because the measuring fragment is rendered right
		// after.
		jumpToMeasureFragment();

	}

	private void jumpToMeasureFragment() {
		if (moudle == MOMBABY_MOUDLE) {
			// Mom-and-baby mode gets its own fragment without arguments. Personal mode passes the
			// mode value (1) under "moudle" to the activity's measure fragment.
			attachActivity.renderFragment(new MomBabyMeasureFragment());
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("moudle", moudle);
			attachActivity.renderMeasureFragment(bundle);
		}
	}

	private void receiverDeviceConnectError() {
		enable();
		tvConnHint.setText(com.sellarel.mcloud.kidney.R.string.weight_sticker_on_balance);
		if (!isError) {
			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_failure), getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_mistakes));
		}

	}

	private void receiverDeviceDisconnected() {
		tvConnHint.setText(com.sellarel.mcloud.kidney.R.string.weight_sticker_on_balance);
		enable();
		// Even when the disconnect is not shown as a dialog, the hint and both mode buttons are
		// still reset.
		if (attachActivity.bluetooth_state != 0 && attachActivity.bluetooth_state != 3 && !isError) {
			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.bluetooth_disconnect));
		}
	}

	/**
	 * 没有发现设备
	 * */
	private void receiverDeviceNotFound() {
		enable();
		if (!isError) {
			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.not_find_device), getString(com.sellarel.mcloud.kidney.R.string.bluetooth_no_fond_device));
		}
	}

	private void receiverNotSupportBluetooth() {
		// Type 0 dialog with only a submit button. Pressing it dismisses the dialog and finishes
		// the activity, and exit does nothing.
		dialog = new ErrorDialog(attachActivity, 0, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				popBackStack();
			}

			@Override
			public void exit() {
			}
		}, getString(com.sellarel.mcloud.kidney.R.string.device_not_support), getString(com.sellarel.mcloud.kidney.R.string.device_not_support_details), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null)
				.createDialog();
		dialog.show();
	}

	private void initPopupWindow(String title, String content) {
		// The dialog is built only when none exists; showPopupWindow clears the field first, so
		// each error gets its own title and text. The field is also assigned by
		// receiverNotSupportBluetooth.
		if (dialog == null) {
			dialog = new ErrorDialog(attachActivity, 1, new ErrorDialog.ErrorDialogListener() {

				@Override
				public void restart() {
					// Reconnect returns the screen to its searching state. It dismisses the
					// dialogs, clears the error flags, stops the running measurement, shows the
					// connect area again, re-enables both modes and reopens the scale.
					hideDeviceList();
					dialog.dismiss();
					connectFlag = 0;
					isError = false;
					sendStopMeasure();
					hideDeviceList();
					llConn.setVisibility(View.VISIBLE);
					enable();
					attachActivity.openWeight();
				}

				@Override
				public void exit() {
					dialog.dismiss();
					popBackStack();
				}
			}, title, content, getString(com.sellarel.mcloud.kidney.R.string.reconnect), getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
		}
	}

	private void showPopupWindow(String title, String content) {
		// The flag is set even when the activity is not active and no dialog is shown, so later
		// errors stay silent until a reconnect or comeBackDealWith clears it.
		isError = true;
		// 只有在当前界面处于显示状态时，才可以显示弹出框
		if (attachActivity != null && attachActivity.isActive) {
			// The old dialog reference is dropped first, so initPopupWindow always builds a new
			// one with this title and text.
			dialog = null;
			initPopupWindow(title, content);
			dialog.show();
		}

	}

	private void receiverDeviceMeasuring() {
		// With a state of 2 or more, the measure fragment is rendered with no arguments.
		if (attachActivity.bluetooth_state >= 2) {
			attachActivity.renderMeasureFragment(null);
		}
	}

	/**
	 * Show device list.
	 */
	private void showDeviceList() {
		Log.v(TAG, "showDeviceList");
		// The old dialog is dismissed and nulled first, so the null check below always builds a
		// new dialog.
		hideDeviceList();
		mList = attachActivity.getDeviceList();
		if (mDevListDialog == null) {
			mDevListDialog = getDeviceDialog(null);
		}

		if (mDevListDialog != null) {
			// 根据设备类型更新蓝牙设备列表。
			updateDeviceList();
		}
	}

	public Dialog getDeviceDialog(String[] list) {
		int i;
		int len;
		inflater = (LayoutInflater) attachActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.dialog_list, null);

		mDeviceListView = (ListView) layout.findViewById(com.sellarel.mcloud.kidney.R.id.device_list);
		deviceAdapter = new ShowDeviceAdapter(attachActivity);
		// Entries that are null, empty, or just ":" after trimming are left out. The same filter
		// runs in updateDeviceList.
		deviceAdapter.setDefault("mCloud-W");
		if (list != null && list.length != 0) {
			List<String> result = Arrays.asList(list);
			len = result == null ? 0 : result.size();
			for (i = 0; i < len; i++) {
				if (!TextUtils.isEmpty(result.get(i))) {
					if (!TextUtils.equals(":", result.get(i).trim()))
						deviceAdapter._list.add(result.get(i));
				}
			}

		}
		mDeviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		AlertDialog.Builder builder = new AlertDialog.Builder(attachActivity);
		builder.setTitle(com.sellarel.mcloud.kidney.R.string.use_device_select).setView(layout);

		AlertDialog dialog = builder.create();

		deviceAdapter.setParent(dialog);
		dialog.setCanceledOnTouchOutside(true);

		// Cancelling the picker, which includes a touch outside it, finishes the whole activity,
		// not only the dialog.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				attachActivity.finish();
			}
		});
		return dialog;

	}

	/**
	 * Update device list.
	 */
	private void updateDeviceList() {
		int i;
		int len;

		mList = attachActivity.getDeviceList();
		// Builds the dialog if none exists, for example when message 257 arrives before 256. A new
		// dialog starts with an empty adapter list.
		if (deviceAdapter == null || mDevListDialog == null) {
			mDevListDialog = getDeviceDialog(null);
		}
		// The list is rebuilt from the activity's current device array on each call, so removed
		// devices disappear.
		deviceAdapter._list.clear();
		len = mList == null ? 0 : mList.length;
		for (i = 0; i < len; i++) {
			if (!TextUtils.isEmpty(mList[i])) {
				if (!TextUtils.equals(":", mList[i].trim()))
					deviceAdapter._list.add(mList[i]);
			}
		}
		deviceAdapter.notifyDataSetChanged();
		mDeviceListView.invalidate();

		// The dialog shows only when at least one device survived the filter, and either the
		// fragment is still attached or the dialog is not already showing.
		if (deviceAdapter != null && deviceAdapter._list != null && !deviceAdapter._list.isEmpty() && (!isDetached() || !mDevListDialog.isShowing())) {
			mDevListDialog.show();
		}
	}

	/**
	 * Hide device list.
	 */
	final void hideDeviceList() {
		// Any exception from dismiss is only printed, so teardown in onDestroyView goes on. The
		// field is nulled after a successful dismiss.
		try {
			if (mDevListDialog != null) {
				mDevListDialog.dismiss();
				mDevListDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right:
			Bundle b = new Bundle();
			b.putString("conn", "conn");
			attachActivity.renderInputFragment(b);
			break;
		case R.id.actionbar_left:
			popBackStack();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_user_guide:
			MeasureGuideActivity.callMe(getActivity(), attachActivity.getMeasureProxy());
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_personal:
			selectPersonal();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_mom_baby:
			selectMombaby();
			break;
		case com.sellarel.mcloud.kidney.R.id.ll_reset:
			Bundle bundle = new Bundle();
			// The argument uses this class's name as both key and value.
			bundle.putString(WeightConnectFragment.class.getName(), WeightConnectFragment.class.getName());
			FragmentWeightAddInfo fragment = new FragmentWeightAddInfo();
			fragment.setArguments(bundle);
			attachActivity.renderFragment(fragment);
			break;
		default:
			break;
		}

	}

	private void selectPersonal() {
		moudle = PERSONAL_MOUDLE;
		llWeightMoudle.setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.ic_weight_moudle_personal);
		tvPersonal.setTextColor(Color.WHITE);
		// The mode not in use gets grey text, and the selected mode gets white text, a
		// mode-specific background and a mode-specific icon.
		tvMonbaby.setTextColor(Color.parseColor("#767676"));
		ivPerson.setImageResource(com.sellarel.mcloud.kidney.R.drawable.ic_weight_personal);
		tvConnHint.setText(com.sellarel.mcloud.kidney.R.string.weight_sticker_on_balance);

	}

	private void selectMombaby() {
		moudle = MOMBABY_MOUDLE;
		llWeightMoudle.setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.ic_weight_moudle_mombaby);
		tvMonbaby.setTextColor(Color.WHITE);
		tvPersonal.setTextColor(Color.parseColor("#767676"));
		ivPerson.setImageResource(com.sellarel.mcloud.kidney.R.drawable.ic_weight_mom);
		// Mom-and-baby mode uses a fixed Chinese hint instead of a string resource.
		tvConnHint.setText("请妈妈站上体脂秤");
	}

	@Override
	public void handleMessage(Message msg) {
		System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1 + ",arg2 = " + msg.arg2 + ",obj = " + msg.obj);

		// Codes 256 to 258 drive the device picker. 512 carries a device event in arg1, and 513
		// carries a found device in obj.
		switch (msg.what) {
		case 256:
			// 设备列表展现
			showDeviceList();
			break;
		case 257:
			// 更新设备列表
			updateDeviceList();
			break;
		case 258:
			// 隐藏设备列表窗口
			hideDeviceList();
			break;
		case 512:
			// 设备响应事件
			switch (msg.arg1) {
			case 1002:
				// For 1002 only the connect area is shown again. For 1006, 1013, 1007 and 1014 it
				// is shown and then the matching error or disconnect handler runs.
				llConn.setVisibility(View.VISIBLE);
				break;
			case 1006:

				llConn.setVisibility(View.VISIBLE);
				receiverDeviceNotFound();
				break;
			case 1013:

				llConn.setVisibility(View.VISIBLE);
				receiverDeviceConnectError();
				break;
			case 1012:

				// 1012 leads straight to the measuring fragment for the selected mode.
				receiverDeviceConnected();
				break;
			case 1007:
			case 1014:
				llConn.setVisibility(View.VISIBLE);
				receiverDeviceDisconnected();
				break;
			default:
				break;
			}
			break;
		case 513:
			// 搜索到设备
			initAnim();
			String msgContent = (String) msg.obj;
			// Everything after the first "|" is taken as the address to open, so "scale|AB" opens
			// "AB". Without a "|" no address is opened, but the hint is still updated.
			if (msgContent != null && msgContent.contains("|")) {
				String addr = msgContent.substring(msgContent.indexOf("|") + 1);
				attachActivity.openWithAddr(addr);
			}
			receiverDeviceFound();
			break;
		default:
			break;
		}
	}

	@Override
	public void popBackStack() {
		// Leaving this screen finishes the hosting activity rather than popping a fragment.
		attachActivity.finish();
	}
}
