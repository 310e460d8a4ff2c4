/*
 * Purchase screen for a service menu. It reads the ServiceMenu and Account from the intent, then
 * sets a toolbar title and loads one fragment, both chosen by menu type. Guidance and phone types
 * get their own fragments. Any other type gets a payment fragment when its price parses to more
 * than zero, and a trial fragment otherwise. A menu without a price item closes the screen before
 * anything is set up.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.bean.ServiceMenu;
import com.sellarel.subscribe.databinding.ActivityServiceBuyBinding;
import com.sellarel.subscribe.fragment.GuidanceFragment;
import com.sellarel.subscribe.fragment.PaymentFragment;
import com.sellarel.subscribe.fragment.PhoneConsultFragment;
import com.sellarel.subscribe.fragment.TrialFragment;

import java.io.Serializable;

public class ServiceBuyActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Both extras are read later: onCreate dereferences the menu, and createFragment passes the
     * account on.
     */
    public static void start(Context context, ServiceMenu serviceMenu, Account account) {
        Intent intent = new Intent(context, ServiceBuyActivity.class);
        intent.putExtra("ServiceMenu", serviceMenu);
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    private ActivityServiceBuyBinding binding;

    ServiceMenu menu;

    ServiceMenu.PriceItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_service_buy);
        menu = (ServiceMenu) getIntent().getSerializableExtra("ServiceMenu");
        item = menu.getPriceItem();
        // Without a price item there is nothing to buy, so the screen finishes and returns before
        // the toolbar or fragment is set up.
        if (item == null) {
            finish();
            return;
        }

        initToolbar();

        // The replace runs on every create, including recreation, so the fragment is always
        // rebuilt from the intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, createFragment()).commit();
    }

    private void initToolbar() {
        binding.toolbar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolbar.actionbarLeft.setOnClickListener(this);

        // The titles read "post-visit guidance" and "phone consultation", with "service
        // description" for every other type.
        if (TextUtils.equals(menu.getType(), ServiceMenu.TYPE_GUIDANCE)) {
            binding.toolbar.actionbarTitle.setText("诊后指导");
        } else if (TextUtils.equals(menu.getType(), ServiceMenu.TYPE_PHONE)) {
            binding.toolbar.actionbarTitle.setText("电话咨询");
        } else {
            binding.toolbar.actionbarTitle.setText("服务说明");
        }
    }

    private BaseFragment createFragment() {

        // Read here rather than kept in a field, since only the fragment needs it.
        Account account = (Account) getIntent().getSerializableExtra(Account.TAG);
        BaseFragment fragment;
        if (TextUtils.equals(menu.getType(), ServiceMenu.TYPE_GUIDANCE)) {   // 诊后指导
            fragment = GuidanceFragment.newInstance(menu, account);
        } else if (TextUtils.equals(menu.getType(), ServiceMenu.TYPE_PHONE)) { //电话咨询
            fragment = PhoneConsultFragment.newInstance(menu, account);
        }
        else { // 支付或者试用
            try {
                // For example, price "30" leads to payment and "0" or "-1" falls through to trial;
                // a non-numeric or null price throws, is logged, and also falls through to trial.
                if (Float.valueOf(item.price) > 0) {// 支付 need payment
                    fragment = PaymentFragment.newInstance(menu, account);
                    return fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The trial fragment receives only the menu, with no account.
            fragment = TrialFragment.newInstance(menu);

        }

        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        }
    }
}
