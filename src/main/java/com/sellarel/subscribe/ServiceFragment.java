/*
 * Shows the list of service groups for one account and routes a tap on a group to the right
 * screen. The first request goes through ServiceController in onActivityCreated. Results come back
 * as EventServiceList on the main thread through EventBus, which the fragment registers for in
 * onViewCreated and leaves in onDestroy. A successful load fills the adapter and posts
 * EventRefreshNotify, telling whether any group has unread items. setServiceType has to be called
 * before the action bar is set up and before onActivityCreated, because both read serviceType.
 */
package com.sellarel.subscribe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.subscribe.adapter.ServiceListAdapter;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.controller.ServiceController;
import com.sellarel.subscribe.databinding.SubscribeFragmentMainBinding;
import com.sellarel.subscribe.event.EventRefreshNotify;
import com.sellarel.subscribe.event.EventRefreshService;
import com.sellarel.subscribe.event.EventServiceList;
import com.sellarel.subscribe.task.GetServiceListTask;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.widget.AbstractRecyclerViewHolder;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 服务列表
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created only once and kept when the view is rebuilt, so the click listener and the loaded
     * content carry over to each new RecyclerView.
     */
    private ServiceListAdapter adapter;
    /**
     * Created in onActivityCreated; the title tap, the Snackbar retry and the refresh event all
     * reuse this instance.
     */
    ServiceController controller;

    /**
     * Null unless setServiceType was called; the normal type shows the back button and hides the
     * add button.
     */
    GetServiceListTask.ServiceType serviceType;
    Account account;

    /**
     * Both come from the fragment arguments; a non-empty url makes item taps build an Order, and
     * dataId goes into that Order.
     */
    String url, dataId;

    @Override
    protected void initActionBar() {
        // ActionBar中的title
        TextView mTitle = (TextView) getActivity().findViewById(
                RefResourceUtil.getId(getActivity(), "actionbar_title"));
        // The action bar views belong to the host activity, so they are looked up by resource name
        // through RefResourceUtil rather than through R.
        mTitle.setText(RefResourceUtil.getStringId(getActivity(),
                "indicator_service"));
        // Tapping the title reloads the list; see onClick.
        mTitle.setOnClickListener(this);

        // ActionBar中的第一个右按钮
        ImageButton mRight1 = (ImageButton) getActivity().findViewById(
                RefResourceUtil.getId(getActivity(), "actionbar_right"));
        mRight1.setImageResource(RefResourceUtil.getDrawableId(getActivity(),
                "serviceview_ic_add"));
        // The add button is visible when serviceType is null or any type other than normal.
        mRight1.setVisibility(serviceType != null && serviceType == GetServiceListTask.ServiceType.normal ? View.GONE : View.VISIBLE);
        mRight1.setOnClickListener(this);

        ImageButton actionBarLeft = (ImageButton) getActivity().findViewById(
                RefResourceUtil.getId(getActivity(), "actionbar_left"));
        actionBarLeft.setOnClickListener(this);
        actionBarLeft.setImageResource(RefResourceUtil.getDrawableId(getActivity(), "public_ic_back"));
        // Always the opposite of the add button: the back button shows only for the normal type.
        actionBarLeft.setVisibility(serviceType != null && serviceType == GetServiceListTask.ServiceType.normal ? View.VISIBLE : View.GONE);

        TextView actionBarLeftMessage = (TextView) getActivity().findViewById(
                RefResourceUtil.getId(getActivity(), "actionbar_left_message"));
        // The listener is cleared and the label hidden so nothing set earlier on this activity
        // view stays active.
        actionBarLeftMessage.setOnClickListener(null);
        actionBarLeftMessage.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.subscribe_fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SubscribeFragmentMainBinding binding = DataBindingUtil.bind(view);
        // The guard avoids registering twice, which EventBus rejects, when the view is rebuilt on
        // the same instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (getArguments() != null && getArguments().containsKey("Account:current_account")) {
            account = (Account) getArguments().getSerializable("Account:current_account");
        }
        if (getArguments() != null && getArguments().containsKey("url")) {
            url = getArguments().getString("url");
        }
        if (getArguments() != null && getArguments().containsKey("dataid")) {
            dataId = getArguments().getString("dataid");
        }
        binding.rvListService.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only the first view gets a new adapter; later views reuse it.
        if (adapter == null) {
            adapter = new ServiceListAdapter(false);
            adapter.setOnItemClickListener(new AbstractRecyclerViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(Object object) {
                    if (object != null && object instanceof ServiceGroup) {
                        ServiceGroup group = (ServiceGroup) object;
                        // An empty open type opens a native screen; "type_open" opens the in-app
                        // web view; any other value hands the URL to an outside app.
                        if (TextUtils.isEmpty(group.getOpenType())) {
                            if (TextUtils.isEmpty(url)) {
                                ServiceDetailActivity.callMe(getActivity(), account, group);
                            } else {
                                // Order mode: the tapped group's service id, dataId and the
                                // account id as sync id are combined into a time-limited order for
                                // the inquiry screen.
                                Order order = new Order().setDataId(dataId).setServiceId(group.getServiceId()).setSyncId(account.getId());
                                order.setAccessToken(account.getAccessToken());
                                order.setDesc("数据解读");
                                order.setType(Order.OrderType.TimeLimit);
                                LaunchInquireActivity.callMe(getActivity(), account, order);
                            }
                        } else {
                            if (TextUtils.equals("type_open", group.getOpenType())) {
                                WebViewActivity.callMe(
                                        getActivity(),
                                        account,
                                        new StatusMenu.Menu().setData(group
                                                .getUrl()));
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // An empty group URL falls back to a fixed default address.
                                intent.setData(Uri.parse(TextUtils.isEmpty(group.getUrl()) ? "http://www.portal.example" : group.getUrl()));
                                // If no app can handle the view intent, the error is only logged
                                // and nothing else happens.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
        // Message counts are switched off in order mode; nothing here switches them back on for
        // the kept adapter.
        if (!TextUtils.isEmpty(url)) {
            adapter.setShowMsgCount(false);
        }
        binding.rvListService.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check means the list is requested only once per instance; after that, reloads
        // come from clicks and events.
        if (controller == null) {
            controller = new ServiceController();
            controller.requestServiceList(account, serviceType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * EventBus calls this on the main thread. Error code 0 means success; any other code shows the
     * server message with a retry action.
     */
    public void onEventMainThread(EventServiceList data) {
        if (data != null && data.getNetworkClientResult() != null) {
            NetworkClientResult result = data.getNetworkClientResult();
            switch (result.getErrorCode()) {
                case 0:
                    // The parsed groups replace the adapter content, and the same list decides the
                    // unread flag that is posted.
                    List<ServiceGroup> serviceGroups = ServiceGroup.create(result.getResponseResult());
                    adapter.setContent(serviceGroups);
                    EventBus.getDefault().post(new EventRefreshNotify(isNotify(serviceGroups)));
                    break;
                default:
                    // The view can be null, because events still arrive until onDestroy.
                    if (getView() != null) {
                        // Prefixing the message with "" means make() gets the text "null" instead
                        // of a null reference.
                        Snackbar.make(getView(), "" + result.getErrorMessage(), Snackbar.LENGTH_LONG).setAction("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controller.requestServiceList(account, serviceType);
                            }
                        }).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are resolved by name on each click, matching how initActionBar found these
        // views.
        int id = v.getId();
        if (id == RefResourceUtil.getId(getActivity(), "actionbar_right")) {
            SearchServiceActivity.callMe(getActivity(), account);
        } else if (id == RefResourceUtil.getId(getActivity(), "actionbar_title")) {
            controller.requestServiceList(account, serviceType);
        } else if (id == RefResourceUtil.getId(getActivity(), "actionbar_left")) {
            getActivity().finish();
        }
    }

    /**
     * Reloads the list when another screen reports a change; ServiceIntroActivity posts this after
     * a follow change succeeds.
     */
    public void onEventMainThread(EventRefreshService event) {
        controller.requestServiceList(account, serviceType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy rather than onDestroyView, so handlers can run while
        // no view exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否有未读消息
     */
    private boolean isNotify(List<ServiceGroup> serviceGroups) {
        // ORs the unread test over every group; for example unread counts 0, 3 and 0 give true,
        // and a null or empty list gives false.
        boolean isnotify = false;
        if (serviceGroups != null && serviceGroups.size() != 0) {
            for (ServiceGroup group : serviceGroups) {
                isnotify |= group.getUnread() > 0;
            }
        }
        return isnotify;
    }

    /**
     * Returns this so it can be chained right after the fragment is constructed.
     */
    public ServiceFragment setServiceType(GetServiceListTask.ServiceType serviceType) {
        this.serviceType = serviceType;
        return this;
    }
}
