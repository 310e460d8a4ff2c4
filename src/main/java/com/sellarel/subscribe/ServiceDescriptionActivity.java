/*
 * Shows one subscription service's description and lets the user pick a number of weeks, agree to
 * the terms and pay. The ServiceMonth, Account and service id arrive as intent extras set by
 * callMe and are read back in onCreate. The week count shown on cbWeek drives both the displayed
 * total and the order built at purchase time. A successful payment closes the screen, either from
 * the PayClient callback or from an EventPayComplete delivered through EventBus, and payment
 * errors become a toast through a main-thread Handler.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventPayComplete;
import com.sellarel.mcloud.paymethod.PayClient;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.subscribe.bean.ServiceMonth;
import com.sellarel.subscribe.databinding.ActivityServiceDescriptionBinding;
import com.sellarel.subscribe.widget.StatusMenu;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class ServiceDescriptionActivity extends BaseActivity implements View.OnClickListener {

    private static final String PAY_ACCOUNT = "pay_account";
    private static final int REQUEST_PICKER_WEEK_CODE = 0xFF;


    /**
     * Puts the extras that onCreate reads back; the cast to Serializable throws ClassCastException
     * at runtime if the Account instance does not implement it.
     */
    public static void callMe(Context context, ServiceMonth serviceDetail, Account account, int serviceId) {

        Intent intent = new Intent(context, ServiceDescriptionActivity.class);

        intent.putExtra("service_detail", serviceDetail);
        intent.putExtra(PAY_ACCOUNT, (Serializable) account);
        intent.putExtra("key:service_id", serviceId);

        context.startActivity(intent);
    }

    private ActivityServiceDescriptionBinding binding;
    private ServiceMonth serviceMonth;
    private int serviceId;
    private Account account;

    /**
     * The Handler is created while the activity is constructed on the main thread, so it uses the
     * main Looper and its toasts run there whichever thread calls postErrorMsg; through the
     * SoftReference, the toast is skipped once the garbage collector has cleared it.
     */
    private SoftReference<Handler> softReference = new SoftReference<>(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.show(getBaseContext(), (String) msg.obj);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_description);

        // 用来计算原始总价
        serviceMonth = (getIntent() == null) ? null : (ServiceMonth) getIntent().getSerializableExtra("service_detail");

        serviceId = getIntent() == null ? 0 : getIntent().getIntExtra("key:service_id", 0);

        account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra(PAY_ACCOUNT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        binding.toolbarTitle.setText(R.string.service_intro);
        binding.actionbarLeft.setOnClickListener(this);
        binding.btBuy.setOnClickListener(this);
        binding.tvAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        binding.tvAgree.setOnClickListener(this);

        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

        binding.setServiceMonth(serviceMonth);

        binding.tvTip.setText(serviceMonth.getTip());
        binding.totalFee.setText(serviceMonth.getCharge());

        // Four weeks is the baseline, because the price multiplier is weeks divided by 4, so the
        // initial text yields exactly the listed charge.
        binding.cbWeek.setText("4周");
        binding.cbWeek.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        //关注事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // View ids are resolved by resource name at click time through RefResourceUtil instead of
        // being compared with R constants.
        if (id == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) { // 返回

            finish();

        } else if (id == RefResourceUtil.getId(getBaseContext(), "bt_buy")) { // 购买


            if (ckeckAgree()) {

                Order order = createOrder();

                // When isPriceValid returns false the order is paid directly through PayClient;
                // otherwise it is handed to PaymentActivity.
                if (!order.isPriceValid()) {

                    PayClient payClient = new PayClient();
                    payClient.requestCloudPayOrder(order);
                    payClient.pay(ServiceDescriptionActivity.this, order, new ITaskCallback() {
                        @Override
                        public void onComplete(int error, Object result) {
                            if (error == 0) {

                                // 关闭此页,通知首页更新
                                finish();
                                EventBus.getDefault().post(new EventPayComplete());

                            } else {
                                // A non-zero error code goes to postErrorMsg, which shows the
                                // result or a default failure text.
                                postErrorMsg(error, result);
                            }
                        }
                    });

                } else {

                    PaymentActivity.callMe(this, order);

                }


            } else {

                ToastUtils.show(this, "请先同意服务协议");
            }
        } else if (id == RefResourceUtil.getId(getBaseContext(), "tv_agree")) { // 服务协议

            // Opens the bundled agreement page from assets; id 20 is the same id
            // ServiceDetailActivity's menu dispatcher sends to WebViewActivity.
            WebViewActivity.callMe(this, account, new StatusMenu.Menu().setKey("服务协议").setDesc("服务协议").setId(20).setData("file:///android_asset/pay_agreement.html"));

        } else if (id == RefResourceUtil.getId(getBaseContext(), "cbWeek")) {

            Intent week = new Intent(this, SelectWeekActivity.class);

            startActivityForResult(week, REQUEST_PICKER_WEEK_CODE);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICKER_WEEK_CODE && resultCode == Activity.RESULT_OK) {

            // The returned text is shown as-is and later parsed by stripping 周, so it must be a
            // number followed by 周.
            String week = data.getStringExtra("key:week");

            binding.cbWeek.setText(week);
            binding.cbWeek.setChecked(true);

            // Worked example: "8周" becomes "8", and 8 / 4 = 2.0, so a charge of "30" shows 60.0;
            // concatenating with "" gives the double's default text form.
            double charge = (Double.valueOf(binding.cbWeek.getText().toString().replace("周", "")) / 4);

            binding.totalFee.setText(charge * Double.parseDouble(serviceMonth.getCharge()) + "");

        }
    }

    private boolean ckeckAgree() {
        return binding.cbAgree.isChecked();
    }

    /**
     * EventBus calls this on the main thread by its method-name convention, so a completed payment
     * closes this screen even when the payment finished outside the PayClient callback.
     */
    public void onEventMainThread(EventPayComplete event) {
        finish();
    }

    private Order createOrder() {

        // Months come from integer division of the week count, so 6 weeks gives 1 month while the
        // price on the next line uses float division and gives 1.5 times the charge; 8 weeks gives
        // 2 and 2.0.
        Order order = new Order().setMonthData(Integer.valueOf(binding.cbWeek.getText().toString().replace("周", "")) / 4, serviceId);
        order.setPrice(Float.valueOf(binding.cbWeek.getText().toString().replace("周", "")) / 4 * Float.parseFloat(serviceMonth.getCharge()));
        order.setAccessToken(account.getAccessToken());
        order.setType(Order.OrderType.Monthly);
        order.setDesc(serviceMonth.getName());

        return order;
    }

    /**
     * The message is sent only while the Handler is still reachable, and a null result is replaced
     * by the default failure text.
     */
    final void postErrorMsg(int error, Object result) {
        if (softReference.get() != null) {
            Message msg = new Message();
            msg.obj = result == null ? "付款失败" : result;
            softReference.get().sendMessage(msg);
        }
    }

}
