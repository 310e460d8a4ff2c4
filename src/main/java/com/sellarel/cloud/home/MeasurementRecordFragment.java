/*
 * Hosts the measurement tab, where a custom action bar with two title halves switches between
 * DataCenterEntranceFragment and FragmentListActiveEvent, both placed as children in
 * fg_datasource. switchContent hides the current child, adds or shows the target and restyles the
 * title halves, and mCurFragment records which child is shown. On first launch the data center
 * page is shown. The shown child's class name is saved with the state and used on restore to show
 * that child again.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.DataCenterEntranceFragment;
import com.sellarel.framework.fragment.BaseModuleFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

/**
 * 测量数据Fragment
 */
public class MeasurementRecordFragment extends BaseModuleFragment implements View.OnClickListener {

    /**
     * Bundle key holding the canonical class name of the child on screen.
     */
    private static final String KEY_BUNDLE_CURRENT_FRAGMENT_TAG = "com.sellarel.cloud.pregnancy.current_fragment_tag";
    private BaseActivity mActivity;
    private View rootView;

    // 重写TitileBar
    private TextView tvActionbarLeft;
    private TextView tvActionbarRight;
    private LinearLayout llActionbarTitle;
    private Fragment mDataCenterEntranceFragment;
    private Fragment mFragmentListActiveEvent;

    private Fragment mCurFragment = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, since its support action bar carries the custom title.
        mActivity = (BaseActivity) activity;
    }

    /**
     * Built on every onCreateView, so the title view fields are replaced each time.
     * setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, leaving just
     * this custom view.
     */
    private void initActionBarImpl() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image_text, null);
        tvActionbarLeft = (TextView) view.findViewById(R.id.actionbar_title_left);
        tvActionbarRight = (TextView) view.findViewById(R.id.actionbar_title_right);
        llActionbarTitle = (LinearLayout) view.findViewById(R.id.actionbar_center);
        tvActionbarLeft.setText(getString(R.string.indicator_measure_data));
        tvActionbarRight.setText(getString(R.string.history_trend_long));

        android.support.v7.app.ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(view, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        tvActionbarLeft.setOnClickListener(this);
        tvActionbarRight.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_datasource, container, false);
        }

        // The kept view is detached from any old parent before it is returned, so it can be
        // attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        initActionBarImpl();
        return rootView;
    }

    @Override
    protected void onCloudFirstTimeLaunched() {
        super.onCloudFirstTimeLaunched();
        mDataCenterEntranceFragment = new DataCenterEntranceFragment();
        mFragmentListActiveEvent = new FragmentListActiveEvent();
        // The data center page is shown first; the event list is created here but only added on
        // its first switch.
        switchContent(mFragmentListActiveEvent, mDataCenterEntranceFragment);
    }

    @Override
    protected void onCloudSaveState(Bundle outState) {
        super.onCloudSaveState(outState);
        // mCurFragment starts null, so this needs switchContent to have run at least once.
        outState.putString(KEY_BUNDLE_CURRENT_FRAGMENT_TAG, mCurFragment.getClass().getCanonicalName());
    }

    @Override
    protected void onCloudRestoreState(Bundle savedState) {
        super.onCloudRestoreState(savedState);
        if (savedState != null) {
            String tag = savedState.getString(KEY_BUNDLE_CURRENT_FRAGMENT_TAG);
            // A missing or unknown tag leaves the shown child unchanged.
            if (TextUtils.equals(tag, DataCenterEntranceFragment.class.getCanonicalName())) {
                switchContent(mFragmentListActiveEvent, mDataCenterEntranceFragment);
            } else if (TextUtils.equals(tag, FragmentListActiveEvent.class.getCanonicalName())) {
                switchContent(mDataCenterEntranceFragment, mFragmentListActiveEvent);
            }
        }
    }

    private void switchContent(Fragment from, Fragment to) {
        switchFragment(from, to);
        switchActionBarTitle(to.getClass().getCanonicalName());
    }

    private void switchFragment(Fragment from, Fragment to) {
        // Switching to the child already shown does nothing. A child not yet added is added with
        // its class name as tag. Either way the previous child is hidden, not removed, so its view
        // and state stay alive.
        if (mCurFragment != to) {
            mCurFragment = to;
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                ft.hide(from);
                ft.add(R.id.fg_datasource, to, to.getClass().getCanonicalName());
            } else {
                ft.hide(from);
            }
            ft.show(to);
            ft.commit();
        }
    }

    private void switchActionBarTitle(String tag) {
        // The half for the shown child is disabled, so only the other half reacts to clicks, and
        // the background drawable changes with it.
        if (TextUtils.equals(tag, DataCenterEntranceFragment.class.getCanonicalName())) {
            llActionbarTitle.setBackgroundResource(R.drawable.detectionhistory_switch_recent);
            tvActionbarLeft.setEnabled(false);
            tvActionbarRight.setEnabled(true);
        } else if (TextUtils.equals(tag, FragmentListActiveEvent.class.getCanonicalName())) {
            llActionbarTitle.setBackgroundResource(R.drawable.detectionhistory_switch_monthly);
            tvActionbarLeft.setEnabled(true);
            tvActionbarRight.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left half shows the data center page, the right half the event list.
            case R.id.actionbar_title_left:
                switchContent(mFragmentListActiveEvent, mDataCenterEntranceFragment);
                break;
            case R.id.actionbar_title_right:
                switchContent(mDataCenterEntranceFragment, mFragmentListActiveEvent);
                break;
        }
    }
}
