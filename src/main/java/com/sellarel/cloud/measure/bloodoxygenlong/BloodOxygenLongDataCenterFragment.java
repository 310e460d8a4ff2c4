/*
 * Hosts the long-term blood oxygen data center screen inside MeasureDataActivity. It installs a
 * custom action bar with back, measure and share buttons, and shows a one-page ViewPager whose
 * only page is a BloodOxygenLongHistoryFragment. The page list is built once per fragment instance
 * in onCreateView. The adapter is created once in onActivityCreated and rebound to each newly
 * inflated pager. A page-change listener keeps the selected index in position, which doShare uses
 * to pick the page to share; back pops the activity's back stack and measure opens the oxygen
 * measurement screen.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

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
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.adapter.DataCenterAdapter;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

/**
 * 血氧数据中心
 */
public class BloodOxygenLongDataCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host, and used by initActionBar and every click handler, so
     * the host must be a MeasureDataActivity or onAttach throws ClassCastException.
     */
    private MeasureDataActivity mdActivity;

    private TabPageRecordIndicator indicator;
    private ViewPager viewPager;
    private DataCenterAdapter measureHistoryAdapter;
    /**
     * Pages shown by the pager; filled only while empty, so a recreated view reuses the same
     * fragment instances instead of appending duplicates.
     */
    private ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

    // 当前选中页的下标
    int position = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mdActivity = (MeasureDataActivity) getActivity();
    }

    @Override
    protected void initActionBar() {
        ActionBar mActionBar = mdActivity.getSupportActionBar();
        ActionBar.LayoutParams lpCenter = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View titleView = layoutInflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.actionbar_title);
        ImageButton btnGoBack = (ImageButton) titleView.findViewById(R.id.actionbar_left);
        ImageButton btnMeasrue = (ImageButton) titleView.findViewById(R.id.actionbar_right_measure);
        ImageButton btnShare = (ImageButton) titleView.findViewById(R.id.actionbar_right);
        tvTitle.setText(com.sellarel.mcloud.kidney.R.string.module_oxyl_dynamic);
        btnGoBack.setImageResource(R.drawable.public_ic_back);
        btnMeasrue.setImageResource(com.sellarel.mcloud.kidney.R.drawable.settingview_navibar_ic_detect);
        btnShare.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        // The share button is wired to the click listener but set to GONE, so doShare cannot be
        // reached from the action bar while it stays hidden.
        btnShare.setVisibility(View.GONE);
        btnGoBack.setOnClickListener(this);
        btnMeasrue.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        mActionBar.setCustomView(titleView, lpCenter);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar; clearing its content insets lets the title
        // view span the full bar width instead of being shifted by the default inset.
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listFragments.isEmpty()) {
            listFragments.add(new BloodOxygenLongHistoryFragment());
        }
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter, null);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        // Hidden because the pager has a single page, so a tab strip would have nothing to switch
        // between.
        indicator.setVisibility(View.GONE);
        viewPager = (ViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
        // Must run after indicator is assigned above, since the listener is registered on the
        // indicator.
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewPager and indicator already point at the views of the
        // current layout.
        showHistoryViewPager();
    }

    /**
     * 显示打开数据中心首先得到的显示界面
     */
    private void showHistoryViewPager() {
        if (getActivity() != null) {
            // The adapter and its child fragment manager outlive the view; it is built only the
            // first time, and later calls just attach it to the freshly inflated pager.
            if (measureHistoryAdapter == null) {
                ArrayList<String> title = new ArrayList<String>();
                title.add("列表");
                measureHistoryAdapter = new DataCenterAdapter(getActivity(), getChildFragmentManager(), title);
                measureHistoryAdapter.setFragments(listFragments);
                viewPager.setAdapter(measureHistoryAdapter);
                indicator.setViewPager(viewPager);
            }
            // Rebinding is needed on every call because each onCreateView inflates a new ViewPager
            // that has no adapter yet.
            viewPager.setAdapter(measureHistoryAdapter);
            indicator.setViewPager(viewPager);
            indicator.notifyDataSetChanged();
        }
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
            default:
                break;
        }
    }

    /**
     * 跳转到测量Activity
     */
    private void jump2MeasureActivity() {
        // Looks up the module registered for the OXYL device and passes its measure fragment proxy
        // to MeasureActivity, so the measurement screen matches this data type.
        MeasureActivity.callMe(mdActivity,
                ModuleProxy.findModule(MCloudDevice.OXYL).getMeasureFragmentProxy());
    }

    private void initListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPosition) {
                // Kept in sync so doShare acts on the page the user is viewing; with one page it
                // stays 0.
                position = selectedPosition;
            }

            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 分享当前页面
     */
    private void doShare() {
        ((IShare) listFragments.get(position)).doShare();
    }
}
