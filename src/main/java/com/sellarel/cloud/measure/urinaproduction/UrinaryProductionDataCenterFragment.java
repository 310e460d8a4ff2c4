/*
 * Hosts the urinary-production data center screen: a custom action bar with back, measure and
 * share buttons above a two-page pager that holds a trend page and a history list page. The child
 * fragments are created once in onCreateView and reused. The pager adapter is attached only after
 * a post to the window's decor view and then a second post to mHandler, so it is set up after the
 * view has been attached. The indicator's page listener stores the selected index in position, and
 * doShare uses that index to pass sharing to the page on screen, which must implement IShare.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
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
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.adapter.DataCenterAdapter;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionController;
import com.sellarel.cloud.measure.urinaproduction.proxy.UrinaryProductionProxy;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.IPageIndicator;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class UrinaryProductionDataCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hosting activity, cached in onAttach; the cast throws ClassCastException if the host is not
     * a MeasureDataActivity. Used for the action bar, back navigation and launching measurement.
     */
    private MeasureDataActivity mdActivity;

    private ImageButton rightShareButton;
    DataCenterAdapter measureHistoryAdapter;
    IPageIndicator indicator;
    PageEnableViewPager viewPager;
    /**
     * Order matters: index 0 is the trend page and index 1 the history list, matching the tab
     * titles added in showHistoryViewPager and the index doShare reads from position.
     */
    ArrayList<Fragment> listFragments = new ArrayList<>();
    Handler mHandler = new Handler();
    /**
     * Index of the last selected page, starting at 0 (trend page); only the indicator's
     * onPageSelected updates it.
     */
    int position = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the same activity that was passed in.
        mdActivity = (MeasureDataActivity) getActivity();
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mdActivity.getSupportActionBar();
        // Match-parent on both axes makes the custom view fill the whole bar instead of wrapping
        // its content.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customNav = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null); // layout拉伸整个actionbar
        TextView txtTitle = (TextView) customNav
                .findViewById(R.id.actionbar_title);
        ImageButton leftBackButton = (ImageButton) customNav
                .findViewById(R.id.actionbar_left);
        ImageButton rightMeasureButton = (ImageButton) customNav
                .findViewById(R.id.actionbar_right_measure);
        rightShareButton = (ImageButton) customNav
                .findViewById(R.id.actionbar_right);
        txtTitle.setText(com.sellarel.mcloud.kidney.R.string.module_up);
        leftBackButton.setImageResource(R.drawable.public_ic_back);
        rightMeasureButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center);
        rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);

        // In developer mode only, tapping the title creates the UP module for the current account
        // and asks its cache controller to fetch new items from the server; the result callback
        // just calls the superclass.
        if (Config.isDeveloperMode)
            txtTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 这里是测试代码
                    UrinaryProductionModule module = (UrinaryProductionModule) CloudMeasureModuleCentreRoot
                            .getInstance()
                            .create(AccountProxy.getInstance()
                                            .getCurrentAccount(),
                                    UrinaryProductionModule.class.getCanonicalName(),
                                    true);
                    UrinaryProductionController cacheController = module
                            .getCacheController();
                    cacheController.getNewItemsFromServer(null, null,
                            new TaskHost() {
                                @Override
                                public void onPostExecute(int url, BaseResult result) {
                                    super.onPostExecute(url, result);

                                }
                            });

                }
            });

        leftBackButton.setOnClickListener(this);
        rightMeasureButton.setOnClickListener(this);
        rightShareButton.setOnClickListener(this);
        actionBar.setCustomView(customNav, lp);
        // DISPLAY_SHOW_CUSTOM alone hides the default title and home elements, so only the custom
        // view is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Clearing the parent Toolbar's insets lets the custom view start at the left edge. The
        // null checks cover a view not yet attached, and the cast assumes the parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so this guard stops a second pair of pages
        // being added when the view is rebuilt.
        if (listFragments.isEmpty()) {
            listFragments.add(new UrinaryProductionTrendFragment());
            UrinaryProductionHistoryListFragment fragment = new UrinaryProductionHistoryListFragment();
            Bundle bundle = new Bundle();
            // Key and value are both "data_list"; the history list fragment shown here does not
            // read its arguments.
            bundle.putString("data_list", "data_list");
            fragment.setArguments(bundle);
            listFragments.add(fragment);
        }

        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter, null);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
        // With swiping turned off, pages change only through the indicator tabs.
        viewPager.setPagingEnabled(false);
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showHistoryViewPager();

    }

    /**
     * 初始化
     */
    private void showHistoryViewPager() {
        // Does nothing when detached; posting twice defers setup until the work already queued on
        // the decor view has run.
        if (getActivity() != null)
            getActivity().getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            // Builds the adapter and titles only the first time; later runs reuse
                            // the same adapter and child fragments.
                            if (measureHistoryAdapter == null) {
                                ArrayList<String> data = new ArrayList<>();
                                data.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
                                data.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));
                                measureHistoryAdapter = new DataCenterAdapter(
                                        getActivity(), getChildFragmentManager(),
                                        data);
                                measureHistoryAdapter.setFragments(listFragments);

                                viewPager.setAdapter(measureHistoryAdapter);
                                // A limit of 2 keeps both pages alive, so neither is destroyed
                                // when switching tabs.
                                viewPager.setOffscreenPageLimit(2);
                                indicator.setViewPager(viewPager);
                            }
                            // Runs every time because viewPager and indicator are new views after
                            // each onCreateView; they must be rebound to the adapter that already
                            // exists.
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

    private void jump2MeasureActivity() {
        ((UrinaryProductionProxy) ModuleProxy.findModule(MCloudDevice.UP).getMeasureFragmentProxy()).setConfig("key_current_supplement", false);
        MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.UP).getMeasureFragmentProxy(), false);
    }

    private void initListener() {
        // The listener goes on the indicator, which forwards page events once it is bound to the
        // pager.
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

    private void doShare() {
        ((IShare) listFragments.get(position)).doShare();
    }

}
