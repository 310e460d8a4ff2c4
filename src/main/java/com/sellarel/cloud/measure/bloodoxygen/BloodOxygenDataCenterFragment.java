/*
 * Shows the blood-oxygen data center: a custom action bar with back, measure and share buttons
 * sits above a three-tab pager for curve, statistics and list, backed by a fixed array of child
 * fragments. onAttach stores the host activity, onCreateView finds the indicator and pager and
 * installs the page listener, and onActivityCreated binds the adapter through
 * showHistoryViewPager. The page listener writes the selected tab index into position. doShare
 * later uses that index to pick which child fragment performs the share, checking the network
 * first for every page except the history list.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.adapter.DataCenterAdapter;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.Asserts;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class BloodOxygenDataCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host activity, so this fragment must be attached to a
     * MeasureDataActivity; back navigation and the measure jump both go through it.
     */
    private MeasureDataActivity mdActivity;
    private TabPageRecordIndicator indicator;
    private PageEnableViewPager viewPager;

    /**
     * Share button from the custom action bar; clicks on it reach doShare through onClick.
     */
    private ImageButton rightShareButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mdActivity = (MeasureDataActivity) getActivity();
    }

    @Override
    protected void initActionBar() {
        // MATCH_PARENT is used for both width and height, so the custom view fills the action bar
        // and is centered.
        int actionOptions = ActionBar.LayoutParams.MATCH_PARENT;
        final ActionBar actionbar = mdActivity.getSupportActionBar();
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(actionOptions, actionOptions,
                Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent; its layout params are supplied later by setCustomView.
        View vNavi = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        // 2.左侧返回按钮
        Asserts.notNull(mdActivity, "mdActivity");
        ImageButton imgLeftBack = (ImageButton) vNavi.findViewById(R.id.actionbar_left);
        ImageButton imgRightMeasure = (ImageButton) vNavi.findViewById(R.id.actionbar_right_measure);
        rightShareButton = (ImageButton) vNavi.findViewById(R.id.actionbar_right);
        imgLeftBack.setImageResource(R.drawable.public_ic_back);
        imgRightMeasure.setImageResource(com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center);
        rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        imgLeftBack.setOnClickListener(this);
        imgRightMeasure.setOnClickListener(this);
        rightShareButton.setOnClickListener(this);

        TextView actionbarTitle = (TextView) vNavi.findViewById(R.id.actionbar_title);

        // In developer mode, tapping the title asks the blood-oxygen module's cache controller for
        // new items from the server and only logs the returned error code and message; nothing on
        // screen changes.
        if (Config.isDeveloperMode) {
            actionbarTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The module is created for the current account using BloodOxygenModule's
                    // canonical name, and its cache controller is taken from it.
                    BloodOxygenController controller = ((BloodOxygenModule) CloudMeasureModuleCentreRoot
                            .getInstance().create(AccountProxy.getInstance().getCurrentAccount(),
                                    BloodOxygenModule.class.getCanonicalName(), true)).getCacheController();
                    controller.getNewItemsFromServer(null, null, new TaskHost() {
                        @Override
                        public void onPostExecute(int taskType, BaseResult result) {
                            super.onPostExecute(taskType, result);
                            Log.d(BloodOxygenTrendFragment.class.getSimpleName(), "请求服务端数据 >>" + "code:"
                                    + result.getErrorCode() + "msg:" + result.getErrorMessage());
                        }

                    });
                }
            });
        }

        actionbarTitle.setText(com.sellarel.mcloud.kidney.R.string.module_bloodoxygen);
        actionbar.setCustomView(vNavi, params);
        // Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, so the action bar
        // shows just the custom view.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        // When the custom view's parent is present, it is cast to Toolbar and its content insets
        // are set to zero so the custom view can reach both edges.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentview = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter,
                container, false);
        indicator = (TabPageRecordIndicator) contentview.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        viewPager = (PageEnableViewPager) contentview.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
        // Paging is turned off on the pager.
        viewPager.setPagingEnabled(false);
        // Must run after the indicator is found above, since the listener is set on it.
        initListener();
        return contentview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showHistoryViewPager();
    }

    /**
     * Builds the adapter only on the first call, with titles in the same order as the fragments
     * array; later calls, such as after the view is recreated, reattach the existing adapter to
     * the new pager and refresh the indicator. Nothing happens when no activity is attached.
     */
    private void showHistoryViewPager() {
        if (getActivity() != null) {
            if (measureHistoryAdapter == null) {
                ArrayList<String> measureHistoryList = new ArrayList<String>();
                measureHistoryList.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
                measureHistoryList.add(getString(com.sellarel.mcloud.kidney.R.string.data_stat));
                measureHistoryList.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));
                measureHistoryAdapter = new DataCenterAdapter(getActivity(), getChildFragmentManager(),
                        measureHistoryList);
                measureHistoryAdapter.setFragments(fragments);
                viewPager.setAdapter(measureHistoryAdapter);
                // A limit of 2 with three pages keeps every page within reach of the selected one,
                // so no child fragment's view is torn down while switching tabs.
                viewPager.setOffscreenPageLimit(2);
                indicator.setViewPager(viewPager);
            }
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
     * Index 0 is the trend page, 1 the statistics container and 2 the history list, matching the
     * tab titles; position indexes this array. The instances are created with this fragment and
     * reused by the adapter across view recreation.
     */
    private Fragment[] fragments = {
            new BloodOxygenTrendFragment(),
            new BloodOxygenStaticContainerFragment(),
            new BloodOxygenHistoryFragment()
    };

    private DataCenterAdapter measureHistoryAdapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The child fragment array is released when the fragment itself is destroyed, not when
        // only its view is.
        fragments = null;
    }

    private void jump2MeasureActivity() {
        // Opens MeasureActivity with the measure fragment proxy of the module found for the OXY
        // device.
        MeasureActivity.callMe(mdActivity,
                ModuleProxy.findModule(MCloudDevice.OXY).getMeasureFragmentProxy(), false);
    }

    private void initListener() {
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPosition) {
                // Only this callback changes position; the other two are left empty.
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
     * Selected tab index, starting at 0 (the trend page) until a page is selected.
     */
    int position = 0;

    /**
     * Example: with position 2 the history fragment shares without a network check; with position
     * 0 and no connection, an error dialog is shown and nothing is shared.
     */
    private void doShare() {

        // Sharing from pages other than the history list needs a network connection
        if (!(fragments[position] instanceof BloodOxygenHistoryFragment)) {
            // Offline, the error dialog is shown and the method returns before the child
            // fragment's doShare.
            if (!NetUtil.isConnect(getActivity())) {
                ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
                return;
            }
        }
        ((IShare) fragments[position]).doShare();
    }
}
