/*
 * Shows a list of membership services, which can be headed by one fee-month entry from the server.
 * On each start it reads the account and service id from the Intent. With both present, it asks
 * ServiceMonthController for the fee months; otherwise it fills the list with a local favor list.
 * A List<ServiceMonth> arriving through EventBus replaces the content with the local service list
 * plus the first server entry, and sends clicks to ServiceDescriptionActivity.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.MembershipServiceAdapter;
import com.sellarel.subscribe.bean.ServiceMonth;
import com.sellarel.subscribe.controller.ServiceController;
import com.sellarel.subscribe.controller.ServiceMonthController;
import com.sellarel.subscribe.databinding.ActivityMembershipServiceBinding;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Registration happens in onStart and lasts until onDestroy, so the list handler can run while the
 * screen is stopped.
 */
public class MembershipServiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_TITLE = "key:title";
    /**
     * 会员服务列表提供器
     */
    private MembershipServiceAdapter adapter;

    private ActivityMembershipServiceBinding binding;
    private ServiceMonthController controller;
    /**
     * 服务ID
     */
    int serviceId;
    /**
     * 从对象中提取，可能为Null
     */
    Account account;

    /**
     * 启动此页面，指定账号和服务
     *
     * @param context   上下文
     * @param account   账号
     * @param serviceId 服务ID
     * @param title     标题
     */
    public static void callMe(Context context, Account account, int serviceId, String title) {
        Intent intent = new Intent(context, MembershipServiceActivity.class);
        // The account is stored under the same key that LaunchInquireActivity uses, and onStart
        // reads it back under that key.
        intent.putExtra("Account:current_account", (Serializable) account);
        intent.putExtra("key:service_id", serviceId);
        intent.putExtra(KEY_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动此页面，不指定账号和服务
     *
     * @param context 上下文
     * @param title   标题
     */
    public static void callMe(Context context, String title) {
        // Without an account and a service id, onStart falls back to the local favor list and
        // makes no request.
        Intent intent = new Intent(context, MembershipServiceActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (ActivityMembershipServiceBinding) DataBindingUtil.setContentView(this, R.layout.activity_membership_service);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // A missing title leaves the toolbar title empty.
        binding.toolbarTitle.setText(getIntent().hasExtra(KEY_TITLE) ? getIntent().getStringExtra(KEY_TITLE) : "");

        binding.rvMembership.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        if (adapter == null) {
            adapter = new MembershipServiceAdapter(this);
        }
        binding.rvMembership.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both values are read again on every start; serviceId defaults to 0 when the extra is
        // absent.
        account = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        serviceId = getIntent() == null ? 0 : getIntent().getIntExtra("key:service_id", 0);
        controller = new ServiceMonthController();
        // Only the presence of the extra is checked, not its value, so a passed id of 0 still
        // triggers the request.
        if (account != null && getIntent().hasExtra("key:service_id")) {
            controller.getServiceMonth(account.getAccessToken(), serviceId);
        } else {
            adapter.setContent(ServiceMonthController.createNativeFavor());
        }
    }

    /**
     * 收费月列表
     *
     * @param serviceMonthList 从服务器来的收费月列表
     */
    public void onEventMainThread(List<ServiceMonth> serviceMonthList) {
        // Only the first server entry is kept, placed at index 0 ahead of the local services; a
        // null or empty list shows the local services alone.
        List list = ServiceController.createNativeService();
        if (serviceMonthList != null && serviceMonthList.size() > 0) {
            list.add(0, serviceMonthList.get(0));
        }
        adapter.setContent(list);
        // This is the only place the click listener is attached, so this class gives the favor
        // list set in onStart none. Only ServiceMonth items open the description, which receives
        // this screen's account and service id.
        adapter.setOnItemClickListener(new AbstractRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                if (data != null && data instanceof ServiceMonth) {
                    ServiceDescriptionActivity.callMe(MembershipServiceActivity.this, (ServiceMonth) data, account, serviceId);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button's id is resolved by name at run time, as its icon is in onCreate.
        if (v.getId() == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
