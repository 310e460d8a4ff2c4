/*
 * Container fragment for one or two statistic child fragments: the last 7 days and the last 30
 * days. A subclass supplies them through initFragment, and they are added only on fresh creation.
 * Later they are found again by position in the child fragment manager. Between onAttach and
 * onDestroy the fragment listens to PropertyCenter. On a refresh event it invalidates both
 * children and hides the 7-day child when the 30-day total is zero. doShare builds a ReportEntity
 * from both children's counts and stores it in TemporaryData.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.statistics.StatisticalFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

/**
 * 显示7天和三十天的数据统计。
 */
public abstract class CloudStatisticFragment<T extends StatisticalFragment<?, ?>> extends BaseFragment implements IShare, PropertyChangeListener {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	/**
	 * 按类型返回最近7天（1）或最近30天（2）的统计碎片
	 */
	private StatisticalFragment<?, ?> getRecentFragment(int type) {

		// Returns null unless exactly two child fragments exist. With the single-fragment layout
		// both getters therefore return null, so checkHideIfNecessary and doShare do nothing.
		StatisticalFragment<?, ?> frag = null;

		List<Fragment> frags = getChildFragmentManager().getFragments();

		if (frags != null && frags.size() == 2) {

			try {

				// Index 0 is taken as the 7-day child and index 1 as the 30-day one, matching the
				// order onActivityCreated adds them. A cast failure is logged and yields null.
				if (type == 1) {
					frag = (StatisticalFragment<?, ?>) frags.get(0);
				} else if (type == 2) {
					frag = (StatisticalFragment<?, ?>) frags.get(1);
				}

			} catch (Exception e) {
				Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从堆栈中获取数据失败");
			}

		} else {
			Log.d("AllBpStatFragment", "checkHideIfNecessary-->尝试从缓存中恢复数据");
		}

		return frag;

	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		List<T> fragments;
		// A non-null bundle means the children are restored by the child manager, so adding them
		// again would duplicate them.
		if (bundle == null) {
			fragments = initFragment();
			if (fragments != null) {
				// A lone fragment goes into the 30-day container.
				if (fragments.size() == 1) {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, fragments.get(0)).commit();
				} else {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_seven, fragments.get(0)).commit();
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_near_one_month, fragments.get(1)).commit();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		checkHideIfNecessary();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 7天数据之和
	 */
	public StatisticalFragment<?, ?> getRecent0() {
		return this.getRecentFragment(1);
	}

	/**
	 * 近30天数据之和。
	 */
	public StatisticalFragment<?, ?> getRecent1() {
		return this.getRecentFragment(2);
	}

	protected void checkHideIfNecessary() {

		if (getRecent1() == null || getRecent0() == null) {
			return;
		}

		// An empty 30-day total hides the 7-day child; otherwise it is shown again.
		// commitAllowingStateLoss avoids an exception when this runs after state has been saved,
		// for example from propertyChange.
		if (getRecent1().getAllCounts() == 0) {
			getChildFragmentManager().beginTransaction().hide(getRecent0()).commitAllowingStateLoss();
		} else {
			getChildFragmentManager().beginTransaction().show(getRecent0()).commitAllowingStateLoss();
		}
	}

	protected abstract List<T> initFragment();

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// 监听主动删除了数据后刷新一次。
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

	@Override
	public void doShare() {
		if (getRecent0() == null || getRecent1() == null) {
			return;
		}
		ReportEntity reportEntity = new ReportEntity();
		reportEntity.totalCounts = (int) getRecent0().getAllCounts();
		reportEntity.abnormalCounts = (int) getRecent0().getAbnormalCounts();
		reportEntity.monthTotalCounts = (int) getRecent1().getAllCounts();
		reportEntity.monthAbnormalCounts = (int) getRecent1().getAbnormalCounts();
		// 当前时间
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added and the result is zero-padded to two digits
		// after the year; month index 8 gives "09".
		reportEntity.curYearMonth = calendar.get(Calendar.YEAR) + "" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);

		// With no records in the 30-day window an error dialog is shown and nothing is saved.
		if (reportEntity.monthTotalCounts == 0) {
			// 分享的时间内没有测量记录！
			ErrorDialogUtil.showErrorDialog(getActivity(), 15, 19104, true);
			return;
		}
		TemporaryData.save(ReportEntity.class.getName(), reportEntity);
	}

	protected boolean isShareInvalid() {
		// Returns true only when the 30-day child exists and its total count is non-zero.
		return getRecent1() != null && (int) getRecent1().getAllCounts() != 0;
	}
}
