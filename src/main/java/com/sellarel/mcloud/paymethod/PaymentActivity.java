/*
 * Shows an order's payment screen, lets the user pick a pay method, and runs the payment through
 * PayClient. The order arrives as an intent extra from callMe and is read in initUI. postData
 * binds it to the layout each time the activity starts and also loads the account balance into the
 * method list. A tap on the pay button disables it and routes to Alipay, to WeChat, or to a
 * confirmed balance payment; the outcome comes back through a callback or an EventPayResult event.
 * Success posts EventPayComplete and closes the screen, while failure re-enables the button and
 * shows a dialog through payHandler.
 */
package com.sellarel.mcloud.paymethod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.Config;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventPayComplete;
import com.sellarel.mcloud.event.EventPayResult;
import com.sellarel.mcloud.paymethod.adapter.RechargeWayAdapter;
import com.sellarel.mcloud.paymethod.bean.PayWay;
import com.sellarel.mcloud.paymethod.controller.PayController;
import com.sellarel.mcloud_framework.R;
import com.sellarel.mcloud_framework.databinding.ActivityRechargeDetailBinding;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key under which callMe stores the serializable order and initUI reads it back.
	 */
	private static final String KEY_ORDER = "key:order";
	private ActivityRechargeDetailBinding binding;
	private Order order;
	RechargeWayAdapter rechargeWayAdapter;

	private PayClient payClient;

	/**
	 * 外界通过此方法尝试发起对支付流程
	 * 
	 */
	public static void callMe(Context context, Order order) {
		Intent i = new Intent(context, PaymentActivity.class);
		i.putExtra(KEY_ORDER, order);
		context.startActivity(i);
	}

	/**
	 * Built during construction on the main thread, so messages sent by postErrorMsg are handled
	 * on the main looper, where the dialog can be shown.
	 */
	private final Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showPayDialog((String) msg.obj);
		}

	};

	private SoftReference<Handler> softReference = new SoftReference<>(payHandler);

	@Override
	protected void preInitUI() {
		initActionBar();
	}

	/**
	 * Replaces the default bar with a custom view holding the title and a back button whose clicks
	 * go to onClick.
	 */
	protected void initActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			LayoutInflater inflater = LayoutInflater.from(PaymentActivity.this);
			View view = inflater.inflate(R.layout.custom_actionbar_with_image, null);
			TextView title = ((TextView) view.findViewById(R.id.actionbar_title));
			title.setText(R.string.order_pay);
			ImageButton back = (ImageButton) view.findViewById(R.id.actionbar_left);
			back.setImageResource(R.drawable.public_ic_back);
			back.setOnClickListener(this);
			mActionBar.setCustomView(view, layoutParams);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setDisplayShowCustomEnabled(true);
			// Clears the toolbar's content insets so the custom view spans the full width.
			if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
				((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	protected void initUI() {

		binding = DataBindingUtil.setContentView(this, R.layout.activity_recharge_detail);

		// Without the extra, order stays null and postData closes the activity.
		if (getIntent() != null && getIntent().hasExtra(KEY_ORDER)) {
			order = (Order) getIntent().getSerializableExtra(KEY_ORDER);
		}

		binding.rvPayway.setLayoutManager(new FullyLinearLayoutManager(this));
		binding.rvPayway.addItemDecoration(new DividerItemDecoration(this, 1));
		binding.rvPayway.setHasFixedSize(true);
		binding.rvPayway.setNestedScrollingEnabled(true);
		binding.btRecharge.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the activity becomes visible, so registration is guarded against
		// registering twice; it is undone in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		postData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes a button disabled by an earlier pay attempt clickable again when the screen
		// returns.
		enablePay();
	}

	private void postData() {
		if (order == null) {
			finish();
			return;
		}

		binding.setOrder(order);
		binding.payProject.setText(order.getDesc());
		binding.tvMoney.setText(order.getDisplayPrice());
		binding.tvRechargeInfo.setText(order.getType() == Order.OrderType.TopUp.getOrigin() ? R.string.recharge_money : R.string.pay_money);
		binding.tvRechargeMoney.setText(order.getDisplayPrice());

		// The client and adapter are created once and reused on later starts, while the layout
		// binding and the balance request run again each time.
		if (payClient == null) {
			payClient = new PayClient();
		}
		if (rechargeWayAdapter == null) {
			rechargeWayAdapter = new RechargeWayAdapter(this, createPayWay(), order.getPrice());
		}

		binding.rvPayway.setAdapter(rechargeWayAdapter);

		// The balance arrives as a numeric string that Double.valueOf parses before the adapter
		// updates; a non-numeric string would throw NumberFormatException.
		PayController.obtainBalance(this, order.getAccessToken(), new ITaskCallback() {
			@Override
			public void onComplete(int status, Object data) {
				if (data != null) {
					rechargeWayAdapter.update(Double.valueOf((String) data));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		enablePay();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.actionbar_left) {
			finish();
		} else if (id == R.id.bt_recharge) {

			// Top-ups below 1 are refused unless developer mode is on. A top-up of 0.5 shows the
			// toast, while a regular payment of 0.5 passes.
			if (order.getType() == Order.OrderType.TopUp.getOrigin() && order.getPrice() < 1 && !Config.isDeveloperMode) {
				ToastUtils.show(this, "起充金额最少为1元");
				return;
			}

			// -1 means no method is selected. Otherwise the selected entry's label, as built in
			// createPayWay, picks the channel, and any other label (the balance entry) goes
			// through a confirmation dialog first.
			if (rechargeWayAdapter.mSelectedItem == -1) {
				ToastUtils.show(this, "请选择支付方式");
			} else if (rechargeWayAdapter.getSelectedItem().getPayWay().equals("支付宝")) {
				doAliPay();
			} else if (rechargeWayAdapter.getSelectedItem().getPayWay().equals("微信")) {
				doWeChatPay();
			} else {
				// 通过云币进行支付
				showConfirmDialog();
			}
		}
	}

	private void doAliPay() {
		// The button stays disabled until the callback reports failure or the activity pauses or
		// resumes, blocking repeated taps.
		binding.btRecharge.setClickable(false);
		payClient.requestAliPayOrder(order);
		payClient.pay(this, order, new ITaskCallback() {
			@Override
			public void onComplete(int status, Object data) {
				// Status 0 is success; any other status re-enables payment and reports the error.
				if (status == 0) {
					finish();
					EventBus.getDefault().post(new EventPayComplete());
				} else {
					enablePay();
					postErrorMsg(status, data);
				}
			}
		});
	}

	private void doWeChatPay() {
		// Same flow as doAliPay, using the WeChat order.
		binding.btRecharge.setClickable(false);
		payClient.requestWeChatPayOrder(order);
		payClient.pay(this, order, new ITaskCallback() {
			@Override
			public void onComplete(int status, Object data) {
				if (status == 0) {
					finish();
					EventBus.getDefault().post(new EventPayComplete());
				} else {
					enablePay();
					postErrorMsg(status, data);
				}
			}
		});
	}
	
	
	final void enablePay(){
		binding.btRecharge.setClickable(true);
	}

	/**
	 * Called only from the balance confirmation dialog, whose callback decides how the result is
	 * handled.
	 */
	final void doCloudPay(ITaskCallback iTaskCallback){
		binding.btRecharge.setClickable(false);
		payClient.requestCloudPayOrder(order);
		payClient.pay(this, order, iTaskCallback);
	}
	
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.pay_confirm_dialog, null);
		builder.setView(view);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

		final Dialog dialog = builder.create();

		// The order price fills the placeholder of the template string, and the result is rendered
		// from HTML into styled text.
		tvContent.setText(Html.fromHtml(String.format(getString(R.string.pay_confirm_content), order.getPrice())));

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Each dialog inflates a fresh view, so the confirm button starts clickable and is
		// disabled after the first tap to prevent a second payment.
		view.findViewById(R.id.btn_confirm).setClickable(true);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				view.findViewById(R.id.btn_confirm).setClickable(false);

				doCloudPay(new ITaskCallback() {
					
					@Override
					public void onComplete(int status, Object result) {
						
						// The dialog closes on either outcome before success or failure is
						// handled.
						dialog.dismiss();
						if (status == 0) {
							// 支付成功
							finish();
							EventBus.getDefault().post(new EventPayComplete());
						} else {
							// 支付失败
							enablePay();
							postErrorMsg(status, result);
						}
					}
				});
			}
		});

		dialog.show();
	}

	final void postErrorMsg(int status, Object data) {
		// Errors go through payHandler so the dialog is shown on the main thread whichever thread
		// runs the callback.
		if (softReference.get() != null) {
			Message message = new Message();
			// Only string data with status 20105 or 20101 is shown as given; every other failure
			// shows the generic pay-fail text.
			if (data != null && data instanceof String && (status == 20105 || status == 20101)) {
				message.obj = data;
			} else {
				message.obj = getString(R.string.code_pay_fail);
			}
			softReference.get().sendMessage(message);
		}
	}

	/**
	 * Builds the method list in display order: the balance entry comes first and only for
	 * non-top-up orders, Alipay and WeChat follow, and a null order yields an empty list.
	 */
	private List<PayWay> createPayWay() {
		List<PayWay> list = new ArrayList<>();
		if (order != null) {
			if (order.getType() != Order.OrderType.TopUp.getOrigin()) {
				//持类型的充值，不支持用心云余额去充钱
				list.add(new PayWay().setPayWay("心云余额").setPicture(ContextCompat.getDrawable(getBaseContext(), R.drawable.zhifu_ic_mcloud)));
			}
			list.add(new PayWay().setPicture(ContextCompat.getDrawable(getBaseContext(), R.drawable.zhifu_ic_zhifubao)).setPayWay("支付宝"));
			list.add(new PayWay().setPayWay("微信").setPicture(ContextCompat.getDrawable(getBaseContext(), R.drawable.zhifu_ic_weixin)));
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the guarded registration in onStart.
		EventBus.getDefault().unregister(this);
	}

	/**
	 *
	 * 接受到事件之后进行，解析
	 */
	public void onEventMainThread(EventPayResult result) {
		if (result != null) {
			if (result.getCode() == 0) {
				EventBus.getDefault().post(new EventPayComplete());
				finish();
			} else {
				enablePay();
				showPayDialog(result.getMessage());
			}
		}
	}

	final void showPayDialog(String msg) {
		// A null or empty message shows nothing.
		if (!TextUtils.isEmpty(msg)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.confirm_text, null);
			builder.setCancelable(true);
			builder.create().show();
		}

	}

}
