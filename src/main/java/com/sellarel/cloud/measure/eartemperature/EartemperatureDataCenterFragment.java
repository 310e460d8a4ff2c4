/*
 * Hosts the ear-temperature data center. A custom action bar with back, measure and share buttons
 * sits above a ViewPager of three pages (trend, statistics, history list) that cannot be swiped
 * and is switched by a tab indicator. onCreateView builds the page fragments once and inflates the
 * pager, and onActivityCreated then binds them through a DataCenterAdapter. The indicator's page
 * listener stores the selected index in position, which doShare uses to pick the page that gets
 * the share request.
 */
package com.sellarel.cloud.measure.eartemperature;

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
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.adapter.DataCenterAdapter;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureController;
import com.sellarel.cloud.measure.eartemperature.proxy.EartemperatureProxy;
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

/**
 * 耳温-数据中心
 *
 */
public class EartemperatureDataCenterFragment extends BaseFragment implements
        View.OnClickListener {


    /**
     * Host activity, cast in onAttach and used for the action bar, back navigation and launching a
     * measurement, so this fragment must be attached to a MeasureDataActivity or the cast throws.
     */
    private MeasureDataActivity mdActivity;// MeasureDataActivity

    private IPageIndicator indicator;
    private PageEnableViewPager viewPager;
    private DataCenterAdapter measureHistoryAdapter;
    /**
     * Share button, kept as a field unlike the other two action bar buttons; its clicks lead to
     * doShare.
     */
    private ImageButton rightImageButton;
    /**
     * Page fragments in tab order (trend, statistics, list). The list is filled once in
     * onCreateView and kept when the view is recreated, so doShare can index it by position.
     */
    private ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
    /**
     * Index of the selected tab, set by the indicator's listener. It starts at 0, the trend page,
     * so a share before any tab change goes to that page.
     */
    int position = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mdActivity = (MeasureDataActivity) getActivity();
    }


    @Override
    protected void initActionBar() {
        ActionBar actionBar = mdActivity.getSupportActionBar();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // Inflated with a null parent because setCustomView below supplies the layout params lp,
        // which fill the bar and centre the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_title);
        ImageButton leftImageButton = (ImageButton) view.findViewById(R.id.actionbar_left);
        ImageButton rightImageButton1 = (ImageButton) view.findViewById(R.id.actionbar_right_measure);
        rightImageButton = (ImageButton) view.findViewById(R.id.actionbar_right);

        // The title and the measure and share icons come from the kidney module's resources, while
        // the layout and the back icon come from the profile R.
        tvTitle.setText(com.sellarel.mcloud.kidney.R.string.module_temperture);
        leftImageButton.setImageResource(R.drawable.public_ic_back);
        rightImageButton1.setImageResource(com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center);
        rightImageButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);

        // Only in developer mode does the title respond to taps. Each tap creates the
        // EarTemperatureModule for the current account through CloudMeasureModuleCentreRoot and
        // asks its cache controller for new server items, with null as the first two arguments.
        // When the task finishes, it logs the error code and message.
        if (Config.isDeveloperMode) {
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EarTemperatureModule module = (EarTemperatureModule) CloudMeasureModuleCentreRoot.getInstance()
                            .create(AccountProxy.getInstance().getCurrentAccount(),
                                    EarTemperatureModule.class.getCanonicalName(), true);
                    EarTemperatureController controller = module.getCacheController();
                    controller.getNewItemsFromServer(null, null, new TaskHost() {
                        @Override
                        public void onPostExecute(int id, BaseResult result) {
                            super.onPostExecute(id, result);
                            Log.d(EartemperatureTrendFragment.class
                                    .getSimpleName(), "请求服务端数据 >>code:" + result.getErrorCode() + "msg:" + result.getErrorMessage());
                        }
                    });
                }
            });
        }
        // All three buttons share this fragment's onClick, which dispatches on the view id.
        leftImageButton.setOnClickListener(this);
        rightImageButton1.setOnClickListener(this);
        rightImageButton.setOnClickListener(this);

        actionBar.setCustomView(view, lp);
        // With DISPLAY_SHOW_CUSTOM as the only display option, the default title and home elements
        // are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Once the custom view has a parent, that parent is cast to Toolbar and its content insets
        // are set to zero, so the custom layout spans the whole bar instead of starting after the
        // default inset.
        if (actionBar.getCustomView() != null) {
            if (actionBar.getCustomView().getParent() != null) {
                Toolbar parent = (Toolbar) actionBar.getCustomView()
                        .getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fragments are created only the first time the view is created; later calls reuse the
        // same instances, which the adapter already holds.
        if (listFragments.isEmpty()) {
            listFragments.add(new EartemperatureTrendFragment());
            listFragments.add(new EartemperatureStatisticContainerFragment());
            EarTemperatureHistoryListFragment measureHistoryListFragment = new EarTemperatureHistoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data_list", "data_list");
            measureHistoryListFragment.setArguments(bundle);
            listFragments.add(measureHistoryListFragment);
        }
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter,
                null);
        indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);// 自定义
        // Swiping is off, so pages change only through the indicator tabs.
        viewPager.setPagingEnabled(false);// 禁止左右滑动
        // Must run after indicator is assigned above, since the listener is set on it.
        initListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the pager once the host activity exists; showHistoryViewPager returns early if
        // there is no activity.
        showHistoryViewPager();
    }

    private void showHistoryViewPager() {
        if (getActivity() == null) {
            return;
        }

        // The adapter is built only once. Its tab titles are in the same order as listFragments,
        // and it uses the child fragment manager so the pages are nested inside this fragment.
        if (measureHistoryAdapter == null) {
            ArrayList<String> listTabs = new ArrayList<String>();
            listTabs.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
            listTabs.add(getString(com.sellarel.mcloud.kidney.R.string.data_stat));
            listTabs.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));
            measureHistoryAdapter = new DataCenterAdapter(getActivity(), this
                    .getChildFragmentManager(), listTabs);
            measureHistoryAdapter.setFragments(listFragments);
            viewPager.setAdapter(measureHistoryAdapter);
            // A limit of 2 keeps up to two pages on each side of the current one, so all three
            // pages stay created while the user switches tabs.
            viewPager
                    .setOffscreenPageLimit(2);
            indicator.setViewPager(viewPager);
        }
        // Repeated on every call because onCreateView inflates a new ViewPager each time, so the
        // existing adapter must be attached to it and the indicator refreshed.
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
            case R.id.actionbar_right_measure: {
                jump2MeasureActivity();
                break;
            }
            case R.id.actionbar_right:
                doShare();
                break;
            default:
                break;
        }
    }

    private void jump2MeasureActivity() {
        // Sets the "key_current_supplement" config to false on the ET module's measure proxy, cast
        // to EartemperatureProxy, then opens MeasureActivity with the measure proxy looked up
        // again from the same module.
        EartemperatureProxy proxy = (EartemperatureProxy) ModuleProxy.findModule(MCloudDevice.ET).getMeasureFragmentProxy();
        proxy.setConfig("key_current_supplement", false);
        MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.ET)
                .getMeasureFragmentProxy(), false);
    }

    private void initListener() {
        // Registered on the indicator, not the pager; only page selection is used, to record
        // position.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //分享数据
    private void doShare() {
        // The page at the selected index must implement IShare or the cast throws. For example,
        // after tapping the second tab, position is 1 and the statistics page's doShare runs.
        IShare share = (IShare) listFragments.get(position);
        share.doShare();
    }

}
