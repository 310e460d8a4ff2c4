/*
 * Shows one subscribed service group, with a message list fragment, a filter popup, a bottom
 * status menu and toolbar actions. The ServiceGroup and Account come in as intent extras, and the
 * account is read again from the intent wherever it is needed instead of being kept in a field. A
 * GetServiceDataTask loader is created in onCreate and started on every onStart, and its result is
 * passed with the current ServiceGroup to ServiceGroup.parse. All menu and popup selections go
 * into onMenuClickEvent, which dispatches by item id and calls itself again for nested popups.
 * EventBus events close the screen or mark pushed replies unread in the fragment.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.controller.ServiceController;
import com.sellarel.subscribe.databinding.SubscribeActivityServiceDetailBinding;
import com.sellarel.subscribe.event.EventCloseSearch;
import com.sellarel.subscribe.event.EventPush;
import com.sellarel.subscribe.task.GetServiceDataTask;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.GlideCircleTransform;
import com.sellarel.widget.PopMenuButton;
import com.sellarel.widget.PopupItem;
import com.sellarel.widget.PopupUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class ServiceDetailActivity extends BaseActivity implements Loader.OnLoadCompleteListener<BaseResult>, View.OnClickListener {

    private static final String KEY_SERVICE_GROUP = "key:service_group";
    private SubscribeActivityServiceDetailBinding binding;

    private GetServiceDataTask loader;

    private ServiceGroup serviceGroup;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the application
     * context; the account cast fails at runtime if the instance is not Serializable.
     */
    public static void callMe(Context context, Account account, ServiceGroup serviceGroup) {
        Intent intent = new Intent(context, ServiceDetailActivity.class);

        intent.putExtra("Account:current_account", (Serializable) account);
        intent.putExtra(KEY_SERVICE_GROUP, serviceGroup);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // serviceGroup is null on a new instance, so this copies the extra when it is present;
        // without it the group stays null and onCreateLoader falls back to service id -1.
        if (serviceGroup == null && getIntent().hasExtra(KEY_SERVICE_GROUP)) {
            serviceGroup = (ServiceGroup) getIntent().getSerializableExtra(KEY_SERVICE_GROUP);
        }

        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_service_detail);

        binding.setItem(serviceGroup);

        MessageListFragment fragment = MessageListFragment.instance((Account) getIntent().getSerializableExtra("Account:current_account"), serviceGroup);
        // replace swaps out any fragment already in the container, including one the fragment
        // manager restored after recreation, so the container holds this new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_message, fragment).commit();


        setSupportActionBar(binding.cloudToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.actionbarRight.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "nav_ic_teamintroduction"));
        binding.actionbarRight.setOnClickListener(this);

        // popButton takes its entries from ServiceController, and its current item is what
        // getMsgType reports.
        binding.popButton.setContent(ServiceController.createMenu());

        binding.popButton.setText("全部");

        binding.popButton.setOnItemClickListener(new PopMenuButton.OnItemClickListener() {
            @Override
            public void onClickItem(PopMenuButton.Item item) {

                // 导致列表跟着刷新
                MessageListFragment fragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_message);
                // Each filter selection asks the fragment to update; the fragment is looked up by
                // container id here instead of being captured from onCreate.
                fragment.update(true);
            }
        });

        binding.statusMenu.setMenus(ServiceController.createBottomMenu());
        binding.statusMenu.setOnMenuClickEvent(new StatusMenu.onMenuClickEvent() {
            @Override
            public void click(View v, StatusMenu.Menu entry) {
                onMenuClickEvent(v, entry);
            }
        });

        //创建loader
        onCreateLoader();
    }

    /**
     * Ignores null entries and returns without action when there is no account extra, so no menu
     * item works without an account. The Order is filled with service id, account id and token for
     * every entry, but only the two inquiry cases use it, setting type and description first.
     * Cases 18 and 17 open popups whose clicks call this method again, so submenu ids go through
     * the same switch. Ids not listed do nothing.
     */
    final void onMenuClickEvent(View v, PopupItem entry) {
        if (entry == null) {
            return;
        }

        Account account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");

        if (account == null) {
            //容错判断,解决空指针
            return;
        }

        Order order = new Order().setServiceId(serviceGroup.getServiceId()).setSyncId(account.getId());
        order.setAccessToken(account.getAccessToken());

        switch (entry.getId()) {
            case 22: // 添加服务套餐
                MembershipServiceActivity.callMe(this, account, serviceGroup.getServiceId(), "会员");
                break;

            case 23: // 即时咨询
                // 打开设置医生,支付界面，

                LaunchInquireActivity.callMe(this, account, order.setType(Order.OrderType.Instant).setDesc("即时咨询"));
                break;

            case 24: // 定时问答

                LaunchInquireActivity.callMe(this, account, order.setType(Order.OrderType.TimeLimit).setDesc("限时问答"));
                break;

            case 20: // 服务协议

                WebViewActivity.callMe(getBaseContext(), account, entry);

                break;

            // Uses the two-argument callMe, which passes neither the account nor the service id.
            case 32:
                MembershipServiceActivity.callMe(this, "套餐");
                break;

            case 19: // 联系客服

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The menu item's own data is used as the address, with a fixed default site when
                // it is empty.
                intent.setData(Uri.parse(TextUtils.isEmpty(entry.getData()) ? "http://www.service-home.example" : entry.getData()));
                startActivity(intent);
                break;

            case 18: // 更多

                // The "more" popup is built from the group's own menu data, so its items depend on
                // what the service group carries.
                PopupUtil.show(this, v, ServiceController.createMoreMenu(serviceGroup.getMenu()), new PopupUtil.onItemClick() {
                    @Override
                    public void click(View anchor, PopupItem entry) {
                        onMenuClickEvent(anchor, entry);
                    }
                });

                break;

            case 17: // 在线咨询

                PopupUtil.show(this, v, ServiceController.createConsultMenu(), new PopupUtil.onItemClick() {
                    @Override
                    public void click(View anchor, PopupItem entry) {
                        onMenuClickEvent(anchor, entry);
                    }
                });

                break;

            case 16: // 服务资讯

                MessageListFragment fragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_message);
                fragment.update(true);

                break;

            case 25:// 添加相关条款

                WebViewActivity.callMe(getBaseContext(), account, entry);

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //关注事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Loading starts again on each onStart, so returning to the screen refreshes the service
        // data; loader is set in onCreate, which always runs before onStart.
        loader.startLoading();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) { // 返回

            finish();

        } else if (id == RefResourceUtil.getId(getBaseContext(), "actionbar_right")) { // 服务简介

            Account account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
            ServiceIntroActivity.callMe(getBaseContext(), account, serviceGroup);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        getLoaderManager().destroyLoader(1);

        // Removing the listener stops onLoadComplete from reaching this destroyed activity; reset
        // then releases the loader's state.
        loader.unregisterListener(this);
        loader.reset();

    }

    /**
     * Data-binding adapter for the groupIcon attribute: Glide loads the image at URL and crops it
     * to a circle.
     */
    @BindingAdapter("bind:groupIcon")
    public static void loadImage(ImageView imageView, String URL) {

        Glide.with(imageView.getContext())
                .load(URL)
                .transform(new GlideCircleTransform(imageView.getContext()))
                .into(imageView);

    }

    public void onEventMainThread(EventCloseSearch event) {
        finish();
    }


    public void onEventMainThread(EventPush eventPush) {

        if (eventPush != null && serviceGroup != null) {

            // A push for another service is acknowledged at once by calling its callback with
            // error 0 and is otherwise ignored. A push for this service falls through and, when it
            // is a service reply, marks that message unread in the list; the callback is not
            // called on that path.
            if (eventPush.getServiceId() != serviceGroup.getServiceId()) {
                if (eventPush.getCallback() != null)
                    eventPush.getCallback().onComplete(0, null);
                return;
            }

            if (eventPush.isServiceReply()) {
                MessageListFragment fragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_message);
                fragment.setMessageUnRead(eventPush.getMessageId());
            }
        }
    }

    /**
     * 消息过滤
     */
    public Integer getMsgType() {
        // Returns the id of the selected filter item, or null when popButton has no current item.
        return binding.popButton.getCurrentItem() == null ? null : binding.popButton.getCurrentItem().id;
    }

    private void onCreateLoader() {
        Account account = (getIntent() == null) ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
        // A missing group gives service id -1 and a missing account gives an empty token, so the
        // loader is still created when extras are absent.
        int serviceId = serviceGroup == null ? -1 : serviceGroup.getServiceId();
        loader = new GetServiceDataTask(getBaseContext(), account == null ? "" : account.getAccessToken(), serviceId);
        loader.registerListener(1, this);
    }


    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult data) {

        // Results that arrive after finishing has begun, and null results, are dropped.
        if (isFinishing() || data == null)
            return;

        // The cast assumes GetServiceDataTask delivers a NetworkClientResult.
        NetworkClientResult result = (NetworkClientResult) data;
        int errorCode = result.getErrorCode();
        // Only error code 0 is acted on; every other code is ignored here and serviceGroup is not
        // touched.
        switch (errorCode) {
            case 0:
                ServiceGroup.parse(
                        result.getResponseResult(), serviceGroup
                );
                break;

            default:
                break;
        }
    }
}
