/*
 * Drives the blood glucose meter connection screen inside MeasureActivity. It sets up the custom
 * action bar, runs the insert animation and, on first use, shows BloodSugarConfigurationDialog so
 * that a measurement state gets picked. Connection changes arrive through handleMessage, which
 * calls updateViewByAudioState to read the activity's audio_state and then animates, shows an
 * error dialog or moves on to the measure fragment. The isChoosed flag, set when a state is chosen
 * or was configured earlier, gates both the error dialog and the move to measuring. lastDialogType
 * and currentDialogType keep the same error from showing twice in a row.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.exception.Code;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.Log;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import de.greenrobot.event.EventBus;

public class BloodSugarConnectFragment extends BluetoothFragment implements View.OnClickListener {

	private static final String TAG = BloodSugarConnectFragment.class.getSimpleName();

	Dialog dialog;
	/**
	 * Marks that no error type is recorded. onStart and initDialog reset both type fields to it,
	 * and showPopupWindow shows nothing while currentDialogType equals it.
	 */
	private static final int INITDIALOGTYPE = 0xEFFFFFFF;

	private TextView tvSugarInsert, tvSugarFront;
	private ImageView sugarTV;

	/* 上一次和当前弹出的错误提示框类型 */
	private int lastDialogType = INITDIALOGTYPE;
	private int currentDialogType = INITDIALOGTYPE;
	private View view;
	private TextView tvVersion;
	private Dialog diabetsDialog;
	private MeasureActivity attachActivity;
	private boolean isConnect;
	private Dialog measureStateDialog;
	/**
	 * 血糖配置完成标志
	 */
	public static final String KEY_BS_CONFIG_READY = "key_bs_config_ready";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is cast to MeasureActivity, so attaching to any other activity type throws
		// ClassCastException.
		this.attachActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams titleParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		LinearLayout ll_actionbar_title = (LinearLayout) titleView.findViewById(R.id.ll_action_title);

		TextView actionbarTitle = (TextView) titleView.findViewById(R.id.actionbar_title);
		actionbarTitle.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		String nickName = attachActivity.getPerson().getDisplayName();
		actionbarTitle.setText(nickName);

		ImageView actionbarModelState = (ImageView) titleView.findViewById(R.id.actionbar_iv);

		// The switch-user icon and the clickable title only appear when the proxy flag
		// key_is_self_enter is true, which is also its default.
		if (attachActivity.getMeasureProxy().getConfig("key_is_self_enter", true)) {

			actionbarModelState.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
			ll_actionbar_title.setOnClickListener(this);
		}

		ImageButton bn_actionbar_Back = (ImageButton) titleView.findViewById(R.id.actionbar_left);
		bn_actionbar_Back.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		bn_actionbar_Back.setOnClickListener(this);

		ImageButton bn_actionbar_right = (ImageButton) titleView.findViewById(R.id.actionbar_right);
		bn_actionbar_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		bn_actionbar_right.setOnClickListener(this);

		actionBar.setCustomView(titleView, titleParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar so its content insets can be zeroed and the
		// title can span the full width.
		if (actionBar.getCustomView() != null) {
			if (actionBar.getCustomView().getParent() != null) {
				((Toolbar) (actionBar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_connect, container, false);

		sugarTV = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.device_sugar);
		tvSugarInsert = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_sugar_insert);
		tvSugarFront = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_sugar_front);

		tvVersion = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.constans_version);
		tvVersion.setText(Constants.V_BLOODSUGAR);

		// 用户指南
		view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_user_guide).setOnClickListener(this);

		insertAnim();

		// Runs on every onCreateView, but the proxy flag it sets means the state dialog appears
		// only while that flag is still false.
		displayConfigurationDialog();

		return view;
	}

	/**
	 * 显示血糖测量状态选择框
	 */
	private void displayConfigurationDialog() {
		// 标志位为false，表示未初始化,需要展示dialog
		if (!attachActivity.getMeasureProxy().getConfig("key_is_bsconfig_ready", false)) {
			BloodSugarConfigurationDialog bloodSugarConfigurationDialog = new BloodSugarConfigurationDialog(getActivity(), attachActivity.getMeasureProxy());
			bloodSugarConfigurationDialog.setOnItemObserveListener(new BloodSugarConfigurationDialog.IOnItemObserveListener() {

				@Override
				public void onChoosed() {
					isChoosed = true;
				}
			});
			measureStateDialog = bloodSugarConfigurationDialog.createDialog();
			// createDialog returns null without a context, so the dialog is shown only when one
			// was built.
			if (measureStateDialog != null) {
				measureStateDialog.show();
			}
			// 标记为已经全部初始化了血糖配置数据
			attachActivity.getMeasureProxy().setConfig("key_is_bsconfig_ready", true);
		} else {
			// The configuration is already done, so isChoosed is set at once and neither
			// connection success nor error dialogs are held back.
			isChoosed = true;
		}
	}

	private void insertAnim() {
		TranslateUtil.TranslatesBloodSugarUtisl(sugarTV, com.sellarel.mcloud.kidney.R.anim.anim_guideview_pic_bloodsugar_insertedandremove);
		tvSugarInsert.setText(com.sellarel.mcloud.kidney.R.string.blood_sugar_hint);
		tvSugarFront.setText(com.sellarel.mcloud.kidney.R.string.blood_sugar_direction);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The wake lock taken here is released only in onDestroy.
		WakeLockUtil.acquireWakeLock();
		isConnect = false;
		// Resetting both types to the initial marker lets an error that was shown before appear
		// again after the fragment restarts.
		lastDialogType = INITDIALOGTYPE;
		currentDialogType = INITDIALOGTYPE;
		initActionBar();
	}

	public void onDestroy() {
		isChoosed = false;
		WakeLockUtil.releaseWakeLock();
		super.onDestroy();
	};

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void handleMessage(Message msg) {
		Log.d(TAG, ">>#handler-->what:" + msg.what + "--arg1:" + msg.arg1 + "---arg2:" + msg.arg2 + "---obj:" + (String) msg.obj);
		// The message fields are only logged; the view update reads attachActivity.audio_state
		// instead.
		updateViewByAudioState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.actionbar_left:
			popBackStack();
			break;
		// 切换测量人
		case R.id.ll_action_title:
			attachActivity.renderContactMeasureFragment();
			break;
		// 添加联系人
		case R.id.actionbar_right:
			attachActivity.renderInputFragment(null);
			break;
		// 用户指南
		case com.sellarel.mcloud.kidney.R.id.tv_user_guide:
			attachActivity.getMeasureProxy().gotoGuideView(getActivity());
			break;
		default:
			break;
		}
	}

	boolean isChoosed = false;

	public void updateViewByAudioState() {

		Log.i(TAG, ">>#BloodSugarConnectFragment-->updateViewByAudioState");
		// Returns early while detached or hidden, and a state change that arrives then is not
		// replayed later.
		if (isDetached() || !isVisible()) {
			return;
		}

		switch (attachActivity.audio_state) {
		// 断开
		case 2:
			Log.d(TAG, ">>#connect--> insert out");
			// Disconnect and error both use type -1. After a disconnect dialog, a following error
			// finds lastDialogType == currentDialogType == -1, so showPopupWindow returns without
			// showing a second dialog.
			currentDialogType = -1;
			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.sugar_bluetooth_disconnect));
			insertAnim();
			break;

		// 插入
		case 1:
			Log.d(TAG, ">>#connect--> insert in");
			insertAnim();
			// Inserting the meter closes an open error dialog, but lastDialogType stays -1, so the
			// next disconnect shows nothing until initDialog or onStart resets the types.
			if (isdialogShow()) {
				dialog.dismiss();
			}
			break;
		// 正在连接
		case 3:
			Log.d(TAG, ">>>#connect-->connecting");
			break;

		// 错误
		case -1:
			Log.d(TAG, ">>>#connect-->error");
			insertAnim();
			currentDialogType = -1;
			showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.sugar_bluetooth_disconnect));
			break;
		// 连接成功
		case 4:
			// Success is ignored while the state dialog is open and no state has been chosen; only
			// a later audio state message checks again.
			if (measureStateDialog != null && measureStateDialog.isShowing() && !isChoosed) {
				Log.d(TAG, ">>>#连接成功，但是测量状态未选择，不进行跳转");
				break;
			}
			Log.d(TAG, ">>>#connect-->success");
			isConnect = true;
			if (isConnect) {
				isConnect = false;
				attachActivity.renderMeasureFragment(null);
			}
			break;
		default:
			break;
		}
	}

	private boolean isdialogShow() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 显示错误dialog
	 * 
	 * @param title
	 * @param content
	 */
	private void showPopupWindow(String title, String content) {
		Log.d(TAG, ">>>#血糖连接页面调用弹出框：" + content + "--lastType:" + lastDialogType + "--currentType:" + currentDialogType);
		// Guard order: no error dialog before a state is chosen, none while finishing, and none
		// over the state or other dialog. A repeated type keeps the current error dialog showing;
		// otherwise the old one is closed first.
		if (!isChoosed) {
			return;
		}
		if (attachActivity.isFinishing()) {
			return;
		}
		if (diabetsDialog != null && diabetsDialog.isShowing()) {
			return;
		}
		if (measureStateDialog != null && measureStateDialog.isShowing()) {
			return;
		}
		if (lastDialogType == currentDialogType) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only a real error type builds an ErrorDialog; its reconnect and exit buttons call the
		// listener below.
		if (currentDialogType != INITDIALOGTYPE) {
			dialog =
			        new ErrorDialog(
			                attachActivity,
			                1,
			                listener,
			                title,
			                content,
			                getString(com.sellarel.mcloud.kidney.R.string.reconnect),
			                getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
			dialog.show();
			// Recording the shown type is what makes the next identical type return early above.
			lastDialogType = currentDialogType;
		}
	}

	/**
	 * Clears both types so the next error of any type can show; both ErrorDialog buttons call it.
	 */
	final void initDialog() {
		lastDialogType = INITDIALOGTYPE;
		currentDialogType = INITDIALOGTYPE;
	}

	/**
	 * 对话框监听
	 */
	ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
		@Override
		public void restart() {
			// Dismisses first, restarts discovery only while the fragment is attached to an
			// activity, then resets the types so a new failure can raise a fresh dialog.
			dialog.dismiss();
			// 重连
			if (getActivity() != null) {
				sendStartDiscover(null);
			}
			initDialog();
		}

		@Override
		public void exit() {
			dialog.dismiss();
			popBackStack();
			initDialog();
		}
	};

	@Override
	public void popBackStack() {
		// Finishes the whole host activity instead of popping a fragment, then posts a cancel
		// ExceptionDataArgs on EventBus. The back button and the exit button both end here.
		attachActivity.finish();
		EventBus.getDefault().post(new ExceptionDataArgs(Code.CODE_CANCEL));
	}
}
