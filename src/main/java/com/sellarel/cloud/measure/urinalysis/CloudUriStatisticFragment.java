/*
 * Hosts two child statistics fragments chosen by a subclass and keeps them in step with a shared
 * property hub. The listener is registered in onAttach and removed in onDestroy. The children
 * returned by initFragment are placed only on a fresh creation. getRecent0 and getRecent1 read
 * them back from the child fragment manager by position. Refresh events re-render both children
 * and then re-check whether the first child should be hidden, and doShare builds a report from
 * both children's counts.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

public abstract class CloudUriStatisticFragment<T extends UrinalysisStatisticalFragment<?, ?>> extends BaseFragment implements IShare, PropertyChangeListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    /**
     * Returns a child only when the child manager holds exactly two fragments, so a subclass whose
     * initFragment returns a single fragment gets null here. That makes the visibility check,
     * refresh and share below do nothing for it. A child that fails the cast is logged and yields
     * null.
     */
    private UrinalysisStatisticalFragment<?, ?> getRecentFragment(int number) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        UrinalysisStatisticalFragment<?, ?> recent = null;
        if (fragments != null && (fragments.size() == 2)) {
            try {
                // number selects the child: 1 gives index 0 and 2 gives index 1. Any other value
                // returns null.
                if (number == 1) {
                    recent = (UrinalysisStatisticalFragment<?, ?>) fragments.get(0);
                } else if (number == 2) {
                    recent = (UrinalysisStatisticalFragment<?, ?>) fragments.get(1);
                }
            } catch (Exception e) {
                Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从堆栈中获取数据失败");
            }
        } else {
            Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从缓存中恢复数据");

        }
        return recent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on a fresh creation, because after a restore the child fragment manager brings
        // back the fragments it already held. Replacing them again would add duplicates.
        if (savedInstanceState == null) {
            List<T> mListFragment = initFragment();
            if (mListFragment != null) {
                // With one fragment it goes into the one-month container. With two or more, the
                // first goes into the seven-day container and the second into the one-month
                // container, and any further entries are ignored.
                if (mListFragment.size() == 1) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, mListFragment.get(0)).commit();
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_seven, mListFragment.get(0)).commit();
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, mListFragment.get(1)).commit();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is recomputed on every start, so counts that changed while the screen was
        // away take effect.
        checkHideIfNecessary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    public UrinalysisStatisticalFragment<?, ?> getRecent0() {
        return getRecentFragment(1);
    }

    public UrinalysisStatisticalFragment<?, ?> getRecent1() {
        return getRecentFragment(2);
    }

    /**
     * recent1 -> 30天
     */
    protected void checkHideIfNecessary() {
        // For example, if the second child reports getAllCounts() == 0, the first child is hidden.
        // Any other count shows it. commitAllowingStateLoss avoids an exception if this runs after
        // the state has been saved.
        if ((getRecent1() != null) && (getRecent0() != null)) {
            if (getRecent1().getAllCounts() == 0) {
                getChildFragmentManager().beginTransaction().hide(getRecent0()).commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().show(getRecent0()).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only these two property names trigger work. Each child that exists is re-rendered, and
        // the hide or show decision is then taken again from the refreshed second child.
        if ("property_refresh_my_modules".equals(event.getPropertyName()) || "property_refresh_history_data".equals(event.getPropertyName())) {
            Log.d(getClass().getSimpleName(), "收到删除数据的通知,请求刷新统计碎片");
            Log.v("debug", "7天");
            if (getRecent0() != null) {
                getRecent0().invilidateView();
            }
            Log.v("debug", "30天");
            if (getRecent1() != null) {
                getRecent1().invilidateView();
            }
            checkHideIfNecessary();
        }
    }

    protected abstract List<T> initFragment();

    @Override
    public void doShare() {
        // Both children must exist, because the report takes its totals from the first and its
        // monthly totals from the second.
        if ((getRecent0() == null) || (getRecent1() == null)) {
            return;
        }
        ReportEntity mReportEntity = new ReportEntity();
        // The counts are narrowed to int with a cast.
        mReportEntity.totalCounts = (int) getRecent0().getAllCounts();
        mReportEntity.abnormalCounts = (int) getRecent0().getAbnormalCounts();
        mReportEntity.monthTotalCounts = (int) getRecent1().getAllCounts();
        mReportEntity.monthAbnormalCounts = (int) getRecent1().getAbnormalCounts();

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so a month index of 2 becomes "03" after adding one and
        // padding to two digits. That string is appended to the four-digit year.
        mReportEntity.curYearMonth = now.get(Calendar.YEAR) + String.format("%02d", now.get(Calendar.MONTH) + 1);
        // With no monthly measurements an error dialog is shown instead. Otherwise the report is
        // stored in TemporaryData under the ReportEntity class name as the key.
        if (mReportEntity.monthTotalCounts == 0) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 15, 19104, true);
        } else {
            TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
        }
    }

    /**
     * Returns true only when the second child exists and its total count, cast to int, is
     * non-zero.
     */
    protected boolean isShareInvalid() {
        if ((getRecent1() != null) && ((int) getRecent1().getAllCounts() != 0)) {

            return true;
        }
        return false;
    }
}
