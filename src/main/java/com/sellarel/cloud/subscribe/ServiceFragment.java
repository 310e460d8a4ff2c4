/*
 * Shows the signed-in account's subscriptions in a grid and sends each tap to a screen chosen by
 * the subscription's type. When the activity is created it reads the current account. With an
 * account, it builds one shared adapter and a SubscribeController bound to that account, gives the
 * adapter the controller's cache and asks for fresh items. With no account, it logs out. The
 * adapter is an observer of the controller only between onStart and onStop. Global property events
 * either redraw the grid or fetch the list again, and onDestroy removes the controller from the
 * root registry.
 */
package com.sellarel.cloud.subscribe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.clock.AlarmListActivity;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.HealthAssessmentActivity;
import com.sellarel.cloud.measure.buy.BuyEntranceActivity;
import com.sellarel.cloud.subscribe.adapter.ServiceSubscribeAdapter;
import com.sellarel.cloud.subscribe.controller.SubscribeController;
import com.sellarel.cloud.subscribe.patch.SubscribeAdminActivity;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

/**
 * 服務
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

    /**
     * Gets its adapter and click listener only in onActivityCreated, and only when an account
     * exists.
     */
    private GridView mGridView;
    /**
     * Created lazily by initAdapter and stays null when no account was found.
     */
    ServiceSubscribeAdapter adapter;
    /**
     * Built once per fragment instance; it stays null without an account, which is why the
     * lifecycle methods check it before use.
     */
    private SubscribeController controller;
    private Account account;

    /**
     * Returns the same instance on every call, so the controller's observer and the grid's adapter
     * are one object.
     */
    private ServiceSubscribeAdapter initAdapter() {
        if (adapter == null) {
            adapter = new ServiceSubscribeAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * The account field must be set before the first call, because it is attached to the
     * controller only when the controller is first built.
     */
    private void initController() {
        if (controller == null) {
            controller = new SubscribeController();
            controller.setAccountAttached(account);
            controller.addObserver(initAdapter());
            // Redraws the grid whenever the controller reports new data; this uses the adapter
            // field that initAdapter filled just above.
            controller.setDataObserver(new Observer() {

                @Override
                public void update(Observable arg0, Object arg1) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Runs on every call, not just the first, so calling this again only triggers a new fetch.
        controller.getNewItemsFromServer(null, null, null);
    }

    @Override
    protected void initActionBar() {
        // The action bar views belong to the host activity, so they are looked up there; tapping
        // the title goes to onClick's refresh branch.
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.actionbar_title);
        tvTitle.setText(com.sellarel.mcloud.kidney.R.string.indicator_service);
        tvTitle.setOnClickListener(this);

        ImageButton ibEnter = (ImageButton) getActivity().findViewById(R.id.actionbar_right);
        ibEnter.setImageResource(com.sellarel.mcloud.kidney.R.drawable.serviceview_ic_add);
        ibEnter.setVisibility(View.VISIBLE);
        ibEnter.setOnClickListener(this);

        ImageButton ibLeft = (ImageButton) getActivity().findViewById(R.id.actionbar_left);
        ibLeft.setOnClickListener(null);
        ibLeft.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_service, container, false);

        // The grid is only found here; it is wired up later, once onActivityCreated knows an
        // account exists.
        mGridView = (GridView) v.findViewById(com.sellarel.mcloud.kidney.R.id.gv_subscribe);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        account = AccountProxy.getInstance().getCurrentAccount();
        if (account != null) {
            // The order matters: the adapter must exist before initController registers it, and
            // the controller must exist before its cache is handed to the adapter.
            initAdapter();
            initController();
            adapter.setCache(controller.getCache());
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Subscribe subscribe = adapter.getItem(position);
                    // The type picks the destination. For example, type 4 opens the purchase
                    // entrance with the subscription's verify value, and 4098 opens the website
                    // path with the Android download query.
                    switch (subscribe.getType()) {

                        case 4:
                            BuyEntranceActivity.callMe(getActivity(), subscribe.getVerify());
                            break;
                        case 4099:
                            jumpToWebSite(null);
                            break;
                        case 4098:
                            jumpToWebSite("/download/app?download=android");
                            break;
                        case 4097:
                            AlarmListActivity.callMe(getActivity());
                            break;
                        case 4100:
                            HealthAssessmentActivity.jump2AQHealth(getActivity());
                            break;
                        case 4101:

                            ActivityWebViewContainer.toApplyService(getActivity());

                            break;
                        default:
                            // Any other type either opens its verify value as a URL in the
                            // web-view container, or goes to the admin screen or the chat room,
                            // depending on isAdmin.
                            if (subscribe.isContentWebView()) {
                                String url = subscribe.getVerify();
                            	String title = subscribe.getSubscribeName();
                            	// In developer mode a marker is put in front of the title, so a
                            	// title "X" is shown as "[dev:wenda]X".
                            	if (Config.isDeveloperMode) {
									title = "[dev:wenda]" + title;
								} 
                                ActivityWebViewContainer.toWebsite(getActivity(), url, title);
                            } else {

                                if (subscribe.isAdmin()) {
                                    SubscribeAdminActivity.callMe(getActivity(), subscribe);
                                } else {
                                    ChatRoomActivity.callMe(getActivity(), subscribe);
                                }
                            }
                            break;
                    }
                }
            });
        } else {
            // 目前的逻辑是当用户为空的时候，注销。
            AccountProxy.getInstance().doLogout(getActivity(), true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop's deleteObservers drops the adapter, so it is added back here. Changes made while
        // the fragment was stopped reach the grid only through the next fetch.
        if (controller != null && adapter != null) {
            controller.addObserver(adapter);
        }
        // Paired with the removal in onStop, so property events are handled only while the
        // fragment is started.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    /**
     * Builds the URL from the action through NetworkClient.getWebSitePath and opens it with
     * ACTION_VIEW, so the system picks the app that shows it.
     */
    public void jumpToWebSite(String action) {
        String url = NetworkClient.getWebSitePath(action);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null) {
            // Removes every observer that was added with addObserver, including the adapter that
            // onStart registers again.
            controller.deleteObservers();
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            // Removes the controller from the root registry before the base class tears down.
            ControllerRootImpl.getInstance().removeController(controller);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_right:
                // Puts the account's access token into the services page path. The URL and title
                // are stored under webview_url and webview_title just before the container
                // activity starts.
                String url = NetworkClient.getWebSitePath("/app/services?access_token=%s", AccountProxy.getInstance().getCurrentAccount().getAccessToken());
                Log.v("SubscribeController", url);
                TemporaryData.save("webview_url", url);
                TemporaryData.save("webview_title", getResources().getString(com.sellarel.mcloud.kidney.R.string.indicator_number));
                ActivityWebViewContainer.callMe(getActivity());
                break;
            case R.id.actionbar_title:
                // A tap on the title asks the cache controller of the current OXYL device module
                // to fetch new items. The cast requires that controller to be an
                // AbstractUsePagingTaskCacheController.
                AbstractUsePagingTaskCacheController cacheController = (AbstractUsePagingTaskCacheController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.OXYL).getCacheController();
                cacheController.getNewItemsFromServer(null, null, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // Because initController already fetched in onActivityCreated, the first time the
            // fragment is shown two fetches are made.
            controller.getNewItemsFromServer(null, null, null);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Connection-state and deletion events only redraw from the existing data, while the chat
        // refresh event fetches from the server again. ViewSubscribeActivity fires the deletion
        // event after a successful cancel.
        if (event.getPropertyName().equals("property_connect_state") ||
                event.getPropertyName().equals("property_subscribe_del")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (event.getPropertyName().equals("property_refresh_subscribe_chat")) {
            if (controller != null) {
                controller.getNewItemsFromServer(null, null, null);
            }
        }

    }

}
