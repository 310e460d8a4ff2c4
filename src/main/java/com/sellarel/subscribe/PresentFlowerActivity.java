/*
 * Screen for presenting flowers with an amount for a service message. preLoadData takes the ids
 * and account from the intent. The amount field is watched by the activity, which mirrors each
 * parseable value into a label with two decimals and the China-locale currency symbol. The back
 * and present buttons go to actions given this activity, and MessageEvent posts arrive on the main
 * thread as toasts while the activity is registered, from postInitUI until onDestroy.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.event.MessageEvent;
import com.sellarel.subscribe.databinding.PresentFlowerActivityBinding;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PresentFlowerActivity extends BaseActivity implements TextWatcher {

    /**
     * 消息ID
     */
    int messageId;

    /**
     * 服务的ID
     */
    int serviceId;

    /**
     * 登录的Account
     */
    Account account;

    PresentFlowerActivityBinding binding ;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Both ids default to -1 when missing.
            messageId = intent.getIntExtra("key_message_id",-1);
            serviceId = intent.getIntExtra("key_service_id",-1);
            account = (Account) intent.getSerializableExtra("Account:current_account");
        }
    }

    @Override
    protected void initUI() {
        super.initUI();

        binding = DataBindingUtil.setContentView(this,R.layout.present_flower_activity);

        // The activity is its own watcher, and only onTextChanged does any work.
        binding.amountInput.addTextChangedListener(this);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        addSubscription(RxView.clicks(binding.backButton)
                .subscribe(new FlowerBackAction(this)));

        addSubscription(RxView.clicks(binding.presentButton)
                .subscribe(new FlowerPresentAction(this)));

        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(PresentFlowerActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Returning early leaves the label unchanged, so clearing the field keeps the last amount
        // shown.
        if ((count == 1 && s.equals("0")) || (s.length() == 0)) {// 开头是0的情况和空的情况
            return;
        }

        // The input is parsed as a number. For example, "42" becomes 42.0 and is shown as
        // the China-locale currency symbol followed by 42.00.
        float money;
        try {
            money = Float.parseFloat(s.toString());
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "1.2.3", leaves the label as it was.
            return;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.CHINA);

        DecimalFormat  df = new DecimalFormat("0.00",symbols);
        // The currency symbol replaces the empty positive prefix, while negative values keep the
        // default minus prefix.
        df.setPositivePrefix(symbols.getCurrencySymbol());
        binding.amountText.setText(df.format(money));

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Shows the event's message as a toast, so event.message must be non-null.
        ToastUtil.show(PresentFlowerActivity.this, event.message.toString());
    }

}
