/*
 * Lists temperature readings received from a device, passed in as the "history" parcelable list
 * and the "device_id" string, and lets the user pick which to keep. The host must be a
 * MeasureActivity. The load button ends the selection and clears the device history, then stores
 * the first item's measure time as the latest time for the current account. It then turns each
 * selected item into an EarTemperature rated by the rule provider, flushes them to the cache,
 * closes the host and opens the data page. A TemperatureNoDataEvent from EventBus swaps in the
 * empty layout and a delete button that only clears the history and closes.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseCloudFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.MemberDeviceRelationship;
import com.sellarel.cloud.base.controller.module.ModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.basebodytemperature.adapter.TemperatureListAdapter;
import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.cloud.measure.basebodytemperature.event.TemperatureNoDataEvent;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureController;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.rule.MeasureRuleProvider;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.widget.recyclerview.decoration.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 耳温体温额温列表
 */
public class FragmentTemperatureList extends BaseCloudFragment implements View.OnClickListener {

    public static final String TAG = FragmentTemperatureList.class.getSimpleName();

    /**
     * saveHistory stores the measure time of this list's first item as the device's latest time.
     */
    private ArrayList<TemperatureListItem> history;
    private MeasureActivity measureActivity;
    private EarTemperatureController earTemperatureController;
    private TemperatureListAdapter adapter;
    private String deviceId;
    private TextView loadButton;
    private TextView confirmDeleteButton;
    private LinearLayout dataLayout;
    private LinearLayout noDataLayout;
    private RecyclerView recyclerView;

    public static FragmentTemperatureList newInstance(ArrayList<TemperatureListItem> list, String deviceId) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("history", list);
        args.putString("device_id", deviceId);
        FragmentTemperatureList fragment = new FragmentTemperatureList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is a MeasureActivity; later steps use its device
        // address, its device and its finish.
        measureActivity = (MeasureActivity) activity;
        earTemperatureController = new EarTemperatureController();
        // EventBus rejects a second registration of the same subscriber, so the check covers a
        // repeated attach; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void setupActionBar() {
        ActionBar actionbar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        View actionBarView = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_actionbar_with_text_4, null);
        final ImageButton backBtn = (ImageButton) actionBarView
                .findViewById(com.sellarel.profile.R.id.actionbar_left);
        backBtn.setBackgroundResource(R.drawable.selector_personalinformationview_ic_cancel);
        final TextView titleText = (TextView) actionBarView
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        View rightIcon = actionBarView.findViewById(com.sellarel.profile.R.id.actionbar_right);
        // Only the title and the back button remain; back clicks reach onClick, which finishes the
        // host activity.
        rightIcon.setVisibility(View.GONE);
        titleText.setText(R.string.list_body_temperature);

        backBtn.setOnClickListener(this);

        actionbar.setCustomView(actionBarView, layoutParams);
        actionbar.a(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.c(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_temperature_list, container, false);

        // Views are found here, but listeners, arguments and the adapter are applied in
        // onActivityCreated.
        loadButton = (TextView) view.findViewById(R.id.tv_ftl_load);
        confirmDeleteButton = (TextView) view.findViewById(R.id.tv_ftl_confirm_delete);
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_ftl_no_data);
        dataLayout = (LinearLayout) view.findViewById(R.id.ll_ftl_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_temperature_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.a(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.a(true);
        recyclerView.setNestedScrollingEnabled(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadButton.setOnClickListener(this);
        confirmDeleteButton.setOnClickListener(this);
        // An existing adapter is reused when the view is created again for the same instance; only
        // its items are reset from the arguments.
        if (adapter == null)
            adapter = new TemperatureListAdapter();
        history = getArguments().getParcelableArrayList("history");
        deviceId = getArguments().getString("device_id");
        recyclerView.a(adapter);
        adapter.setItems(history);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAttach.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void exitPage() {
        getActivity().finish();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                exitPage();
                break;
            // finishSelection runs before saveTemperatures reads getSelectedItems. The history is
            // cleared even when nothing is selected; in that case saveTemperatures does nothing
            // and the page stays open.
            case R.id.tv_ftl_load:
                adapter.finishSelection();
                measureActivity.clearDeviceHistory(measureActivity.getDeviceAddress());
                saveHistory();
                saveTemperatures();
                break;
            case R.id.tv_ftl_confirm_delete:
                // Made visible by onEventNoData; clears the history and closes the host without
                // saving anything.
                measureActivity.clearDeviceHistory(measureActivity.getDeviceAddress());
                measureActivity.finish();
                break;
        }
    }

    private void saveHistory() {

        // With no items, no latest time is saved.
        if (!CollectionUtil.isEmpty(history)) {
            MemberDeviceRelationship memberDeviceRelationship = MemberDeviceRelationship.getInstance();
            memberDeviceRelationship.setAccount(AccountProxy.getInstance().getCurrentAccount());
            // The shared relationship instance gets the current account before the time is saved.
            memberDeviceRelationship.saveLatestTime(deviceId, history.get(0).getMeasureTime());
        }
    }

    private void saveTemperatures() {
        List<TemperatureListItem> temperatureListItems = adapter.getSelectedItems();
        if (!CollectionUtil.isEmpty(temperatureListItems)) {
            List<EarTemperature> earTemperatures = new ArrayList<>();
            for (TemperatureListItem temperatureListItem : temperatureListItems) {
                // Each item becomes a record with the OralCavity section value, its numeric value
                // as a string and its own measure time.
                EarTemperature earTemperature = earTemperatureController.createTemperature(deviceId, String.valueOf(temperatureListItem.getValue()),
                        temperatureListItem.getMeasureTime(), EarTemperature.MeasureSection.OralCavity.getValue());
                // The rule provider is cast to MeasureRuleProvider and rates the record against
                // the current account and the host's device; the result's state becomes the
                // abnormal flag.
                earTemperature.setAbnormal(((MeasureRuleProvider) RuleManager.getInstance().getRuleProvider()).evaluate(
                        earTemperature, AccountProxy.getInstance()
                                .getCurrentAccount(), measureActivity.getDevice()).getState());
                earTemperatures.add(earTemperature);
            }
            // The batch is flushed once, then property_refresh_my_modules is fired with null old
            // and new values.
            if (!CollectionUtil.isEmpty(earTemperatures)) {
                ((EarTemperatureCache) earTemperatureController.getCache()).flush(earTemperatures);
                PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
            }
            // The toast, the close and the navigation happen only when at least one item was
            // selected.
            ToastUtil.show(measureActivity, R.string.bbt_load_completed_tip);

            // A zero transition before and after finish drops the closing animation, so the host
            // vanishes without sliding before the data page opens.
            measureActivity.overridePendingTransition(0, 0);
            measureActivity.finish();
            measureActivity.overridePendingTransition(0, 0);

            // Opens MeasureDataActivity for the module registered under DeviceType.ET, passing
            // FLAG_ACTIVITY_CLEAR_TOP among its arguments.
            MeasureDataActivity.openWithFlags(measureActivity, 536870913, null, false, Intent.FLAG_ACTIVITY_CLEAR_TOP, true, ModuleManager.getInstance().getModule(DeviceType.ET));
        }
    }

    /**
     * Runs on the main thread because it changes views. It needs onCreateView to have run, since
     * the view fields are unset before that. INVISIBLE keeps the hidden views' space in the
     * layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNoData(TemperatureNoDataEvent event) {
        dataLayout.setVisibility(View.INVISIBLE);
        noDataLayout.setVisibility(View.VISIBLE);
        loadButton.setVisibility(View.INVISIBLE);
        confirmDeleteButton.setVisibility(View.VISIBLE);
    }
}
