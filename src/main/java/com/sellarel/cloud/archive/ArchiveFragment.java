/*
 * Shows the archive tab as a swipeable pager with four pages (data, activity, reports, medication)
 * and a tab indicator, and strips the host activity's action bar down to a title. onCreateView
 * inflates the layout and finds the indicator and the pager. onActivityCreated then builds the
 * adapter once from the fixed fragments array and the titles, and binds it to the pager and the
 * indicator. The fragments are created with the field, so they live as long as this fragment
 * instance.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.adapter.ArchiveAdapter;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.DataCenterEntranceFragment;
import com.sellarel.cloud.home.FragmentListActiveEvent;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.medication.ArchiveMedicationFragment;
import com.sellarel.widget.viewpager.IPageIndicator;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class ArchiveFragment extends BaseFragment {
    /**
     * Built once per fragment instance, with the current account read at construction. The order
     * must match the titles added in showHistoryViewPager (数据, 动态, 报告单, 用药).
     */
    private Fragment[] fragments = new Fragment[]{new DataCenterEntranceFragment(),new FragmentListActiveEvent(), RecordReportFragment.newInstance(),ArchiveMedicationFragment.newInstance(AccountProxy.getInstance().getCurrentAccount())};
    private PageEnableViewPager viewPager;
    private ArchiveAdapter archiveAdapter;
    private IPageIndicator indicator;

    /**
     * Hides both image buttons and the left text button and drops their listeners, so only the
     * archive title shows. These views are looked up in the host activity, so its layout must
     * contain all of them.
     */
    @Override
    protected void initActionBar() {

        TextView tvTitle = (TextView) this.getActivity().findViewById(com.sellarel.profile.R.id.actionbar_title);
        tvTitle.setText(getText(R.string.indicator_archive));
        ImageButton makeB = (ImageButton) this.getActivity().findViewById(com.sellarel.profile.R.id.actionbar_left);
        makeB.setOnClickListener(null);
        makeB.setVisibility(View.GONE);
        ImageButton scanB = (ImageButton) this.getActivity().findViewById(com.sellarel.profile.R.id.actionbar_right);
        scanB.setOnClickListener(null);
        scanB.setVisibility(View.GONE);

        TextView sosB = (TextView) this.getActivity().findViewById(RefResourceUtil.getId(getActivity(), "actionbar_left_message"));
        sosB.setOnClickListener(null);
        sosB.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bloodpressure_datacenter, container, false);
        // The layout's indicator is a TabPageRecordIndicator, held through the IPageIndicator
        // interface.
        indicator = (TabPageRecordIndicator)view.findViewById(R.id.indicator);
        viewPager = (PageEnableViewPager) view.findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showHistoryViewPager();
    }

    private void showHistoryViewPager() {
        // Returns when detached, because the adapter needs the activity and its child fragment
        // manager.
        if (getActivity() == null)
            return;
        if (archiveAdapter == null) {
            final ArrayList<String> titles = new ArrayList<>();
            titles.add("数据");
            titles.add("动态");
            titles.add("报告单");
            titles.add("用药");
            archiveAdapter = new ArchiveAdapter(getActivity(), getChildFragmentManager(), titles);
            archiveAdapter.setContent(fragments);
            viewPager.setAdapter(archiveAdapter);
            // A limit of 3 on each side keeps all four pages alive, so switching tabs does not
            // rebuild any of them.
            viewPager.setOffscreenPageLimit(3);
            indicator.setViewPager(viewPager);
        }
        // Runs on every call, not only the first, so a recreated view is bound to the existing
        // adapter and the indicator is refreshed.
        viewPager.setAdapter(archiveAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }


}
