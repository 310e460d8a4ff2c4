/*
 * Shows the blood sugar data centre inside MeasureDataActivity: a custom action bar with back,
 * measure and share buttons over a pager of four child pages (table, trend, statistics, list) with
 * a tab indicator. onCreateView builds the page fragments once and binds the views, and
 * onActivityCreated then defers the creation of the adapter and its binding to the pager and
 * indicator. The indicator's page listener keeps the selected index in position, which doShare
 * uses to choose the page to share. In developer mode, tapping the title asks the server for new
 * items and only logs the outcome.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import com.sellarel.cloud.measure.bloodsugar.adapter.TestBSHistoryFragmentAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.IPageIndicator;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class BloodSugarDataCenterFragment extends BaseFragment implements View.OnClickListener {
    private MeasureDataActivity mdActivity;
    private ImageButton         rightShareButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MeasureDataActivity, or a ClassCastException is
        // thrown; initActionBar, onClick and jump2MeasureActivity all rely on mdActivity being set
        // here.
        mdActivity = (MeasureDataActivity) getActivity();
    }

    @Override
    protected void initActionBar() {
        final ActionBar actionBar = mdActivity.getSupportActionBar();

        // The custom view fills the action bar in both directions and is centred.
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // Inflated without a parent, so its sizing comes only from layoutParams when it is set as
        // the custom view below.
        View acbView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleText = (TextView) acbView.findViewById(R.id.actionbar_title);

        final ImageButton leftImage = (ImageButton) acbView.findViewById(R.id.actionbar_left);
        final ImageButton rightImage = (ImageButton) acbView.findViewById(R.id.actionbar_right_measure);
        rightShareButton = (ImageButton) acbView.findViewById(R.id.actionbar_right);

        titleText.setText(com.sellarel.mcloud.kidney.R.string.module_bloodsugar);
        leftImage.setImageResource(R.drawable.public_ic_back);

        rightImage.setImageResource((com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center));
        rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);

        // 开发者模式下点击标题从服务端拉取数据
        if (Config.isDeveloperMode) {
            titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The callback only logs the error code and message, so it reads result
                    // without a null check.
                    TaskHost host = new TaskHost() {
                        @Override
                        public void onPostExecute(int taskcode, BaseResult result) {
                            super.onPostExecute(taskcode, result);
                            Log.d(BloodSugarTrendFragment.class.getSimpleName(), "请求服务端数据 >>" + "code:" + result.getErrorCode() + "msg:"
                                    + result.getErrorMessage());
                        }
                    };
                    // The cast assumes the module centre returns a BloodSugarModule for this class
                    // name.
                    BloodSugarModule module = (BloodSugarModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(),
                            BloodSugarModule.class.getCanonicalName(), true);
                    BloodSugarController moduleData = module.getCacheController();
                    moduleData.getNewItemsFromServer(null, null, host);
                }
            });
        }

        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightShareButton.setOnClickListener(this);

        actionBar.setCustomView(acbView, layoutParams);
        // setDisplayOptions(int) replaces every display flag, so only the custom view shows and
        // the default title and home views are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // 自定义视图的内边距强制设置为0
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            // The cast expects the action bar to be hosted by a Toolbar; zeroing its content
            // insets lets the custom view reach both edges.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Rebound on every onCreateView; indicator is set to null again in onDestroyView.
     */
    IPageIndicator                   indicator;
    PageEnableViewPager              viewPager;
    ArrayList<Fragment>              fragments;

    /**
     * Created on the first showHistoryViewPager run and reused for every later view of this
     * fragment.
     */
    TestBSHistoryFragmentAdapter     measureHistoryAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    Handler                          myHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The pages are built once: the kept adapter and the child fragment manager go on holding
        // them when the view is created again.
        if (fragments == null) {
            // The list order (table, trend, statistics, list) must match the titles added in
            // showHistoryViewPager and the indexes doShare reads through position.
            BloodSugarTableHistoryFragment fragment = new BloodSugarTableHistoryFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("bs_table", "data_bs_table");
            fragment.setArguments(mBundle);
            BloodSugarHistoryListFragment listFragment = new BloodSugarHistoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bs_list", "data_bs_list");
            listFragment.setArguments(bundle);

            BloodSugarTrendFragment trendFragment = new BloodSugarTrendFragment();
            BloodSugarStatisticContainerFragment statisticContainerFragment = new BloodSugarStatisticContainerFragment();
            fragments = new ArrayList<Fragment>();
            fragments.add(fragment);
            fragments.add(trendFragment);
            fragments.add(statisticContainerFragment);
            fragments.add(listFragment);
        }

        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_datacenter, null);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
        // Paging is turned off on the pager, so pages change through the indicator tabs.
        viewPager.setPagingEnabled(false);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showHistoryViewPager();
    }

    private void showHistoryViewPager() {
        // Skips the work when the fragment is no longer attached, since getActivity() would be
        // null.
        if (getActivity() == null)
            return;
        // The work is posted to the decor view and then posted again through myHandler, so it runs
        // in a later main-thread message, after the current layout pass, rather than inside
        // onActivityCreated.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                myHandler.post(new Runnable() {
                    public void run() {

                        // First run only: builds the four tab titles in the same order as
                        // fragments and creates the adapter with the child fragment manager.
                        if (measureHistoryAdapter == null) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(getString(com.sellarel.mcloud.kidney.R.string.data_table));
                            list.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
                            list.add(getString(com.sellarel.mcloud.kidney.R.string.data_stat));
                            list.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));

                            measureHistoryAdapter = new TestBSHistoryFragmentAdapter(getActivity(), getChildFragmentManager(), list);
                            measureHistoryAdapter.setFragments(fragments);

                            viewPager.setAdapter(measureHistoryAdapter);
                            // Keeps up to two pages on each side of the current one: with page 1
                            // selected, all of pages 0 to 3 stay alive.
                            viewPager.setOffscreenPageLimit(2);
                            indicator.setViewPager(viewPager);

                        }
                        // Runs on every call, so after the view is recreated the kept adapter is
                        // attached to the new pager and indicator.
                        viewPager.setAdapter(measureHistoryAdapter);
                        indicator.setViewPager(viewPager);
                        indicator.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_left:
            // Back returns through the activity's back stack instead of finishing the activity.
            mdActivity.popBackStack();
            break;
        case R.id.actionbar_right_measure:
            jump2MeasureActivity();
            break;
        case R.id.actionbar_right: // 分享
            doShare();
            break;
        default:
            break;
        }
    }

    private void jump2MeasureActivity() {
        // Looks up the module registered for the BS device and opens the measurement screen with
        // its measure fragment proxy.
        MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.BS).getMeasureFragmentProxy(), false);
    }

    /**
     * Index into fragments of the selected page; it starts at 0 (table), changes only in
     * onPageSelected and is not reset when the view is recreated.
     */
    int position = 0;

    private void initListener() {
        // The listener is given to the indicator, and each page selection it reports updates
        // position.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPosition) {
                position = selectedPosition;
            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only indicator is released; viewPager and the adapter keep their references until the
        // fragment is destroyed.
        indicator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page list is emptied and dropped here, so doShare must not run after onDestroy.
        fragments.clear();
        fragments = null;
    }

    private void doShare() {
        // The network check is skipped only for the list page: with position 3 sharing goes ahead
        // offline, while with position 1 (trend) offline an error dialog is shown instead. Every
        // page reached by the else branch is cast to IShare, so each must implement it.
        if (!(fragments.get(position) instanceof BloodSugarHistoryListFragment) && !NetUtil.isConnect(getActivity())) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
        } else {
            ((IShare) fragments.get(position)).doShare();
        }
    }
}
