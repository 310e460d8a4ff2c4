/*
 * Builds the blood-pressure data center screen inside MeasureDataActivity. It sets up a custom
 * action bar with back, measure and share buttons, and a pager of three child pages (trend,
 * statistics, list) driven by a tab indicator. onCreateView wires the pager and the page listener,
 * then onActivityCreated fills the pager through DataCenterAdapter. The indicator's listener
 * records the selected index in position, and doShare later uses that index to pick which page
 * shares. Every action bar button routes to onClick.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodpressure.adapter.DataCenterAdapter;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.Asserts;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.IPageIndicator;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class BloodPressureDataCenterFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Host activity, set in onAttach; it supplies the action bar, pops the back stack for the back
     * button and is the context for starting measurement.
     */
    private MeasureDataActivity mdActivity;

    private PageEnableViewPager viewPager;
    private IPageIndicator indicator;

    private ImageButton rightShareButton;

    private DataCenterAdapter measureHistoryAdapter;

    /**
     * Created once per data center instance at field initialisation and handed to the adapter
     * through setContent. The tab titles in showHistoryViewPager are added in this same order
     * (curve, statistics, list), so each tab labels the page at its index.
     */
    private Fragment[] fragments = new Fragment[] {
            new BloodPressureTrendFragment(),
            new BloodPressureStatisticContainerFragment(),
            new BloodPressureListFragment() };

    private View FragmentView;

    private boolean firstSelectFlag = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only sit in a MeasureDataActivity; any other host
        // throws ClassCastException here.
        mdActivity = (MeasureDataActivity) getActivity();
    }

    /*
     * 此处初始化与MeasureDataActivity(血压)标题栏的ActionBar
     */
    @Override
    protected void initActionBar() {

        final ActionBar actionBar = mdActivity.getSupportActionBar();
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        final View titlebarTitleView = LayoutInflater
                .from(getActivity()).inflate(
                        R.layout.custom_actionbar_with_image, null);
        ImageButton leftImageButton = (ImageButton) titlebarTitleView
                .findViewById(R.id.actionbar_left);
        Asserts.notNull(mdActivity, "mdActivity");
        ImageButton rightMeasureButton = (ImageButton) titlebarTitleView
                .findViewById(R.id.actionbar_right_measure);
        rightShareButton = (ImageButton) titlebarTitleView
                .findViewById(R.id.actionbar_right);
        leftImageButton.setImageResource(R.drawable.public_ic_back);
        rightMeasureButton
                .setImageResource(com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center);
        rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        leftImageButton.setOnClickListener(this);
        rightMeasureButton.setOnClickListener(this);
        rightShareButton.setOnClickListener(this);

        TextView titleText = (TextView) titlebarTitleView
                .findViewById(R.id.actionbar_title);
        titleText.setText(com.sellarel.mcloud.kidney.R.string.module_bloodpressure);
        // The title takes clicks only in developer mode, where onClick uses it to push fake data
        // into the trend page.
        if (Config.isDeveloperMode) {
            titleText.setOnClickListener(this);
        }

        actionBar.setCustomView(titlebarTitleView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zero content insets let the custom view span the whole bar; the cast assumes the custom
        // view's parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                com.sellarel.mcloud.kidney.R.layout.fragment_bloodpressure_datacenter, container, false);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // Must run after indicator is assigned, because it registers the page listener on the
        // indicator.
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showHistoryViewPager();
    }

    /**
     * 历史记录显示
     */
    private void showHistoryViewPager() {
        if (getActivity() == null) {
            return;
        }

        // The adapter is built only on the first call, so the same three pages and titles survive
        // later calls.
        if (measureHistoryAdapter == null) {
            ArrayList<String> tipsList = new ArrayList<String>();
            tipsList.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
            tipsList.add(getString(com.sellarel.mcloud.kidney.R.string.data_stat));
            tipsList.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));
            measureHistoryAdapter = new DataCenterAdapter(getActivity(),
                    getChildFragmentManager(), tipsList);
            measureHistoryAdapter.setContent(fragments);
            viewPager.setAdapter(measureHistoryAdapter);
            // With three pages the limit is 2, so from any selected page the other two stay within
            // range and every page remains instantiated when the tab changes.
            viewPager.setOffscreenPageLimit(fragments.length - 1);
            indicator.setViewPager(viewPager);
        }
        // Binding again on every call, not only on creation, attaches the existing adapter to a
        // pager created by a later onCreateView while the adapter field survives.
        viewPager.setAdapter(measureHistoryAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                mdActivity.popBackStack();
                break;
            case R.id.actionbar_right_measure:
                jump2MeasureActivity();
                break;
            case R.id.actionbar_right:
                doShare();
                break;
            case R.id.actionbar_title:
                // 仅用于在开发过程中直接按标题生成假的数据，快速开发效率
                if (Config.isDeveloperMode) {
                    // Index 0 is expected to be the trend page; the instanceof check skips the
                    // call if it is not.
                    Fragment fragment = measureHistoryAdapter.getFs()[0];
                    if (fragment instanceof BloodPressureTrendFragment) {
                        ((BloodPressureTrendFragment) (fragment)).devAcceptNewData();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到采集界面
     */
    private void jump2MeasureActivity() {
        // Looks up the blood-pressure module and starts MeasureActivity with that module's measure
        // fragment proxy.
        MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.BP).getMeasureFragmentProxy(),
                false);
    }


    /**
     * Index of the last selected page, written by the indicator's listener; it starts at 0, the
     * first page, before any selection event arrives.
     */
    int position = 0;

    private void initListener() {

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BloodPressureDataCenterFragment.this.position = position;
            }
        });
    }

    private void doShare() {
        // position indexes the adapter's page array, so it stays valid only while the selected
        // index lies within that array (0 to 2 here).
        Fragment currentFragemnt = measureHistoryAdapter.getFs()[position];
        // The list page can share without a network; the trend and statistics pages need a
        // connection. Example: on the trend page (position 0) with no connection, the error dialog
        // is shown and nothing is shared.
        if (currentFragemnt instanceof BloodPressureListFragment
                || NetUtil.isConnect(getActivity())) {
            if (currentFragemnt instanceof BloodPressureTrendFragment) {
                ((BloodPressureTrendFragment) (currentFragemnt)).doShare();
            } else if (currentFragemnt instanceof BloodPressureStatisticContainerFragment) {
                ((BloodPressureStatisticContainerFragment) (currentFragemnt)).doShare();
            } else if (currentFragemnt instanceof BloodPressureListFragment) {
                ((BloodPressureListFragment) (currentFragemnt)).doShare();
            }
        } else {
            ErrorDialogUtil.showErrorDialog(getActivity(),
                    13, 18100,
                    true);
        }
    }


}
